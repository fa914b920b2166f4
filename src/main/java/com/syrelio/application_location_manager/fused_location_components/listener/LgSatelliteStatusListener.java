package com.syrelio.application_location_manager.fused_location_components.listener;

import com.syrelio.application_location_manager.fused_location_components.model.GpsSatelliteModel;

/**
 * Receives one GpsSatelliteModel per GNSS or legacy GPS status event.
 */
public interface LgSatelliteStatusListener {
    void onSatelliteStatus(GpsSatelliteModel gpsSatelliteModel);
}
