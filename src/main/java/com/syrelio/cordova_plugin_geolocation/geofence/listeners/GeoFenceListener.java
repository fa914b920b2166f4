/*
 * Single-method callback contract taking an int fence status and a Location.
 */
package com.syrelio.cordova_plugin_geolocation.geofence.listeners;

import android.location.Location;

public interface GeoFenceListener {

    public void onGeoFenceReceived(int fenceStatus, Location location);
}
