package com.syrelio.cordova_plugin_geolocation.model;

public class LocationProviderDto {
    private Boolean gpsStatus;
    private Boolean networkStatus;
    private Long timeStamp;

    /**
     * The flags are boxed Booleans. Reading one before its setter has run unboxes null and throws
     * NullPointerException.
     */
    public boolean isGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(boolean gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public boolean isNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(boolean networkStatus) {
        this.networkStatus = networkStatus;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
