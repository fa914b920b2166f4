/*
 * Handles the JSON commands that reach the geolocation plugin and turns each into stored settings,
 * scheduled alarms or work, or a one-off location fetch. Most public methods read the first object
 * of a JSONArray, validate it, write to SettingsSharedPreferences or the database helper classes,
 * and report through GeolocationParserListener as a success object or an error object with "code"
 * and "message". configure is the central path: it checks every field in a fixed order, builds a
 * Configuration, and hands it to saveConfiguration, which rewrites the settings, schedule and
 * response-code tables and pushes tracking values into FetchLocation. The trackingFrequency field
 * is shared state: configure sets it and getLocation reads it, so a getLocation call on an
 * instance that has not been configured passes 0. startTracking and stopTracking only flip the
 * stored "is_explicit_stop" flag, with startTracking also scheduling alarms.
 */
package com.syrelio.cordova_plugin_geolocation.plugin_logic;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.PowerManager;
import android.webkit.URLUtil;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching.FetchLocation;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching.LocationListener;
import com.syrelio.cordova_plugin_geolocation.database.geofence.GeofenceDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.geofence.GeofenceStatusDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.response_code.ResponseCodeDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.database.tracking_schedule.TrackingScheduleDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.model.Configuration;
import com.syrelio.cordova_plugin_geolocation.model.ResponseCodeAction;
import com.syrelio.cordova_plugin_geolocation.model.TrackingSchedule;
import com.syrelio.cordova_plugin_geolocation.network_service.LocationRequest;
import com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.cordova_plugin_geolocation.utils.LocationTrackingWorker;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one listener, and every public method runs its work on the calling thread.
 * configure is synchronized on the instance, while the other methods are not.
 */
public class GeolocationParser {

    /**
     * Request code that checkPermissions passes to ApplicationUtils.requestLocationPermissions.
     * Whichever component receives the permission result matches it against this value.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1000;
    private static final int REQUEST_BATTERY_OPTIMIZATION_PERMISSION = 1000;
    /**
     * Repeat interval, in minutes, of the periodic work that setWorkManager enqueues. 15 is the
     * smallest interval WorkManager allows for periodic work, so a lower value would be raised to
     * 15 by WorkManager.
     */
    public static final long LOCATION_WORKMANAGER_RESTART_SCHEDULE = 15;

    /**
     * Used for every settings, database, alarm and system-service call. startTracking and
     * stopTracking turn a null context into an error callback, while the other methods use it
     * without checking.
     */
    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * May be null. Every callback site checks it first, so with a null listener the work still
     * runs but no result or error reaches the caller.
     */
    private GeolocationParserListener geolocationParserListener;
    /**
     * Copied from configure right after trackingFrequency passes its checks, before the remaining
     * fields are validated. A configure call that fails on a later field still changes this value
     * even though nothing is saved. It stays 0 until then, and getLocation hands it to
     * FetchLocation.
     */
    private long trackingFrequency;
    /**
     * Provider type from the last configure call that got this far, already clamped to the range 0
     * to 2. Values outside that range are stored as 0.
     */
    private int locationProvider;

    /**
     * Only stores the two references and does no work. A null context is allowed here and is
     * caught later by startTracking and stopTracking.
     */
    public GeolocationParser(Context context, GeolocationParserListener geolocationParserListener) {
        this.context = context;
        this.geolocationParserListener = geolocationParserListener;
    }

    /**
     * Answers with {"isLocationServiceRunning": true|false}, using the check in TrackingUtils. The
     * check still runs when the listener is null, but its result is then dropped.
     */
    public void isTrackingServiceRunning() {
        appLogging.log(GeolocationParser.class, Level.INFO, "isTrackingServiceRunning called");

        // Check if tracking service is running
        boolean isLocationServiceRunning = TrackingUtils.isTrackingServiceRunning(context);

        // Return response to callback
        if (geolocationParserListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isLocationServiceRunning", isLocationServiceRunning);

                geolocationParserListener.successCallback(jsonObject);
            } catch (JSONException e) {
                // Error
                appLogging.log(GeolocationParser.class, e);
                sendError(ApplicationConstants.ERROR_SOME_INTERNAL_ERROR, ApplicationConstants.ERROR_MESSAGE_SOME_INTERNAL_ERROR);
            }
        }
    }

    /**
     * Restarts tracking only when the tracking service is not running and TrackingRules says
     * tracking should continue. It always reports success with a null payload, even when it did
     * nothing because the service was already running or the rules said stop.
     */
    public void triggerTracking() {
        appLogging.log(GeolocationParser.class, Level.INFO, "triggerTracking called");

        if (!TrackingUtils.isTrackingServiceRunning(context)) { // If not running

            // If tracking continues after reschedule
            TrackingRules trackingRules = new TrackingRules(context);
            // continueTracking is asked before reschedule runs, so the decision uses the rules'
            // state from before rescheduling, not after it.
            if (trackingRules.continueTracking()) {
                appLogging.log(GeolocationParser.class, Level.INFO, "Rescheduling Tracking service");
                trackingRules.reschedule(); // Reschedule tracking

                // The periodic worker is enqueued only on this restart path. Neither
                // triggerTracking with the service already running nor startTracking enqueues it.
                setWorkManager();
            }
        }

        if (geolocationParserListener != null) {
            geolocationParserListener.successCallback(null);
        }
    }

    /**
     * Builds a new PeriodicWorkRequest for LocationTrackingWorker on every call. Because it uses
     * plain enqueue rather than unique periodic work, each call adds another independent periodic
     * request. WorkManager.getInstance() with no argument needs WorkManager to be initialized
     * already.
     */
    private void setWorkManager() {
        PeriodicWorkRequest dataCheckBuilder = new PeriodicWorkRequest.Builder(
                LocationTrackingWorker.class, LOCATION_WORKMANAGER_RESTART_SCHEDULE,
                TimeUnit.MINUTES
        ).build();

        // The request is built inline and not kept, so its id is not stored anywhere in this class
        // for later cancellation.
        WorkManager.getInstance().enqueue(dataCheckBuilder);
    }

    /**
     * Fails fast with the internet-unavailable error when offline, and then schedules nothing.
     * Success means only that the sync alarm was scheduled, not that the upload finished.
     */
    public void triggerSync() {
        appLogging.log(GeolocationParser.class, Level.INFO, "Trigger sync called");

        // Check if internet is available
        if (!ApplicationUtils.isInternetAvailable(context)) {
            sendError(ApplicationConstants.ERROR_INTERNET_UNAVAILABLE, ApplicationConstants.ERROR_MESSAGE_INTERNET_UNAVAILABLE);
            return;
        }
        // The upload starts at once, through the same receiver the sync alarms use.
        ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, System.currentTimeMillis());
        if (geolocationParserListener != null) {
            geolocationParserListener.successCallback(null);
        }
    }

    /**
     * Starts tracking in four steps: request permission if needed, clear the explicit-stop flag,
     * schedule the rule alarms, and, if the rules allow, fire the tracking-start receiver
     * immediately. Success is reported even when location permission is still missing.
     */
    public void startTracking() {
        if (context != null) {
            // Only asks for permission and does not wait for the answer. The steps below run
            // whether or not the user grants it.
            checkPermissions(); // Checking permissions

            long currentTimeMillis = System.currentTimeMillis();

            appLogging.log(GeolocationParser.class, Level.INFO, "Scheduling location sync receiver - " + ApplicationUtils.getDateInUnderstandableFormat(currentTimeMillis));

            // Saving value in settings
            int rowsInserted = new SettingsSharedPreferences(context).putBoolean("is_explicit_stop", false);
            appLogging.log(GeolocationParser.class, Level.INFO, "Start tracking value inserted - " + rowsInserted);

            TrackingRules trackingRules = new TrackingRules(context);
            // continueTracking is called after scheduleAlarms, so it sees whatever state
            // scheduling leaves behind. Swapping the two calls changes what the check reads.
            trackingRules.scheduleAlarms();

            // If tracking continues after scheduling
            if (trackingRules.continueTracking()) {
                // Uses the current time as the trigger time, so the start receiver fires right
                // away instead of waiting for the next scheduled slot.
                TrackingUtils.scheduleTrackingStartReceiverAlarm(context, currentTimeMillis);
            }
            if (geolocationParserListener != null) {
                geolocationParserListener.successCallback(null);
            }
        } else {
            // Reached only when context is null. Nothing is written or scheduled.
            sendError(ApplicationConstants.ERROR_CODE_START_TRACKING, ApplicationConstants.ERROR_MESSAGE_START_TRACKING);
        }
    }

    /**
     * Asks for location permission only when it is not already granted, and returns nothing.
     * Callers that need the outcome must read the grant again themselves, as getLocation does
     * right after calling this.
     */
    public void checkPermissions() {
        appLogging.log(GeolocationParser.class, Level.INFO, "Checking permissions");

        boolean isLocationPermissionGranted = ApplicationUtils.isLocationPermissionGranted(context);

        if (!isLocationPermissionGranted) {
            appLogging.log(GeolocationParser.class, Level.INFO, "Requesting location permission");

            ApplicationUtils.requestLocationPermissions(context, REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * Only stores is_explicit_stop as true and reports success. No alarm, service or work request
     * is cancelled in this method. As in startTracking, the write count is only logged.
     */
    public void stopTracking() {
        if (context != null) {
            // Saving value in settings
            int rowsInserted = new SettingsSharedPreferences(context).putBoolean("is_explicit_stop", true);
            appLogging.log(GeolocationParser.class, Level.INFO, "Stop tracking value inserted - " + rowsInserted);

            if (geolocationParserListener != null) {
                geolocationParserListener.successCallback(null);
            }
        } else {
            sendError(ApplicationConstants.ERROR_CODE_STOP_TRACKING, ApplicationConstants.ERROR_MESSAGE_STOP_TRACKING);
        }
    }

    /**
     * Validates data[0] field by field in a fixed order and stops at the first problem with
     * exactly one error callback; nothing is saved in that case. A null or empty array instead
     * clears all stored configuration. Success is reported only after saveConfiguration returns
     * true or the clear finishes. Being synchronized keeps two configure calls on this instance
     * from interleaving their clear-then-write of the settings.
     */
    public synchronized void configure(JSONArray data) {
        appLogging.log(GeolocationParser.class, Level.INFO, "Received JSON array for configuration");

        // An empty array is not an error: it takes the clear branch at the end and still reports
        // success.
        if (data != null && data.length() > 0) {
            try {
                // Get JSON object
                JSONObject jsonObject = data.getJSONObject(0);
                appLogging.log(GeolocationParser.class, Level.INFO, "Received JSON object for configuration");

                // An empty object {} is rejected with ERROR_INVALID_JSON, and the previously
                // stored configuration stays as it was.
                if (jsonObject != null && jsonObject.length() > 0) {

                    // Setting up json into configuration

                    Configuration configuration = new Configuration();

                    // URL
                    if (!jsonObject.has("url")) {
                        sendError(ApplicationConstants.ERROR_URL_REQUIRED, ApplicationConstants.ERROR_MESSAGE_URL_REQUIRED);
                        return;
                    }

                    String url = jsonObject.getString("url");

                    if (!URLUtil.isValidUrl(url)) {
                        sendError(ApplicationConstants.ERROR_INVALID_URL, ApplicationConstants.ERROR_MESSAGE_INVALID_URL);
                        return;
                    }

                    configuration.setUrl(url);

                    // Sync retry time
                    long syncRetryTime = ApplicationConstants.DEFAULT_SYNC_RETRY_TIME;

                    // This has/isNull pair recurs for most optional keys. has is true even for an
                    // explicit JSON null, and isNull is true for both null and absent keys. Inside
                    // the has branch, isNull therefore catches only "syncRetryTime": null. An
                    // absent key keeps the default.
                    if (jsonObject.has("syncRetryTime")) {
                        if (jsonObject.isNull("syncRetryTime")) {
                            sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME, ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
                            return;
                        }

                        // org.json getLong and getInt also accept numeric strings and truncate
                        // fractions, so "120" and 120.9 both give 120. Non-numeric text throws,
                        // which ends in ERROR_INVALID_JSON.
                        syncRetryTime = jsonObject.getLong("syncRetryTime");
                        if (syncRetryTime <= 0) {
                            sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME, ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
                            return;
                        }

                        // Two separate errors cover the range. 0 or a negative value gives the
                        // invalid-retry error, while a positive value under MIN_RETRY_TIME gives
                        // the too-frequent error.
                        if (syncRetryTime < ApplicationConstants.MIN_RETRY_TIME) {
                            sendError(ApplicationConstants.ERROR_RETRY_TIME_TOO_FREQUENT, ApplicationConstants.ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT);
                            return;
                        }
                    }

                    configuration.setSyncRetryTime(syncRetryTime);

                    // maxBatchSize
                    int maxBatchSize = ApplicationConstants.DEFAULT_MAX_BATCH_SIZE;

                    // Accepted range is 1 to MAX_BATCH_SIZE_LIMIT inclusive. Values below 1 and
                    // values above the limit get different error codes.
                    if (jsonObject.has("maxBatchSize")) {
                        if (jsonObject.isNull("maxBatchSize")) {
                            sendError(ApplicationConstants.ERROR_INVALID_MAX_BATCH_SIZE, ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_BATCH_SIZE);
                            return;
                        }

                        maxBatchSize = jsonObject.getInt("maxBatchSize");
                        if (maxBatchSize < 1) {
                            sendError(ApplicationConstants.ERROR_INVALID_MAX_BATCH_SIZE, ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_BATCH_SIZE);
                            return;
                        }
                        if (maxBatchSize > ApplicationConstants.MAX_BATCH_SIZE_LIMIT) {
                            sendError(ApplicationConstants.ERROR_MAX_BATCH_SIZE_LIMIT_EXCEEDS, ApplicationConstants.ERROR_MESSAGE_MAX_BATCH_SIZE_LIMIT_EXCEEDS);
                            return;
                        }
                    }

                    configuration.setMaxBatchSize(maxBatchSize);

                    // locationTrackType
                    int locationTrackType = ApplicationConstants.DEFAULT_LOCATION_TRACK_TYPE;

                    // Only the lower bound is enforced: any integer of 1 or more is accepted, and
                    // an absent key keeps the default.
                    if (jsonObject.has("locationTrackType")) {
                        if (jsonObject.isNull("locationTrackType")) {
                            sendError(ApplicationConstants.ERROR_INVALID_LOCATION_TRACK_TYPE, ApplicationConstants.ERROR_MESSAGE_LOCATION_TRACK_TYPE);
                            return;
                        }

                        locationTrackType = jsonObject.getInt("locationTrackType");
                        if (locationTrackType < 1) {
                            sendError(ApplicationConstants.ERROR_INVALID_LOCATION_TRACK_TYPE, ApplicationConstants.ERROR_MESSAGE_LOCATION_TRACK_TYPE);
                            return;
                        }
                    }

                    configuration.setLocationTrackType(locationTrackType);
                    // threshold Distance
                    int thresholdDistance = ApplicationConstants.DEFAULT_THRESHOLD_DISTANCE;
                    // No range check: zero and negative values are stored as given. With no isNull
                    // guard, an explicit null makes getInt throw, which becomes
                    // ERROR_INVALID_JSON.
                    if (jsonObject.has("thresholdDistance")) {
                        thresholdDistance = jsonObject.getInt("thresholdDistance");
                    } else {
                        appLogging.log(GeolocationParser.class, Level.INFO, "threshold distance for location tracking Not Set Setting Default - " + thresholdDistance);
                    }

                    configuration.setThresholdDistanceForLocationtracking(thresholdDistance);

                    // Location distance threshold

                    int locationthresholdDistance = ApplicationConstants.DEFAULT_LOCATION_THRESHOLD_DISTANCE;
                    // Same rules as thresholdDistance. saveConfiguration later writes this value
                    // under two settings keys.
                    if (jsonObject.has("locationDistanceThreshold")) {
                        locationthresholdDistance = jsonObject.getInt("locationDistanceThreshold");
                    } else {
                        appLogging.log(GeolocationParser.class, Level.INFO, "location threshold distance for location tracking Not Set, Setting Default - " + thresholdDistance);
                    }
                    configuration.setLocationThresholdDistance(locationthresholdDistance);


                    // GPS retry counter
                    int gpsRetryCount = ApplicationConstants.DEFAULT_RETRY_COUNT_LIMIT_GPS;
                    // The three retry limits (GPS, network, fused) are read the same way: no range
                    // check, default when absent, and ERROR_INVALID_JSON for null or non-numeric
                    // values. saveConfiguration copies each into both settings and FetchLocation.
                    if (jsonObject.has("gpsRetryCount")) {
                        gpsRetryCount = jsonObject.getInt("gpsRetryCount");
                    } else {
                        appLogging.log(GeolocationParser.class, Level.INFO, "Location Fetch Retry with GPS Not Set, Setting Default - " + thresholdDistance);
                    }
                    configuration.setRetryCountLimitGps(gpsRetryCount);

                    // Network Retry Counter
                    int networkRetryCount = ApplicationConstants.DEFAULT_RETRY_COUNT_LIMIT_NETWORK;
                    if (jsonObject.has("networkRetryCount")) {
                        networkRetryCount = jsonObject.getInt("networkRetryCount");
                    } else {
                        appLogging.log(GeolocationParser.class, Level.INFO, "Location Fetch Retry with Network Not Set, Setting Default - " + thresholdDistance);
                    }
                    configuration.setRetryCountLimitNetwork(networkRetryCount);

                    // Fuse Retry Counter
                    int fusedRetryCount = ApplicationConstants.DEFAULT_RETRY_COUNT_LIMIT_FUSE;
                    if (jsonObject.has("fusedRetryCount")) {
                        fusedRetryCount = jsonObject.getInt("fusedRetryCount");
                    } else {
                        appLogging.log(GeolocationParser.class, Level.INFO, "Location Fetch Retry with Fuse Not Set, Setting Default - " + thresholdDistance);
                    }
                    configuration.setRetryCountLimitFused(fusedRetryCount);


                    // batteryLevelToStopLocationTracking
                    int batteryLevelToStopLocationTracking = ApplicationConstants.DEFAULT_BATTERY_LEVEL_TO_STOP_TRACKING;

                    // Accepted range is 1 to MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT inclusive.
                    // This level is never compared with batteryLevelToIncreaseTrackingFrequency.
                    if (jsonObject.has("batteryLevelToStopLocationTracking")) {
                        if (jsonObject.isNull("batteryLevelToStopLocationTracking")) {
                            sendError(ApplicationConstants.ERROR_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING, ApplicationConstants.ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING);
                            return;
                        }

                        batteryLevelToStopLocationTracking = jsonObject.getInt("batteryLevelToStopLocationTracking");
                        if (batteryLevelToStopLocationTracking < 1) {
                            sendError(ApplicationConstants.ERROR_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING, ApplicationConstants.ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING);
                            return;
                        }
                        if (batteryLevelToStopLocationTracking > ApplicationConstants.MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT) {
                            sendError(ApplicationConstants.ERROR_MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT_EXCEEDS, ApplicationConstants.ERROR_MESSAGE_MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT_EXCEEDS);
                            return;
                        }
                    }

                    configuration.setBatteryLevelToStopTracking(batteryLevelToStopLocationTracking);

                    // batteryLevelToIncreaseTrackingFrequency
                    int batteryLevelToIncreaseTrackingFrequency = ApplicationConstants.DEFAULT_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY;

                    // Accepted range is 1 to
                    // MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT inclusive, with
                    // separate errors for values below 1 and above the limit.
                    if (jsonObject.has("batteryLevelToIncreaseTrackingFrequency")) {
                        if (jsonObject.isNull("batteryLevelToIncreaseTrackingFrequency")) {
                            sendError(ApplicationConstants.ERROR_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY, ApplicationConstants.ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY);
                            return;
                        }

                        batteryLevelToIncreaseTrackingFrequency = jsonObject.getInt("batteryLevelToIncreaseTrackingFrequency");
                        if (batteryLevelToIncreaseTrackingFrequency < 1) {
                            sendError(ApplicationConstants.ERROR_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY, ApplicationConstants.ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY);
                            return;
                        }

                        if (batteryLevelToIncreaseTrackingFrequency > ApplicationConstants.MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT) {
                            sendError(ApplicationConstants.ERROR_MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT_EXCEEDS, ApplicationConstants.ERROR_MESSAGE_MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT_EXCEEDS);
                            return;
                        }
                    }

                    configuration.setBatteryLevelToIncreaseTrackingFrequency(batteryLevelToIncreaseTrackingFrequency);

                    // trackingFrequency
                    if (!jsonObject.has("trackingFrequency")) {
                        sendError(ApplicationConstants.ERROR_TRACKING_FREQUENCY_REQUIRED, ApplicationConstants.ERROR_MESSAGE_TRACKING_FREQUENCY_REQUIRED);
                        return;
                    }

                    if (jsonObject.isNull("trackingFrequency")) {
                        sendError(ApplicationConstants.ERROR_TRACKING_FREQUENCY_REQUIRED, ApplicationConstants.ERROR_MESSAGE_TRACKING_FREQUENCY_REQUIRED);
                        return;
                    }

                    int trackingFrequency = jsonObject.getInt("trackingFrequency");
                    if (trackingFrequency < 1) {
                        sendError(ApplicationConstants.ERROR_INVALID_TRACKING_FREQUENCY, ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_FREQUENCY);
                        return;
                    }

                    // Checked after the lower bound, so 0 gives the invalid-frequency error while
                    // a positive value below MIN_TRACKING_FREQUENCY gives the too-frequent error.
                    if (trackingFrequency < ApplicationConstants.MIN_TRACKING_FREQUENCY) {
                        sendError(ApplicationConstants.ERROR_TRACKING_FREQUENCY_TOO_FREQUENT, ApplicationConstants.ERROR_MESSAGE_TRACKING_FREQUENCY_TOO_FREQUENT);
                        return;
                    }
                    appLogging.log(GeolocationParser.class, Level.INFO, "Location Tracking Frequency - " + trackingFrequency);
                    // Written to the field before the remaining keys are checked. A later
                    // validation failure leaves this new value in place even though the
                    // configuration is not saved.
                    this.trackingFrequency = trackingFrequency;

                    configuration.setTrackingFrequency(trackingFrequency);

                    // trackingFrequencyForLowBattery
                    int trackingFrequencyForLowBattery = trackingFrequency;
                    if (jsonObject.has("trackingFrequencyForLowBattery")) {
                        if (jsonObject.isNull("trackingFrequencyForLowBattery")) {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY, ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY);

                            return;
                        }

                        trackingFrequencyForLowBattery = jsonObject.getInt("trackingFrequencyForLowBattery");
                        if (trackingFrequencyForLowBattery < 1) {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY, ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY);
                            return;
                        }

                        if (trackingFrequencyForLowBattery < trackingFrequency) {
                            sendError(ApplicationConstants.ERROR_TRACKING_FREQUENCY_FOR_LOW_BATTERY_LESS_THAN_TRACKING_FREQUENCY, ApplicationConstants.ERROR_MESSAGE_TRACKING_FREQUENCY_FOR_LOW_BATTERY_LESS_THAN_TRACKING_FREQUENCY);
                            return;
                        }
                    }

                    configuration.setTrackingFrequencyForLowBattery(trackingFrequencyForLowBattery);


                    // Sync order
                    int syncOrder = ApplicationConstants.DEFAULT_SYNC_ORDER;

                    if (jsonObject.has("syncOrder")) {
                        if (jsonObject.isNull("syncOrder")) {
                            sendError(ApplicationConstants.ERROR_INVALID_SYNC_ORDER_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_SYNC_ORDER_VALUE);
                            return;
                        }

                        syncOrder = jsonObject.getInt("syncOrder");
                        // Both constants are inclusive bounds. Any integer between
                        // SYNC_ORDER_ASCENDING and SYNC_ORDER_DESCENDING passes, and anything
                        // outside gives the invalid-sync-order error.
                        if (syncOrder < ApplicationConstants.SYNC_ORDER_ASCENDING || syncOrder > ApplicationConstants.SYNC_ORDER_DESCENDING) {
                            sendError(ApplicationConstants.ERROR_INVALID_SYNC_ORDER_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_SYNC_ORDER_VALUE);
                            return;
                        }
                    }

                    configuration.setSyncOrder(syncOrder);

                    // Location Provider Type
                    int locationProviderType = 0;

                    // Out-of-range values fall back silently to 0 instead of failing: 3 and -1
                    // both become 0, while 1 stays 1. An explicit null has no guard and ends in
                    // ERROR_INVALID_JSON.
                    if (jsonObject.has("locationProvider")) {
                        locationProviderType = jsonObject.getInt("locationProvider");
                        if (locationProviderType > 2 || locationProviderType < 0) {
                            locationProviderType = 0;
                        }

                    } else {
                        appLogging.log(GeolocationParser.class, Level.INFO, "Location Provider Not Set Setting Default - " + locationProviderType);
                    }
                    this.locationProvider = locationProviderType;
                    configuration.setLocationProviderType(locationProviderType);


                    // Tracking rule
                    int trackingRule = ApplicationConstants.DEFAULT_TRACKING_RULE;

                    if (jsonObject.has("trackingRule")) {
                        if (jsonObject.isNull("trackingRule")) {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_RULE_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_RULE_VALUE);
                            return;
                        }

                        trackingRule = jsonObject.getInt("trackingRule");
                        // Inclusive range between TRACKING_RULE_TIME and
                        // TRACKING_RULE_TIME_AND_EVENT. The chosen value later decides in
                        // saveConfiguration whether an empty tracking schedule makes the save
                        // fail.
                        if (trackingRule < ApplicationConstants.TRACKING_RULE_TIME || trackingRule > ApplicationConstants.TRACKING_RULE_TIME_AND_EVENT) {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_RULE_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_RULE_VALUE);
                            return;
                        }
                    }

                    configuration.setTrackingRule(trackingRule);

                    // Auto sync
                    boolean autoSync = ApplicationConstants.DEFAULT_AUTO_SYNC;

                    // Android's getBoolean accepts JSON true/false and the strings "true"/"false"
                    // in any case. Any other value throws and is reported as ERROR_INVALID_JSON.
                    if (jsonObject.has("autoSync")) {
                        if (jsonObject.isNull("autoSync")) {
                            sendError(ApplicationConstants.ERROR_INVALID_AUTO_SYNC_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_AUTO_SYNC_VALUE);
                            return;
                        }

                        autoSync = jsonObject.getBoolean("autoSync");
                    }

                    configuration.setAutoSync(autoSync);

                    // Validate locations
                    boolean validateLocations = ApplicationConstants.DEFAULT_VALIDATE_LOCATIONS;

                    // Same boolean rules as autoSync. An explicit null gets its own error code,
                    // and an absent key keeps the default.
                    if (jsonObject.has("validateLocations")) {
                        if (jsonObject.isNull("validateLocations")) {
                            sendError(ApplicationConstants.ERROR_INVALID_VALIDATE_LOCATIONS_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_VALIDATE_LOCATIONS_VALUE);
                            return;
                        }

                        validateLocations = jsonObject.getBoolean("validateLocations");
                    }

                    configuration.setValidateLocations(validateLocations);

                    // Analyse locations
                    boolean analyseLocations = ApplicationConstants.DEFAULT_ANALYSE_LOCATIONS;

                    // Same boolean rules as autoSync, with an error code specific to this key.
                    if (jsonObject.has("analyseLocations")) {
                        if (jsonObject.isNull("analyseLocations")) {
                            sendError(ApplicationConstants.ERROR_INVALID_ANALYSE_LOCATIONS_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_ANALYSE_LOCATIONS_VALUE);
                            return;
                        }

                        analyseLocations = jsonObject.getBoolean("analyseLocations");
                    }

                    configuration.setAnalyseLocations(analyseLocations);

                    // Compute reference points
                    boolean computeReferenceLocations = ApplicationConstants.DEFAULT_COMPUTE_REFERENCE_POINTS;

                    // Read from "computeReferenceLocations" but stored in the configuration as
                    // compute reference points. saveConfiguration writes it back under the JSON
                    // key name.
                    if (jsonObject.has("computeReferenceLocations")) {
                        if (jsonObject.isNull("computeReferenceLocations")) {
                            sendError(ApplicationConstants.ERROR_INVALID_COMPUTE_REFERENCE_LOCATIONS_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_COMPUTE_REFERENCE_LOCATIONS_VALUE);
                            return;
                        }

                        computeReferenceLocations = jsonObject.getBoolean("computeReferenceLocations");
                    }

                    configuration.setComputeReferencePoints(computeReferenceLocations);

                    // Foreground service
                    boolean foregroundService = ApplicationConstants.DEFAULT_FOREGROUND_SERVICE;

                    // Must be parsed before notificationTitle, because the title check below
                    // depends on this value.
                    if (jsonObject.has("foregroundService")) {
                        if (jsonObject.isNull("foregroundService")) {
                            sendError(ApplicationConstants.ERROR_INVALID_FOREGROUND_SERVICE_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_FOREGROUND_SERVICE_VALUE);
                            return;
                        }

                        foregroundService = jsonObject.getBoolean("foregroundService");
                    }

                    configuration.setForegroundService(foregroundService);

                    // Notification title
                    String notificationTitle = "";

                    // A present title must be non-blank, so "  " is rejected. When the key is
                    // absent, the title is required only if foregroundService is true. Otherwise
                    // the empty string is stored.
                    if (jsonObject.has("notificationTitle")) {
                        if (jsonObject.isNull("notificationTitle")) {
                            sendError(ApplicationConstants.ERROR_NOTIFICATION_TITLE_REQUIRED, ApplicationConstants.ERROR_MESSAGE_NOTIFICATION_TITLE_REQUIRED);
                            return;
                        }

                        notificationTitle = jsonObject.getString("notificationTitle");
                        if (notificationTitle == null || notificationTitle.trim().equals("")) {
                            sendError(ApplicationConstants.ERROR_NOTIFICATION_TITLE_REQUIRED, ApplicationConstants.ERROR_MESSAGE_NOTIFICATION_TITLE_REQUIRED);
                            return;
                        }
                    } else {
                        if (foregroundService) { // If foreground service is enabled
                            sendError(ApplicationConstants.ERROR_NOTIFICATION_TITLE_REQUIRED, ApplicationConstants.ERROR_MESSAGE_NOTIFICATION_TITLE_REQUIRED);
                            return;
                        }
                    }

                    configuration.setNotificationTitle(notificationTitle);

                    // Tracking Schedule array
                    TrackingSchedule[] trackingScheduleArray = ApplicationConstants.DEFAULT_TRACKING_SCHEDULE;

                    // With the key present, it must be a non-empty array of non-empty objects.
                    // Each entry looks like {"2": {"startTime": "08:30", "endTime": "18:00"}}.
                    // When the key is absent, DEFAULT_TRACKING_SCHEDULE is kept.
                    if (jsonObject.has("trackingSchedule")) {
                        // JSON array of trackingSchedule
                        JSONArray jsonArray = jsonObject.getJSONArray("trackingSchedule");
                        if (jsonArray == null || jsonArray.length() == 0) {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_SCHEDULE, ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_SCHEDULE);
                            return;
                        }

                        trackingScheduleArray = new TrackingSchedule[jsonArray.length()];

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // JSON object of trackingSchedule
                            JSONObject trackingScheduleJsonObject = jsonArray.getJSONObject(i);
                            if (trackingScheduleJsonObject == null || trackingScheduleJsonObject.length() == 0) {
                                sendError(ApplicationConstants.ERROR_INVALID_TRACKING_SCHEDULE, ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_SCHEDULE);
                                return;
                            }

                            trackingScheduleArray[i] = new TrackingSchedule();

                            // Day of week
                            Iterator<String> keys = trackingScheduleJsonObject.keys();
                            if (keys == null) {
                                sendError(ApplicationConstants.ERROR_DAY_REQUIRED, ApplicationConstants.ERROR_MESSAGE_DAY_REQUIRED);
                                return;
                            }

                            if (keys.hasNext()) {
                                String key = keys.next();
                                if (key == null || key.trim().isEmpty()) {
                                    sendError(ApplicationConstants.ERROR_INVALID_DAY_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_DAY_VALUE);
                                    return;
                                }

                                // getDay accepts only the integer strings "1" to "7". "0", "8" and
                                // "Mon" all give -1 and the invalid-day error.
                                int day = getDay(key);
                                if (day == -1) {
                                    sendError(ApplicationConstants.ERROR_INVALID_DAY_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_DAY_VALUE);
                                    return;
                                }

                                trackingScheduleArray[i].setDay(day);

                                // JSON object of start time & end time
                                JSONObject startEndTimeJsonObject = trackingScheduleJsonObject.getJSONObject(key);
                                // The inner object must have exactly two keys. A third key such as
                                // "note" rejects the entry even when both times are valid, and a
                                // non-object value makes getJSONObject throw.
                                if (startEndTimeJsonObject == null || startEndTimeJsonObject.length() != 2) {
                                    sendError(ApplicationConstants.ERROR_INVALID_TRACKING_SCHEDULE, ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_SCHEDULE);
                                    return;
                                }

                                // Start time
                                if (!startEndTimeJsonObject.has("startTime")) {
                                    sendError(ApplicationConstants.ERROR_START_TIME_REQUIRED, ApplicationConstants.ERROR_MESSAGE_START_TIME_REQUIRED);
                                    return;
                                }

                                if (startEndTimeJsonObject.isNull("startTime")) {
                                    sendError(ApplicationConstants.ERROR_START_TIME_REQUIRED, ApplicationConstants.ERROR_MESSAGE_START_TIME_REQUIRED);
                                    return;
                                }
                                String startTime = startEndTimeJsonObject.getString("startTime");
                                // getTime returns null for anything not in hour:minute form within
                                // 0–23 and 0–59. "25:00", "9" and "9:60" all give the
                                // invalid-start-time error.
                                Integer[] startHourMinuteArray = getTime(startTime);
                                if (startHourMinuteArray == null) {
                                    sendError(ApplicationConstants.ERROR_INVALID_START_TIME_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_START_TIME_VALUE);
                                    return;
                                }

                                // End time
                                if (!startEndTimeJsonObject.has("endTime")) {
                                    sendError(ApplicationConstants.ERROR_END_TIME_REQUIRED, ApplicationConstants.ERROR_MESSAGE_END_TIME_REQUIRED);
                                    return;
                                }

                                if (startEndTimeJsonObject.isNull("endTime")) {
                                    sendError(ApplicationConstants.ERROR_END_TIME_REQUIRED, ApplicationConstants.ERROR_MESSAGE_END_TIME_REQUIRED);
                                    return;
                                }
                                String endTime = startEndTimeJsonObject.getString("endTime");
                                Integer[] endHourMinuteArray = getTime(endTime);
                                if (endHourMinuteArray == null) {
                                    sendError(ApplicationConstants.ERROR_INVALID_END_TIME_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_END_TIME_VALUE);
                                    return;
                                }

                                // Compare start & end time
                                int startTimeHour = startHourMinuteArray[0];
                                int endTimeHour = endHourMinuteArray[0];
                                int startTimeMinute = startHourMinuteArray[1];
                                int endTimeMinute = endHourMinuteArray[1];

                                // Check if start time > end time -> error
                                if (startTimeHour > endTimeHour) {
                                    sendError(ApplicationConstants.ERROR_INVALID_START_TIME_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_START_TIME_VALUE);
                                    return;
                                }

                                // If start time hour == end time hour then check if start time minute > end time minute -> error
                                if (startTimeHour == endTimeHour && startTimeMinute > endTimeMinute) {
                                    sendError(ApplicationConstants.ERROR_INVALID_START_TIME_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_START_TIME_VALUE);
                                    return;
                                }

                                // Start & end time present in the tracking schedule
                                trackingScheduleArray[i].setStartTimeHour(startTimeHour);
                                trackingScheduleArray[i].setStartTimeMinute(startTimeMinute);
                                trackingScheduleArray[i].setEndTimeHour(endTimeHour);
                                trackingScheduleArray[i].setEndTimeMinute(endTimeMinute);
                            }
                        }
                    }

                    configuration.setTrackingSchedule(trackingScheduleArray);

                    // Response code actions
                    if (!jsonObject.has("responseCodesAction")) {
                        sendError(ApplicationConstants.ERROR_RESPONSE_CODES_REQUIRED, ApplicationConstants.ERROR_MESSAGE_RTP_RESPONSE_CODES_REQUIRED);
                        return;
                    }

                    JSONArray responseCodeJSONObject = jsonObject.getJSONArray("responseCodesAction");
                    if (responseCodeJSONObject == null || responseCodeJSONObject.length() == 0) {
                        sendError(ApplicationConstants.ERROR_INVALID_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RESPONSE_CODES);
                        return;
                    }

                    ResponseCodeAction[] responseCodeActionArray = new ResponseCodeAction[responseCodeJSONObject.length()];

                    // Each element maps one response code to its delete flag, for example {"401":
                    // true}. Only the first key of each element is read. Non-empty elements always
                    // have a key, so every array slot gets filled.
                    for (int i = 0; i < responseCodeJSONObject.length(); i++) {
                        JSONObject object = responseCodeJSONObject.getJSONObject(i);
                        if (object == null || object.length() == 0) {
                            sendError(ApplicationConstants.ERROR_INVALID_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RESPONSE_CODES);
                            return;
                        }

                        Iterator<String> keys = object.keys();
                        if (keys == null) {
                            sendError(ApplicationConstants.ERROR_INVALID_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RESPONSE_CODES);
                            return;
                        }

                        if (keys.hasNext()) {
                            // Code
                            String code = keys.next();
                            if (code == null) {
                                sendError(ApplicationConstants.ERROR_CODE_REQUIRED, ApplicationConstants.ERROR_MESSAGE_CODE_REQUIRED);
                                return;
                            }
                            if (code.trim().isEmpty()) {
                                sendError(ApplicationConstants.ERROR_INVALID_CODE, ApplicationConstants.ERROR_MESSAGE_INVALID_CODE);
                                return;
                            }

                            // canDelete
                            if (object.isNull(code)) {
                                sendError(ApplicationConstants.ERROR_INVALID_DELETE_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_DELETE_VALUE);
                                return;
                            }
                            if (!object.has(code)) {
                                sendError(ApplicationConstants.ERROR_DELETE_REQUIRED, ApplicationConstants.ERROR_MESSAGE_DELETE_REQUIRED);
                                return;
                            }
                            // The same getBoolean rules as autoSync apply: "true" or "false" text
                            // is accepted, and anything else ends in ERROR_INVALID_JSON. {"401":
                            // true} gives code "401" with canDelete true.
                            boolean canDelete = object.getBoolean(code);

                            responseCodeActionArray[i] = new ResponseCodeAction();
                            responseCodeActionArray[i].setCode(code);
                            responseCodeActionArray[i].setCanDelete(canDelete);
                        }
                    }

                    configuration.setResponseCodeActions(responseCodeActionArray);

                    // Extras
                    if (jsonObject.has("extras")) {
                        if (jsonObject.isNull("extras")) {
                            sendError(ApplicationConstants.ERROR_INVALID_EXTRAS, ApplicationConstants.ERROR_MESSAGE_INVALID_EXTRAS);
                            return;
                        }

                        JSONObject extrasJSONObject = jsonObject.getJSONObject("extras");
                        if (extrasJSONObject == null || extrasJSONObject.keys() == null || extrasJSONObject.length() == 0) {
                            sendError(ApplicationConstants.ERROR_INVALID_EXTRAS, ApplicationConstants.ERROR_MESSAGE_INVALID_EXTRAS);
                            return;
                        }

                        configuration.setExtras(extrasJSONObject.toString());
                    }

                    // Headers
                    if (jsonObject.has("headers")) {
                        if (jsonObject.isNull("headers")) {
                            sendError(ApplicationConstants.ERROR_INVALID_HEADERS, ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                            return;
                        }

                        JSONObject jsonObjectHeader = jsonObject.getJSONObject("headers");
                        if (jsonObjectHeader == null || jsonObjectHeader.keys() == null || jsonObjectHeader.length() == 0) {
                            sendError(ApplicationConstants.ERROR_INVALID_HEADERS, ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                            return;
                        }

                        configuration.setHeaders(jsonObjectHeader.toString());
                    }


                    // Geofence
                    if (jsonObject.has("geofence")) {
                        if (jsonObject.isNull("geofence")) {
                            sendError(ApplicationConstants.ERROR_INVALID_GEOFENCE_SETTING, ApplicationConstants.ERROR_MESSAGE_INVALID_GEOFENCE_SETTING);
                            return;
                        }

                        JSONObject jsonObjectGeofence = jsonObject.getJSONObject("geofence");
                        if (jsonObjectGeofence == null || jsonObjectGeofence.keys() == null || jsonObjectGeofence.length() == 0) {
                            sendError(ApplicationConstants.ERROR_INVALID_GEOFENCE_SETTING, ApplicationConstants.ERROR_MESSAGE_INVALID_GEOFENCE_SETTING);
                            return;
                        }

                        // Alert proximity distance

                        float alertDistance = ApplicationConstants.DEFAULT_ALERT_PROXIMITY_DISTANCE;
                        if (jsonObjectGeofence.has("alertProximityDistance")) {
                            // Read with getLong and widened to float, so fractions are dropped:
                            // 150.8 becomes 150 and then 150.0f.
                            alertDistance = jsonObjectGeofence.getLong("alertProximityDistance");
                            appLogging.log(GeolocationParser.class, Level.INFO, "alertProximityDistance is set to - " + alertDistance);
                        } else {
                            appLogging.log(GeolocationParser.class, Level.INFO, "alertProximityDistance Not Set, Setting Default - " + alertDistance);
                        }
                        configuration.setAlertProximityDistance(alertDistance);

                        // Alert proximity location frequency, given in minutes
                        long alertProximityLocationInterval = ApplicationConstants.DEFAULT_ALERT_PROXIMITY_LOCATION_INTERVAL;
                        if (jsonObjectGeofence.has("alertProximityLocationInterval")) {
                            // Input is in minutes and is converted to milliseconds: 5 becomes
                            // 300000. The default constant is used as-is, without this
                            // multiplication.
                            alertProximityLocationInterval = 60000L * jsonObjectGeofence.getLong("alertProximityLocationInterval");
                            appLogging.log(GeolocationParser.class, Level.INFO, "alertProximityLocationInterval is set to - " + alertProximityLocationInterval);
                        } else {
                            appLogging.log(GeolocationParser.class, Level.INFO, "alertProximityDistance Not Set, Setting Default - " + alertProximityLocationInterval);
                        }
                        configuration.setAlertProximityLocationInterval(alertProximityLocationInterval);
                        configuration.setGeofenceSetting(jsonObjectGeofence.toString());
                    }
                    appLogging.log(GeolocationParser.class, Level.INFO, "Parsed Configuration - " + configuration);


                    // Save parsed configuration
                    boolean saveConfiguration = saveConfiguration(configuration);
                    // Reached only after every check above passed. A false result gives
                    // ERROR_SAVING_CONFIGURATION, and some settings may already have been
                    // rewritten by then.
                    if (!saveConfiguration) {
                        sendError(ApplicationConstants.ERROR_SAVING_CONFIGURATION, ApplicationConstants.ERROR_MESSAGE_SAVING_CONFIGURATION);
                        return;
                    }
                } else {
                    sendError(ApplicationConstants.ERROR_INVALID_JSON, ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
                    return;
                }
            } catch (JSONException e) {
                appLogging.log(GeolocationParser.class, Level.ERROR, "Error while parsing configure() json");
                appLogging.log(GeolocationParser.class, e);

                sendError(ApplicationConstants.ERROR_INVALID_JSON, e.getMessage());
                return;
            }
        } else { // Clear configuration
            // Reached for a null or empty array. The clear is followed by a success callback with
            // null.
            clearConfiguration();
        }

        if (geolocationParserListener != null) {
            geolocationParserListener.successCallback(null);
        }
    }

    /**
     * Empties the settings, tracking-schedule and response-code stores. Delete counts are only
     * logged, and the method has no failure path of its own.
     */
    private void clearConfiguration() {
        appLogging.log(GeolocationParser.class, Level.INFO, "Clearing configuration");

        // Delete values from settings table.
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
        int rowsDeleted = settingsDatabaseOperation.clearSettings(context);
        appLogging.log(GeolocationParser.class, Level.INFO, "No. of settings rows deleted - " + rowsDeleted);

        // Delete values from tracking schedule table.
        TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(context);
        rowsDeleted = trackingScheduleDatabaseOperation.clearData();
        appLogging.log(GeolocationParser.class, Level.INFO, "No. of tracking schedule rows deleted - " + rowsDeleted);

        // Delete values from response code table.
        ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(context);
        rowsDeleted = responseCodeDatabaseOperation.clearData();
        appLogging.log(GeolocationParser.class, Level.INFO, "No. of response code rows deleted - " + rowsDeleted);
    }

    /**
     * Splits on ":" and requires exactly two parts, then range-checks them. "9:05" gives [9, 5]
     * and "23:59" gives [23, 59]. "24:00", "9:5:0" and " 9:05" (a leading space makes parseInt
     * throw) all give null.
     */
    private Integer[] getTime(String time) {
        if (time == null || time.trim().equals("")) {
            return null;
        }

        String[] split = time.split(":");
        if (split.length == 2) { // If hours & minutes values are present
            try {
                int hour = Integer.parseInt(split[0]);
                int minute = Integer.parseInt(split[1]);

                if (hour < 0 || hour > 23) {
                    return null;
                }
                if (minute < 0 || minute > 59) {
                    return null;
                }

                return new Integer[]{hour, minute};
            } catch (NumberFormatException e) {
                appLogging.log(GeolocationParser.class, e);
            }
        }
        return null;
    }

    /**
     * Parses the key as an integer and keeps only 1 to 7. "3" gives 3, while "0", "8" and "Wed"
     * give -1. Only the range is fixed here; what each number stands for is left to
     * TrackingSchedule's readers.
     */
    private int getDay(String key) {
        if (key == null || key.trim().equals("")) {
            return -1;
        }

        try {
            Integer day = Integer.parseInt(key);
            if (day < 1 || day > 7) {
                return -1;
            }

            return day;
        } catch (NumberFormatException e) {
            appLogging.log(GeolocationParser.class, e);
        }
        return -1;
    }

    /**
     * Clears the settings, then writes each required field. Any failed required write returns
     * false at once and leaves the earlier writes in place. The later writes, the FetchLocation
     * setters and the table inserts are not checked. The result is true only when response-code
     * actions exist.
     */
    private boolean saveConfiguration(Configuration configuration) {
        appLogging.log(GeolocationParser.class, Level.INFO, "Saving configuration - " + configuration);

        if (configuration == null) {
            return false;
        }

        // Delete values from settings table.
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
        int rowsDeleted = settingsDatabaseOperation.clearSettings(context);
        appLogging.log(GeolocationParser.class, Level.INFO, "No. of settings rows deleted - " + rowsDeleted);

        // Saving values into settings.
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        int rowsInserted = settingsSharedPreferences.putString("url", configuration.getUrl());
        // Each required put follows the same pattern: a count below 1 means the write failed, so
        // saving stops. Puts after this point are not checked.
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putLong("syncRetryTime", configuration.getSyncRetryTime());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putInt("maxBatchSize", configuration.getMaxBatchSize());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putInt("batteryLevelToStopLocationTracking", configuration.getBatteryLevelToStopTracking());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putInt("batteryLevelToIncreaseTrackingFrequency", configuration.getBatteryLevelToIncreaseTrackingFrequency());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putLong("trackingFrequency", configuration.getTrackingFrequency());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putInt("locationTrackType", configuration.getLocationTrackType());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putLong("trackingFrequencyForLowBattery", configuration.getTrackingFrequencyForLowBattery());
        if (rowsInserted < 1) {
            return false;
        }

        int trackingRule = configuration.getTrackingRule();
        rowsInserted = settingsSharedPreferences.putInt("trackingRule", trackingRule);
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putBoolean("autoSync", configuration.isAutoSync());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putInt("syncOrder", configuration.getSyncOrder());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putBoolean("validateLocations", configuration.isValidateLocations());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putBoolean("analyseLocations", configuration.isAnalyseLocations());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putBoolean("computeReferenceLocations", configuration.isComputeReferencePoints());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putBoolean("foregroundService", configuration.isForegroundService());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putString("notificationTitle", configuration.getNotificationTitle());
        if (rowsInserted < 1) {
            return false;
        }
        rowsInserted = settingsSharedPreferences.putInt("locationTrackType", configuration.getLocationTrackType());
        if (rowsInserted < 1) {
            return false;
        }
        // Optional values are written only when configure set them. An unset optional key
        // therefore gets no fresh write here.
        if (configuration.getExtras() != null) {
            rowsInserted = settingsSharedPreferences.putString("extras", configuration.getExtras().toString());
            if (rowsInserted < 1) {
                return false;
            }
        }
        if (configuration.getHeaders() != null) {
            rowsInserted = settingsSharedPreferences.putString("headers", configuration.getHeaders().toString());
            if (rowsInserted < 1) {
                return false;
            }
        }
        if (configuration.getGeofenceSetting() != null) {
            rowsInserted = settingsSharedPreferences.putString("geofence", configuration.getGeofenceSetting().toString());
            if (rowsInserted < 1) {
                return false;
            }
        }
        // Update location tracking frequency
        FetchLocation fetchLocationObj = FetchLocation.getInstance(context);
        long frequencyInterval = configuration.getTrackingFrequency();
        appLogging.log(GeolocationParser.class, Level.INFO, "location tracking frequencyInterval - " + frequencyInterval);
        fetchLocationObj.setLocationFrequencyInterval(frequencyInterval);
        // The same frequency is written under both keys, and neither return value is checked.
        settingsSharedPreferences.putLong("frequencyInterval", frequencyInterval);
        settingsSharedPreferences.putLong("locFrequencyInterval", frequencyInterval);
        fetchLocationObj.setLocationProviderType(configuration.getLocationProviderType());

        // Location threshold distance
        int locationThresholdDistance = configuration.getLocationThresholdDistance();
        appLogging.log(GeolocationParser.class, Level.INFO, "location tracking ThresholdDistance - " + locationThresholdDistance);
        // The location threshold distance is likewise written under two keys with unchecked
        // results.
        settingsSharedPreferences.putInt("locationDistanceThreshold", locationThresholdDistance);
        settingsSharedPreferences.putInt("locThresholdDistance", locationThresholdDistance);

        // retry Count GPS
        int retryCountGPS = configuration.getRetryCountLimitGps();
        appLogging.log(GeolocationParser.class, Level.INFO, "Max GPS retries configured - " + retryCountGPS);
        settingsSharedPreferences.putInt("gpsRetryCount", retryCountGPS);
        fetchLocationObj.setRetryCountLimitGps(retryCountGPS);


        // retry Count Network
        int retryCountNetwork = configuration.getRetryCountLimitNetwork();
        appLogging.log(GeolocationParser.class, Level.INFO, "Max NETWORK retries configured - " + retryCountNetwork);
        settingsSharedPreferences.putInt("networkRetryCount", retryCountNetwork);
        fetchLocationObj.setRetryCountLimitNetwork(retryCountNetwork);


        // retry Count Fused
        int retryCountFused = configuration.getRetryCountLimitFused();
        appLogging.log(GeolocationParser.class, Level.INFO, "Max FUSE retries configured - " + retryCountFused);
        settingsSharedPreferences.putInt("fusedRetryCount", retryCountFused);
        fetchLocationObj.setRetryCountLimitFused(retryCountFused);

        // alert distance
        float alertDistance = configuration.getAlertProximityDistance();
        appLogging.log(GeolocationParser.class, Level.INFO, "alertProximityDistance configured - " + alertDistance);
        // The float is stored with putDouble, so 150.0f is saved as 150.0.
        settingsSharedPreferences.putDouble("alertProximityDistance", alertDistance);

        // alert interval
        long alertInterval = configuration.getAlertProximityLocationInterval();
        appLogging.log(GeolocationParser.class, Level.INFO, "alertProximityLocationInterval configured - " + alertInterval);
        settingsSharedPreferences.putLong("alertProximityLocationInterval", alertInterval);

        // location Provider Type
        int locationProviderType = configuration.getLocationProviderType();
        settingsSharedPreferences.putInt("locationProvider", locationProviderType);

        // Delete values from tracking schedule table.
        TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(context);
        // The schedule table is emptied before the schedule is checked. When the check below
        // returns false, the table stays empty.
        rowsDeleted = trackingScheduleDatabaseOperation.clearData();
        appLogging.log(GeolocationParser.class, Level.INFO, "No. of tracking schedule rows deleted - " + rowsDeleted);

        // Inserting array of Tracking Schedule values into db
        TrackingSchedule[] trackingSchedules = configuration.getTrackingSchedule();
        // An empty or null schedule is accepted unless trackingRule is 1 or 3. In those two cases
        // the save fails and configure reports ERROR_SAVING_CONFIGURATION.
        if (trackingSchedules == null || trackingSchedules.length <= 0) { // If schedule not present in the configure param
            if (trackingRule == 1 || trackingRule == 3) {
                return false;
            }
        } else { // Schedule present in the configure param
            ContentValues[] contentValues = new ContentValues[trackingSchedules.length];
            for (int i = 0; i < trackingSchedules.length; i++) {
                contentValues[i] = new ContentValues();
                contentValues[i].put("day", trackingSchedules[i].getDay());
                contentValues[i].put("start_time_hour", trackingSchedules[i].getStartTimeHour());
                contentValues[i].put("start_time_minute", trackingSchedules[i].getStartTimeMinute());
                contentValues[i].put("end_time_hour", trackingSchedules[i].getEndTimeHour());
                contentValues[i].put("end_time_minute", trackingSchedules[i].getEndTimeMinute());
            }

            // The insert count is only logged. A partial insert does not change the result.
            int insertedRows = trackingScheduleDatabaseOperation.insertValues(contentValues);
            appLogging.log(GeolocationParser.class, Level.INFO, "No. of tracking schedule rows inserted - " + insertedRows);
        }

        // Insert values into response code table.
        boolean successfullyInserted = false;
        ResponseCodeAction[] responseCodeActions = configuration.getResponseCodeActions();
        // configure always supplies at least one action, so this false return is reached only by
        // other callers. The response-code table is cleared only after this check passes.
        if (responseCodeActions == null || responseCodeActions.length <= 0) {
            return false;
        } else {
            ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(context);
            rowsDeleted = responseCodeDatabaseOperation.clearData();
            appLogging.log(GeolocationParser.class, Level.INFO, "No. of response code rows deleted - " + rowsDeleted);

            ContentValues[] contentValues = new ContentValues[responseCodeActions.length];
            for (int i = 0; i < responseCodeActions.length; i++) {
                contentValues[i] = new ContentValues();
                contentValues[i].put("response_code", responseCodeActions[i].getCode());
                contentValues[i].put("delete_request", responseCodeActions[i].isCanDelete());
            }
            int insertedRows = responseCodeDatabaseOperation.insertValues(contentValues);
            appLogging.log(GeolocationParser.class, Level.INFO, "No. of response code actions inserted - " + insertedRows);

            // Success is declared after the insert regardless of how many rows it reports.
            successfullyInserted = true;
        }

        return successfullyInserted;
    }

    /**
     * Builds {"code": ..., "message": ...} and hands it to the error callback. If put throws, the
     * callback still fires with whatever fields were set before the exception. With a null
     * listener the error is dropped.
     */
    private void sendError(int errorCode, String errorMessage) {
        if (geolocationParserListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", errorCode);
                jsonObject.put("message", errorMessage);
            } catch (JSONException e) {
                appLogging.log(GeolocationParser.class, Level.ERROR, "Exception while setting json object for sending error callback");
                appLogging.log(GeolocationParser.class, e);
            }

            geolocationParserListener.errorCallback(jsonObject);
        }
    }

    /**
     * Fetches one location on demand. Options come from the second array element: isFuseFlag picks
     * provider type 2 (true) or 1 (false), and timeout defaults to 30000. The result arrives later
     * through CurrentLocationListener as a success or error callback, or as an immediate error
     * when permission is missing.
     */
    public void getLocation(JSONArray data) {
        boolean isFuseFlag = false;
        long timeout = 30000L;
        if (data != null && data.length() > 0) {
            try {
                // getJSONObject(1) reads the second element. An array with only one element throws
                // here, inside the log call, and the catch keeps the defaults instead of reporting
                // an error.
                appLogging.log(GeolocationParser.class, Level.DEBUG, "get Location with Fused provider - " + data.getJSONObject(1));

                // Get JSON object
                JSONObject jsonObject = data.getJSONObject(1);
                appLogging.log(GeolocationParser.class, Level.INFO, "Received JSON object - " + jsonObject);

                if (jsonObject != null && jsonObject.length() > 0) {
                    if (jsonObject.has("isFuseFlag")) {
                        isFuseFlag = jsonObject.getBoolean("isFuseFlag");
                        appLogging.log(GeolocationParser.class, Level.DEBUG, "get Location with Fused provider - " + isFuseFlag);
                    }
                    if (jsonObject.has("timeout")) {
                        timeout = jsonObject.getLong("timeout");
                        appLogging.log(GeolocationParser.class, Level.DEBUG, "get OnDemand location timeout interval - " + timeout);
                    }
                }
            } catch (JSONException e) {
                appLogging.log(GeolocationParser.class, Level.ERROR, "withFused json");
                appLogging.log(GeolocationParser.class, e);
            }
        }
        // The grant is read again right after the request call. If permission had not been granted
        // before this call, this read normally still sees it as denied and reports the permission
        // error.
        checkPermissions(); // Checking permissions
        boolean isLocationPermissionGranted = ApplicationUtils.isLocationPermissionGranted(context);
        if(isLocationPermissionGranted){
            FetchLocation fetchLocation = FetchLocation.getInstance(context);
            // A new listener is installed on each call, replacing whatever listener FetchLocation
            // held. This instance's trackingFrequency is passed along, and it is 0 if configure
            // never reached that field.
            LocationListener locationListener = new CurrentLocationListener(geolocationParserListener);
            fetchLocation.setLocationListener(locationListener);
            fetchLocation.setLocationFrequencyInterval(trackingFrequency);
            fetchLocation.setOnDemandLocationTimeout(timeout);
            fetchLocation.setOnDemandLocationCall(true);
            // The provider chosen here overrides any provider type that saveConfiguration set on
            // FetchLocation. Setting on-demand mode to true marks this fetch as a one-off call.
            if (isFuseFlag) {
                fetchLocation.setLocationProviderType(2);
            } else {
                fetchLocation.setLocationProviderType(1);
            }
            fetchLocation.getLocation();
            appLogging.log(GeolocationParser.class, Level.INFO, "Get location called");
        }else {
            sendError(ApplicationConstants.ERROR_LOCATION_PERMISSION_NOT_GRANTED, ApplicationConstants.ERROR_MESSAGE_LOCATION_PERMISSION_NOT_GRANTED);
        }
    }

    /**
     * Turns the next location update into a callback. A non-null location becomes the JSON built
     * by LocationRequest, and a null location becomes ERROR_LOCATION_NOT_FOUND. Inner, not static,
     * so it can use the outer context and sendError.
     */
    private class CurrentLocationListener implements LocationListener {

        private GeolocationParserListener geolocationParserListener;

        CurrentLocationListener(GeolocationParserListener geolocationParserListener) {
            this.geolocationParserListener = geolocationParserListener;
        }

        @Override
        public void locationUpdate(Location location) {
            // With a null listener, updates are ignored entirely, including the null-location
            // case.
            if (geolocationParserListener != null) {
                if (location != null) {
                    LocationRequest locationRequest = new LocationRequest(context);

                    JSONObject locationJsonObject = locationRequest.getLocationJsonObject(location);

                    appLogging.log(GeolocationParser.class, Level.INFO, "location json object - " + locationJsonObject);

                    // If LocationRequest returns null, neither a success nor an error callback is
                    // sent for this update.
                    if (locationJsonObject != null) {
                        geolocationParserListener.successCallback(locationJsonObject);
                    }
                } else {
                    // sendError goes through the outer instance's listener. In getLocation that is
                    // the same listener this object was built with.
                    sendError(ApplicationConstants.ERROR_LOCATION_NOT_FOUND, ApplicationConstants.ERROR_MESSAGE_LOCATION_NOT_FOUND);
                }
            }
        }
    }

    /**
     * Stores the "event" integer and the "requestTime" text from data[0]. On success no callback
     * is sent; only a bad array or a JSON error produces an error callback. An empty first object
     * does nothing and sends no callback.
     */
    public void trackingOnEvent(JSONArray data) {
        appLogging.log(GeolocationParser.class, Level.INFO, "Received JSON array for trackingOnEvent request - " + data);
        if (data != null && data.length() > 0) {
            try {
                // Get JSON object
                JSONObject jsonObject = data.getJSONObject(0);
                if (jsonObject != null && jsonObject.length() > 0) {
                    SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
                    if (jsonObject.has("event")) {
                        int event = jsonObject.getInt("event");
                        appLogging.log(GeolocationParser.class, Level.DEBUG, "MATD event value for location Tracking- " + event);
                        settingsSharedPreferences.putInt("event", event);

                        // The value 40 additionally deletes every row in the geofence-status
                        // table. Other event values are only stored.
                        if (event == 40) {
                            // delete Entries In Geofence Status on punchout event
                            GeofenceStatusDatabaseOperation geofenceStatusDatabaseOperation = new GeofenceStatusDatabaseOperation(context);
                            int count = geofenceStatusDatabaseOperation.deleteAllRequests();
                            appLogging.log(GeolocationParser.class, Level.INFO, "Geofence entries deleted on PunchOut event : " + count);
                        }
                    }

                    // requestTime is stored as raw text under "eventTime" without any parsing or
                    // format check.
                    if (jsonObject.has("requestTime")) {
                        String eventTime = jsonObject.getString("requestTime");
                        settingsSharedPreferences.putString("eventTime", eventTime);
                    }
                }
            } catch (JSONException e) {
                appLogging.log(GeolocationParser.class, Level.ERROR, "Error while parsing punchIn PunchOut data");
                appLogging.log(GeolocationParser.class, e);

                sendError(ApplicationConstants.ERROR_INVALID_JSON, e.getMessage());
            }

        } else {
            sendError(ApplicationConstants.ERROR_INVALID_JSON, ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
        }

    }

    /**
     * Reports {"isIgnoringBatteryOptimizations": ...}. The PowerManager check exists only from API
     * 23 (M), so older devices always get false.
     */
    public void isIgnoringBatteryOptimizations() {
        boolean isBatteryOptimizationIgnored = false;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isBatteryOptimizationIgnored = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());

            appLogging.log(GeolocationParser.class, Level.INFO, "GeolocationParser battery optimizations - " + isBatteryOptimizationIgnored);
        }

        // Return response to callback
        if (geolocationParserListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isIgnoringBatteryOptimizations", isBatteryOptimizationIgnored);

                geolocationParserListener.successCallback(jsonObject);
            } catch (JSONException e) {
                // Error
                appLogging.log(GeolocationParser.class, e);
                sendError(ApplicationConstants.ERROR_SOME_INTERNAL_ERROR, ApplicationConstants.ERROR_MESSAGE_SOME_INTERNAL_ERROR);
            }
        }
    }

    /**
     * Replaces the stored geofence list with data[0].geofenceList and optionally stores a
     * notification icon id. Success sends no callback; only errors call back.
     */
    public void saveGeofenceList(JSONArray data, int notificationIcon) {
        appLogging.log(GeolocationParser.class, Level.INFO, "Received JSON array for geofence list - " + data);
        if (data != null && data.length() > 0) {
            try {
                // Get JSON object
                JSONObject jsonObject = data.getJSONObject(0);
                appLogging.log(GeolocationParser.class, Level.INFO, "saveGeofenceList JSON object - " + jsonObject);
                if (jsonObject != null && jsonObject.length() > 0) {
                    if (jsonObject.has("geofenceList")) {
                        JSONArray geofenceList = jsonObject.getJSONArray("geofenceList");
                        GeofenceDatabaseOperation geofenceDatabaseOperation = new GeofenceDatabaseOperation(context);
                        // All stored geofences are deleted before any insert. If a later entry
                        // throws, the earlier deletion and inserts stay done.
                        int deletedRows = geofenceDatabaseOperation.deleteGeoFences();
                        appLogging.log(GeolocationParser.class, Level.INFO, "geofence Object deleted row" + deletedRows);
                        for (int i = 0; i < geofenceList.length(); i++) {
                            JSONObject jsonObjectGeofence = geofenceList.getJSONObject(i);
                            // Empty objects are skipped silently. A non-object entry makes
                            // getJSONObject throw, ending in ERROR_INVALID_JSON part way through
                            // the list.
                            if (jsonObjectGeofence != null && jsonObjectGeofence.length() > 0) {
                                int rowId = geofenceDatabaseOperation.insertRequest(jsonObjectGeofence.toString());
                                appLogging.log(GeolocationParser.class, Level.INFO, "geofence Object inserted at row id - " + rowId);
                            }
                        }
                    } else {
                        sendError(ApplicationConstants.ERROR_GEOFENCE_LIST_REQUIRED, ApplicationConstants.ERROR_MESSAGE_GEOFENCE_LIST_REQUIRED);
                    }

                    // Runs even after the missing-geofenceList error above, so the icon can be
                    // saved in a call that also reported an error. Values of 0 or below are not
                    // stored.
                    if (notificationIcon > 0) {
                        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
                        settingsSharedPreferences.putInt("notificationIcon", notificationIcon);
                    }
                } else {
                    // An empty first object; a missing geofenceList key in a non-empty one gives the
                    // same error above.
                    sendError(ApplicationConstants.ERROR_GEOFENCE_LIST_REQUIRED, ApplicationConstants.ERROR_MESSAGE_GEOFENCE_LIST_REQUIRED);
                }

            } catch (JSONException e) {
                appLogging.log(GeolocationParser.class, Level.ERROR, "Error while parsing saveGeofenceList() data");
                appLogging.log(GeolocationParser.class, e);

                sendError(ApplicationConstants.ERROR_INVALID_JSON, e.getMessage());
            }
        } else {
            sendError(ApplicationConstants.ERROR_INVALID_JSON, ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
        }

    }

    /**
     * Stores the whole first object of data as JSON text under "authorization". An empty array, an
     * empty object or a JSON error produces no callback, and success sends none either.
     */
    public void saveAuthenticationDetails(JSONArray data) {
        appLogging.log(GeolocationParser.class, Level.INFO, "Received JSON object for saveAuthenticationDetails");

        if (data != null && data.length() > 0) {
            try {
                // Get JSON object
                JSONObject jsonObject = data.getJSONObject(0);
                appLogging.log(GeolocationParser.class, Level.INFO, "saveAuthenticationDetails JSON object received");

                if (jsonObject != null && jsonObject.length() > 0) {
                    SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);

                    // Saving authorization values
                    if (jsonObject != null && jsonObject.keys() != null && jsonObject.length() != 0) {
                        // The object is stored as one string with all its keys. Readers of
                        // "authorization" get back exactly what was passed, including any extra
                        // keys.
                        settingsSharedPreferences.putString("authorization", jsonObject.toString());
                    } else {
                        sendError(ApplicationConstants.ERROR_INVALID_AUTHORIZATION, ApplicationConstants.ERROR_MESSAGE_INVALID_AUTHORIZATION);
                    }
                }

            } catch (JSONException e) {
                appLogging.log(GeolocationParser.class, Level.ERROR, "Error while parsing new header saveNewHeaders() data");
                appLogging.log(GeolocationParser.class, e);
            }
        }
    }

}
