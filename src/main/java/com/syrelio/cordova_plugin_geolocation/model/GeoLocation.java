/*
 * Extends the platform Location with plugin bookkeeping: a database row id, battery state, links
 * to a reference point and a last location with distances to them, validity and type codes, and an
 * odometer. The has* flags and the mock flag live in local fields that the overridden has* methods
 * and isFromMockProvider return. set(Location) refreshes these fields from the platform state,
 * while the setters change them without touching it. A value of -1 marks an unknown battery level,
 * charging status, link row id or distance. toString lists these fields and the main Location
 * values, then appends the platform's own string.
 */
package com.syrelio.cordova_plugin_geolocation.model;

import android.location.Location;
import android.os.Build;

public class GeoLocation extends Location {

    /**
     * LOCATION_VALID and LOCATION_TYPE_NORMAL are both 1. They apply to different fields
     * (locationValidity and locationType), so they cannot be told apart by value alone.
     */
    public static final int LOCATION_DEFAULT = 0;
    public static final int LOCATION_VALID = 1;
    public static final int LOCATION_TYPE_NORMAL = 1;

    public static final int LOCATION_INVALID = 2;
    public static final int LOCATION_VALIDATION_INDETERMINED = 3;

    private int dbRowId;
    /**
     * -1 means no reading; hasBatteryLevel and hasBatteryChargingStatus compare against exactly
     * this value.
     */
    private int batteryLevel = -1;
    private int batteryChargingStatus = -1;
    private String locationId;
    private boolean isReferencePoint = false;
    private boolean isLastLocation = false;
    private String referenceId;
    private String lastLocationId;
    /**
     * Row ids of linked locations start at -1 and distances at -1.0; unlike the battery values
     * they have no has* method, so callers compare with -1 themselves.
     */
    private int referenceDbId = -1;
    private int lastLocationDbId = -1;
    private double distanceFromReferencePoint = -1;
    private double distanceFromLastLocation = -1;
    /**
     * Starts at 0, which equals LOCATION_DEFAULT; the setter accepts any int, not only the
     * constants above.
     */
    private int locationValidity;
    private int locationType;
    /**
     * Starts at 0.0 and is only stored; nothing in this class accumulates it.
     */
    private double odometer;
    /**
     * Local copies of the platform flags; they start false and change only through set(Location),
     * the copy constructor or the setters below.
     */
    private boolean hasAccuracy;
    private boolean hasSpeed;
    private boolean hasBearing;
    private boolean hasAltitude;
    private boolean isFromMockProvider;

    /**
     * Location state passes through super(l); the fields declared here are copied from l after it.
     */
    public GeoLocation(GeoLocation l) {
        super(l);
        dbRowId = l.dbRowId;
        batteryLevel = l.batteryLevel;
        batteryChargingStatus = l.batteryChargingStatus;
        locationId = l.locationId;
        isReferencePoint = l.isReferencePoint;
        isLastLocation = l.isLastLocation;
        referenceId = l.referenceId;
        lastLocationId = l.lastLocationId;
        referenceDbId = l.referenceDbId;
        lastLocationDbId = l.lastLocationDbId;
        distanceFromReferencePoint = l.distanceFromReferencePoint;
        distanceFromLastLocation = l.distanceFromLastLocation;
        locationValidity = l.locationValidity;
        locationType = l.locationType;
        odometer = l.odometer;
        hasAccuracy = l.hasAccuracy;
        hasSpeed = l.hasSpeed;
        hasBearing = l.hasBearing;
        hasAltitude = l.hasAltitude;
        isFromMockProvider = l.isFromMockProvider;
    }

    /**
     * Leaves every local field at its initializer: battery values, link row ids and distances at
     * -1, flags false, ids null, and dbRowId and codes at 0.
     */
    public GeoLocation(String provider) {

        super(provider);
        setProvider(provider);
    }

    /**
     * Copies only the platform state of l; plugin fields such as dbRowId, battery values and links
     * keep their current values even when l is a GeoLocation.
     */
    @Override
    public void set(Location l) {
        super.set(l);
        // Runs after super.set so that the local flags match the state just copied; without it,
        // hasAccuracy() and the other overrides would still report the old values.
        hasAccuracy = super.hasAccuracy();
        hasSpeed = super.hasSpeed();
        hasBearing = super.hasBearing();
        hasAltitude = super.hasAltitude();
        // Location.isFromMockProvider exists from API 18 (JELLY_BEAN_MR2); on older versions the
        // local mock flag keeps its previous value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isFromMockProvider = super.isFromMockProvider();
        }
    }

    // Returns -1 when no accuracy is known
    @Override
    public float getAccuracy(){
        // Reads the platform flag, not the local hasAccuracy field, so setHasAccuracy does not
        // change what this returns; with a platform accuracy of 5.0 it returns 5.0.
        return super.hasAccuracy() ? super.getAccuracy() : -1;
    }

    public int getDbRowId() {
        return dbRowId;
    }

    public void setDbRowId(int dbRowId) {
        this.dbRowId = dbRowId;
    }

    public boolean hasBatteryLevel(){
        // Example: after setBatteryLevel(0) this is true, because only the exact value -1 reads as
        // missing.
        return batteryLevel != -1;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean hasBatteryChargingStatus(){
        return batteryChargingStatus != -1;
    }

    public int getBatteryChargingStatus() {
        return batteryChargingStatus;
    }

    public void setBatteryChargingStatus(int batteryChargingStatus) {
        this.batteryChargingStatus = batteryChargingStatus;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public boolean isReferencePoint() {
        return isReferencePoint;
    }

    public void setIsReferencePoint(boolean isReferencePoint) {
        this.isReferencePoint = isReferencePoint;
    }

    public boolean isLastLocation() {
        return isLastLocation;
    }

    public void setIsLastLocation(boolean isLastLocation) {
        this.isLastLocation = isLastLocation;
    }


    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getLastLocationId() {
        return lastLocationId;
    }

    public void setLastLocationId(String lastLocationId) {
        this.lastLocationId = lastLocationId;
    }

    public int getReferenceDbId() {
        return referenceDbId;
    }

    public void setReferenceDbId(int referenceDbId) {
        this.referenceDbId = referenceDbId;
    }

    public int getLastLocationDbId() {
        return lastLocationDbId;
    }

    public void setLastLocationDbId(int lastLocationDbId) {
        this.lastLocationDbId = lastLocationDbId;
    }

    public double getDistanceFromReferencePoint() {
        return distanceFromReferencePoint;
    }

    public void setDistanceFromReferencePoint(double distanceFromReferencePoint) {
        this.distanceFromReferencePoint = distanceFromReferencePoint;
    }

    public double getDistanceFromLastLocation() {
        return distanceFromLastLocation;
    }

    public void setDistanceFromLastLocation(double distanceFromLastLocation) {
        this.distanceFromLastLocation = distanceFromLastLocation;
    }

    public int getLocationValidity() {
        return locationValidity;
    }

    public void setLocationValidity(int locationValidity) {
        this.locationValidity = locationValidity;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    @Override
    public boolean hasAccuracy() {
        // Returns the local flag, so it can disagree with the platform: on a fresh instance, after
        // setAccuracy(5f) getAccuracy() gives 5.0 while this still returns false until
        // set(Location) or setHasAccuracy(true) runs.
        return hasAccuracy;
    }

    public void setHasAccuracy(boolean hasAccuracy) {
        this.hasAccuracy = hasAccuracy;
    }

    @Override
    public boolean hasSpeed() {
        // Same pattern as hasAccuracy: the local flag is returned, and inherited setters such as
        // setSpeed do not update it.
        return hasSpeed;
    }

    public void setHasSpeed(boolean hasSpeed) {
        this.hasSpeed = hasSpeed;
    }

    @Override
    public boolean hasBearing() {
        return hasBearing;
    }

    public void setHasBearing(boolean hasBearing) {
        this.hasBearing = hasBearing;
    }

    @Override
    public boolean hasAltitude() {
        return hasAltitude;
    }

    public void setHasAltitude(boolean hasAltitude) {
        this.hasAltitude = hasAltitude;
    }

    @Override
    public boolean isFromMockProvider() {
        // Returns the local flag filled by set(Location) or setIsFromMockProvider, not the
        // platform value.
        return isFromMockProvider;
    }

    /**
     * Writes only the local field; the platform's own mock state is left untouched. The platform
     * setter is hidden from the public SDK, so this carries no @Override.
     */
    public void setIsFromMockProvider(boolean isFromMockProvider) {
        this.isFromMockProvider = isFromMockProvider;
    }

    @Override
    public String toString() {
        // Prints the local has* flags next to the platform values; accuracy comes from the
        // overridden getAccuracy, so it shows -1.0 when the platform has none, and the platform's
        // own toString follows the closing brace.
        return "GeoLocation{" +
                "dbRowId=" + dbRowId +
                ", batteryLevel=" + batteryLevel +
                ", batteryChargingStatus=" + batteryChargingStatus +
                ", locationId='" + locationId + '\'' +
                ", isReferencePoint=" + isReferencePoint +
                ", isLastLocation=" + isLastLocation +
                ", referenceId='" + referenceId + '\'' +
                ", lastLocationId='" + lastLocationId + '\'' +
                ", referenceDbId=" + referenceDbId +
                ", lastLocationDbId=" + lastLocationDbId +
                ", distanceFromReferencePoint=" + distanceFromReferencePoint +
                ", distanceFromLastLocation=" + distanceFromLastLocation +
                ", locationValidity=" + locationValidity +
                ", locationType=" + locationType +
                ", odometer=" + odometer +
                ", latitude=" + getLatitude() +
                ", longitude=" + getLongitude() +
                ", hasAccuracy=" + hasAccuracy() +
                ", accuracy=" + getAccuracy() +
                ", hasSpeed=" + hasSpeed() +
                ", speed=" + getSpeed() +
                ", hasAltitude=" + hasAltitude() +
                ", altitude=" + getAltitude() +
                ", hasBearing=" + hasBearing() +
                ", bearing=" + getBearing() +
                ", provider=" + getProvider() +
                ", time=" + getTime() +
                ", isFromMockProvider=" + isFromMockProvider() + "}" +
                super.toString();
    }
}
