/*
 * Callback through which GPSLocationListener delivers the GpsSatelliteModel it builds for each GPS
 * status event.
 */
package com.syrelio.application_location_manager.fused_location_components.listener;

import com.syrelio.application_location_manager.fused_location_components.model.GpsSatelliteModel;

/**
 * Listener for GPS satellite status updates.
 */
public interface GpsSatelliteListener {
    public void onSatelliteStatus(GpsSatelliteModel gpsSatelliteModel);
}
