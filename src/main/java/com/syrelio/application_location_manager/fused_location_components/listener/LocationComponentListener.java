/*
 * Callback contract through which a location request reports a time-out, a last known fix, or a
 * new fix.
 */
package com.syrelio.application_location_manager.fused_location_components.listener;

import android.location.Location;

/**
 * Results of a LocationComponent request.
 */
public interface LocationComponentListener {

    void onTimeOut();

    void lastLocation(Location location);

    void onLocationChanged(Location location);
}
