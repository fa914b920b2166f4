/*
 * Mutable settings holder covering the upload target, sync retries and batching, tracking
 * frequency and schedule, battery thresholds, location providers, geofence and notification
 * settings. Each setter stores its argument as given, with no validation or conversion and with
 * null accepted, and each getter returns the stored value, arrays by reference. Several fields
 * start with defaults, such as a one-hour retry time, a batch size of 15 and the default tracking
 * schedule from ApplicationConstants; the rest start at Java zero values. toString gives a
 * one-line dump of most fields.
 */
package com.syrelio.cordova_plugin_geolocation.model;

import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;

import java.util.Arrays;

/**
 * Has only the implicit no-argument constructor, so a new instance carries the field initializers
 * below until setters overwrite them.
 */
public class Configuration {

    /**
     * Starts null; toString wraps it in quotes, so an unset url prints as url='null'.
     */
    private String url;
    /**
     * The product 1 * 60 * 60 * 1000 is 3,600,000 milliseconds, computed in int arithmetic well
     * below Integer.MAX_VALUE and then widened to long.
     */
    private long syncRetryTime = 1 * 60 * 60 * 1000; // a hour
    /**
     * Starts null until setResponseCodeActions is called, so readers must handle a missing array.
     */
    private ResponseCodeAction[] responseCodeActions;
    /**
     * Default of 15; no bound is enforced here, so 0 or a negative value is stored as given.
     */
    private int maxBatchSize = 15;
    private int trackingRule;
    /**
     * The defaults of 10 and 30 keep the stop level below the level for raising frequency, but the
     * setters do not keep that order, so a caller may store a stop level above the other.
     */
    private int batteryLevelToStopTracking = 10;
    private int batteryLevelToIncreaseTrackingFrequency = 30;
    /**
     * This field and the five after it have no initializer and start at 0; a retry limit of 0 is
     * stored as 0 with no fallback here.
     */
    private int locationProviderType;
    private int thresholdDistanceForLocationtracking;
    private int locationThresholdDistance;
    private int retryCountLimitGps;
    private int retryCountLimitNetwork;
    private int retryCountLimitFused;
    /**
     * Both alert proximity values start at zero (0.0f and 0L) until set.
     */
    private float alertProximityDistance;
    private long alertProximityLocationInterval;
    /**
     * No default: the tracking frequency and its low-battery variant both start at 0 unless a
     * caller sets them.
     */
    private long trackingFrequency;
    private int locationTrackType;
    private long trackingFrequencyForLowBattery;
    /**
     * autoSync, validateLocations, analyseLocations and computeReferencePoints default to true,
     * and foregroundService defaults to false.
     */
    private boolean autoSync = true;
    /**
     * Default 2; the setter accepts any int.
     */
    private int syncOrder = 2;
    private boolean validateLocations = true;
    private boolean analyseLocations = true;
    private boolean computeReferencePoints = true;
    private boolean foregroundService = false;
    /**
     * Starts null; like url it prints quoted in toString, giving notificationTitle='null' when
     * unset.
     */
    private String notificationTitle;
    /**
     * Holds the same array that ApplicationConstants.DEFAULT_TRACKING_SCHEDULE refers to when the
     * instance is built, not a copy, so writing into this array's elements also changes that
     * shared default.
     */
    private TrackingSchedule[] trackingSchedule = ApplicationConstants.DEFAULT_TRACKING_SCHEDULE;
    /**
     * extras, headers and geofence are held as given, with no conversion. toString prints extras
     * and geofence through their own toString.
     */
    private Object extras;
    private Object headers;
    private Object geofence;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSyncRetryTime() {
        return syncRetryTime;
    }

    public void setSyncRetryTime(long syncRetryTime) {
        this.syncRetryTime = syncRetryTime;
    }

    /**
     * Returns the stored array itself, so element changes made through the result show in this
     * Configuration.
     */
    public ResponseCodeAction[] getResponseCodeActions() {
        return responseCodeActions;
    }

    /**
     * Keeps the caller's array reference; later edits the caller makes to that array show here.
     */
    public void setResponseCodeActions(ResponseCodeAction[] responseCodeActions) {
        this.responseCodeActions = responseCodeActions;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    public int getTrackingRule() {
        return trackingRule;
    }

    public void setTrackingRule(int trackingRule) {
        this.trackingRule = trackingRule;
    }

    public int getBatteryLevelToStopTracking() {
        return batteryLevelToStopTracking;
    }

    public void setBatteryLevelToStopTracking(int batteryLevelToStopTracking) {
        this.batteryLevelToStopTracking = batteryLevelToStopTracking;
    }

    public int getBatteryLevelToIncreaseTrackingFrequency() {
        return batteryLevelToIncreaseTrackingFrequency;
    }

    public void setBatteryLevelToIncreaseTrackingFrequency(int batteryLevelToIncreaseTrackingFrequency) {
        this.batteryLevelToIncreaseTrackingFrequency = batteryLevelToIncreaseTrackingFrequency;
    }


    public int getLocationProviderType() {
        return locationProviderType;
    }

    public void setLocationProviderType(int locationProviderType) {
        this.locationProviderType = locationProviderType;
    }

    public int getThresholdDistanceForLocationtracking() {
        return thresholdDistanceForLocationtracking;
    }

    public void setThresholdDistanceForLocationtracking(int thresholdDistanceForLocationtracking) {
        this.thresholdDistanceForLocationtracking = thresholdDistanceForLocationtracking;
    }

    public int getLocationThresholdDistance() {
        return locationThresholdDistance;
    }

    public void setLocationThresholdDistance(int locationThresholdDistance) {
        this.locationThresholdDistance = locationThresholdDistance;
    }

    public int getRetryCountLimitGps() {
        return retryCountLimitGps;
    }

    public void setRetryCountLimitGps(int retryCountLimitGps) {
        this.retryCountLimitGps = retryCountLimitGps;
    }

    public int getRetryCountLimitNetwork() {
        return retryCountLimitNetwork;
    }

    public void setRetryCountLimitNetwork(int retryCountLimitNetwork) {
        this.retryCountLimitNetwork = retryCountLimitNetwork;
    }

    public int getRetryCountLimitFused() {
        return retryCountLimitFused;
    }

    public void setRetryCountLimitFused(int retryCountLimitFused) {
        this.retryCountLimitFused = retryCountLimitFused;
    }

    public float getAlertProximityDistance() {
        return alertProximityDistance;
    }

    public void setAlertProximityDistance(float alertProximityDistance) {
        this.alertProximityDistance = alertProximityDistance;
    }

    public long getAlertProximityLocationInterval() {
        return alertProximityLocationInterval;
    }

    public void setAlertProximityLocationInterval(long alertProximityLocationInterval) {
        this.alertProximityLocationInterval = alertProximityLocationInterval;
    }

    public long getTrackingFrequency() {
        return trackingFrequency;
    }

    /**
     * Accepts any long, including 0 or a negative value; no unit conversion is done.
     */
    public void setTrackingFrequency(long trackingFrequency) {
        this.trackingFrequency = trackingFrequency;
    }

    public int getLocationTrackType() {
        return locationTrackType;
    }

    public void setLocationTrackType(int locationTrackType) {
        this.locationTrackType = locationTrackType;
    }

    public long getTrackingFrequencyForLowBattery() {
        return trackingFrequencyForLowBattery;
    }

    public void setTrackingFrequencyForLowBattery(long trackingFrequencyForLowBattery) {
        this.trackingFrequencyForLowBattery = trackingFrequencyForLowBattery;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public int getSyncOrder() {
        return syncOrder;
    }

    public void setSyncOrder(int syncOrder) {
        this.syncOrder = syncOrder;
    }

    public boolean isValidateLocations() {
        return validateLocations;
    }

    public void setValidateLocations(boolean validateLocations) {
        this.validateLocations = validateLocations;
    }

    public boolean isAnalyseLocations() {
        return analyseLocations;
    }

    public void setAnalyseLocations(boolean analyseLocations) {
        this.analyseLocations = analyseLocations;
    }

    public boolean isComputeReferencePoints() {
        return computeReferencePoints;
    }

    public void setComputeReferencePoints(boolean computeReferencePoints) {
        this.computeReferencePoints = computeReferencePoints;
    }

    /**
     * Until setTrackingSchedule is called, this returns the shared default array from
     * ApplicationConstants.
     */
    public TrackingSchedule[] getTrackingSchedule() {
        return trackingSchedule;
    }

    /**
     * Passing null replaces the default schedule, and toString then prints trackingSchedule=null.
     */
    public void setTrackingSchedule(TrackingSchedule[] trackingSchedule) {
        this.trackingSchedule = trackingSchedule;
    }

    public Object getExtras() {
        return extras;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }

    public Object getHeaders() {
        return headers;
    }

    public void setHeaders(Object headers) {
        this.headers = headers;
    }

    public boolean isForegroundService() {
        return foregroundService;
    }

    public void setForegroundService(boolean foregroundService) {
        this.foregroundService = foregroundService;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    /**
     * Reads the geofence field; the accessor pair uses the name GeofenceSetting, while toString
     * labels the value geofence.
     */
    public Object getGeofenceSetting() {
        return geofence;
    }

    public void setGeofenceSetting(Object geofence) {
        this.geofence = geofence;
    }

    /**
     * Concatenates the included fields in declaration order, with arrays going through
     * Arrays.toString; a fresh instance begins Configuration{url='null', syncRetryTime=3600000,
     * responseCodeActions=null, maxBatchSize=15, trackingRule=0, batteryLevelToStopTracking=10,
     * and so on.
     */
    @Override
    public String toString() {
        // Leaves out locationProviderType, the threshold distances, the retry limits, the alert
        // proximity settings and the headers, which may hold credentials. Null arrays print as
        // "null".
        return "Configuration{" +
                "url='" + url + '\'' +
                ", syncRetryTime=" + syncRetryTime +
                ", responseCodeActions=" + Arrays.toString(responseCodeActions) +
                ", maxBatchSize=" + maxBatchSize +
                ", trackingRule=" + trackingRule +
                ", batteryLevelToStopTracking=" + batteryLevelToStopTracking +
                ", batteryLevelToIncreaseTrackingFrequency=" + batteryLevelToIncreaseTrackingFrequency +
                ", trackingFrequency=" + trackingFrequency +
                ", locationTrackType=" + locationTrackType +
                ", trackingFrequencyForLowBattery=" + trackingFrequencyForLowBattery +
                ", autoSync=" + autoSync +
                ", syncOrder=" + syncOrder +
                ", validateLocations=" + validateLocations +
                ", analyseLocations=" + analyseLocations +
                ", computeReferencePoints=" + computeReferencePoints +
                ", foregroundService=" + foregroundService +
                ", notificationTitle='" + notificationTitle + '\'' +
                ", trackingSchedule=" + Arrays.toString(trackingSchedule) +
                ", extras=" + extras +
                ", geofence=" + geofence +
                '}';
    }
}
