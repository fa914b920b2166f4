/*
 * Mutable holder of device and permission state readings, such as battery optimization, accuracy
 * mode, network, airplane mode, GPS status and a shutdown flag, tied to a database row id and a
 * request time. Each field has a plain getter and setter with no checks, and all fields start at
 * Java defaults.
 */
package com.syrelio.cordova_plugin_geolocation.model;

public class Diagnostics {
    private int dbRowId;
    private boolean batteryOptimize ;
    private boolean highAccuracy ;
    private boolean network;
    private String locationProvider;
    /**
     * Declared as the Boolean wrapper, unlike the other flags, so it starts null and can hold null
     * as well as true and false.
     */
    private Boolean airPlaneMode;
    private String locationFound;
    private long requestTime;
    private boolean isDeviceShutDown;
    private boolean storagePermission;
    private boolean locationPermission;
    private boolean gpsStatus;


    public int getDbRowId() {
        return dbRowId;
    }

    public void setDbRowId(int dbRowId) {
        this.dbRowId = dbRowId;
    }

    public boolean getBatteryOptimize() {
        return batteryOptimize;
    }

    public void setBatteryOptimize(boolean batteryOptimize) {
        this.batteryOptimize = batteryOptimize;
    }

    public boolean getHighAccuracy() {
        return highAccuracy;
    }

    public void setHighAccuracy(boolean highAccuracy) {
        this.highAccuracy = highAccuracy;
    }

    public boolean getNetwork() {
        return network;
    }

    public void setNetwork(boolean network) {
        this.network = network;
    }

    public String getLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
    }


    public Boolean getAirPlaneMode() {
        return airPlaneMode;
    }

    public void setAirPlaneMode(Boolean airPlaneMode) {
        this.airPlaneMode = airPlaneMode;
    }


    public String getLocationFound() {
        return locationFound;
    }

    public void setLocationFound(String locationFound) {
        this.locationFound = locationFound;
    }

    public long getRequestTime() {
        return requestTime;
    }

    /**
     * Takes a Long and unboxes it into the long field, so passing null throws
     * NullPointerException; the getter returns the primitive long.
     */
    public void setRequestTime(Long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * The shutdown accessors use the name DeviceShutDownEvent, while the field is
     * isDeviceShutDown.
     */
    public boolean getDeviceShutDownEvent() {
        return isDeviceShutDown;
    }

    public void setDeviceShutDownEvent(boolean deviceShutDown) {
        isDeviceShutDown = deviceShutDown;
    }

    /**
     * The setter names end in PermissionGranted, but the matching getters are getStoragePermission
     * and getLocationPermission.
     */
    public void setStoragePermissionGranted(boolean permissionGranted){
        this.storagePermission = permissionGranted;
    }

    public boolean getStoragePermission(){
        return storagePermission;
    }

    public void setLocationPermissionGranted(boolean permissionGranted){
        this.locationPermission = permissionGranted;
    }

    public boolean getLocationPermission(){
        return locationPermission;
    }
    public void setGpsStatus(boolean gpsStatus){

        this.gpsStatus = gpsStatus;
    }

    public boolean getGpsStatus(){
        return gpsStatus;
    }

}
