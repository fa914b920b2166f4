/*
 * Plain bean for one stored fence state together with the fix that produced it; no field is
 * checked.
 */
package com.syrelio.cordova_plugin_geolocation.geofence.model;

/**
 * The last recorded state of a fence: geofenceStatus IN or OUT, eventType TRANSITION or DWELL.
 */
public class GeofenceStatus {

    /**
     * Database row id, kept separate from fenceId.
     */
    private int id;
    private String geofenceObject;
    private String fenceId;
    private long requestTime;
    private String geofenceStatus;
    private String eventType;
    /**
     * Latitude, longitude and accuracy are plain doubles that default to 0 when unset. Because 0
     * is also a real coordinate, 0 does not mean missing.
     */
    private double latitude;
    private double longitude;
    private double accuracy;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGeofenceObject() {
        return geofenceObject;
    }

    public void setGeofenceObject(String geofenceObject) {
        this.geofenceObject = geofenceObject;
    }

    public String getFenceId() {
        return fenceId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public String getGeofenceStatus() {
        return geofenceStatus;
    }

    public void setGeofenceStatus(String geofenceStatus) {
        this.geofenceStatus = geofenceStatus;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }
}
