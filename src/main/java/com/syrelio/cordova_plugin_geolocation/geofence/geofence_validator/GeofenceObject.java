/*
 * Plain fence description, with accuracy serving as the radius in meters.
 */
package com.syrelio.cordova_plugin_geolocation.geofence.geofence_validator;

public class GeofenceObject {
    public double latitude;
    public double longitude;
    public float accuracy;
    public String place;
}
