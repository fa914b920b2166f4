/*
 * Plain bean with no logic; the caller sets all three values, and any of them may be null.
 */
package com.syrelio.cordova_plugin_geolocation.geofence.model;

import android.location.Location;

/**
 * A check of one fence: its centre point, its name, and the fix to check when there is one.
 */
public class GeoFenceRequest {

    private Location geoFencePoint;
    private String place;
    /**
     * Null when the request carries no fix of its own.
     */
    private Location defaultLocation;

    public Location getGeoFencePoint() {
        return geoFencePoint;
    }

    public void setGeoFencePoint(Location geoFencePoint) {
        this.geoFencePoint = geoFencePoint;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Location getDefaultLocation() {
        return defaultLocation;
    }

    public void setDefaultLocation(Location defaultLocation) {
        this.defaultLocation = defaultLocation;
    }
}
