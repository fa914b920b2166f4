/*
 * Receives fence status codes plus onError, which GeofenceValidator calls with code 100 for a null
 * fence object.
 */
package com.syrelio.cordova_plugin_geolocation.geofence.geofence_validator;

import com.syrelio.cordova_plugin_geolocation.geofence.listeners.GeoFenceListener;

public interface GeofenceValidatorListener extends GeoFenceListener {
    void onError(int errorCode, String errorMessage);
}
