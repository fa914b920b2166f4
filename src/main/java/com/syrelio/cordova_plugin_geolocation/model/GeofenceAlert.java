/*
 * Plain bean for one geofence alert, with a setter for each field; it holds no logic and checks
 * nothing.
 */
package com.syrelio.cordova_plugin_geolocation.model;

/**
 * One geofence event to upload. event and eventType hold the numbers of ApplicationConstants'
 * AlertType and AlertEventType as text.
 */
public class GeofenceAlert {

    private String fenceId;
    /**
     * Coordinates default to 0 when unset, which is a real position, so 0 is not a sign of a
     * missing fix.
     */
    private double latitude;
    private double longitude;
    private String address;
    /**
     * Event time as a long; it is 0 when unset.
     */
    private long time;
    private String event;
    private String eventType;
    private boolean cached;
    /**
     * Kept apart from fenceId; both are free text, and nothing here ties them together.
     */
    private String geofenceId;

    public String getFenceId() {
        return fenceId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public String getGeofenceId() {
        return geofenceId;
    }

    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }
}
