/*
 * Holds the shared constant values for the geolocation plugin: JSON and preference key names,
 * default values with the limits and minimums they must fit, numeric error codes with matching
 * message texts, push and alert type numbers, and two small enums. No logic runs here except
 * static initialisation, which builds the log directory path from the device's external storage
 * directory and the seven-entry default tracking schedule. Several members only agree when changed
 * together: each default against its limit or minimum, each error code against its message, and
 * message texts that spell out numbers held in other fields.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

import android.os.Environment;

import com.syrelio.cordova_plugin_geolocation.model.TrackingSchedule;

import java.io.File;

/**
 * Every member is static and read through the class name. Static final primitives and strings with
 * constant initialisers are compile-time constants, so their values are copied into the calling
 * classes at compile time and a changed value reaches those classes only after they are
 * recompiled.
 */
public class ApplicationConstants {
    /**
     * Status codes are strings, not ints, and the groups overlap. DEVICE_SHUTDOWN and
     * LOCATION_FOUND_INDETERMINE are both "2", so a bare code string only means something together
     * with the field or event it was stored under.
     */
    public static final String DEVICE_SHUTDOWN = "2";
    public static final String DEVICE_BOOT = "3";
    public static final String HIGH_ACCURACY_SETTING_ON = "6";
    public static final String HIGH_ACCURACY_SETTING_OFF = "7";
    public static final String BATTERY_OPTIMIZATION_ON = "8";
    public static final String BATTERY_OPTIMIZATION_OFF = "9";
    public static final String FORCE_STOP = "10";
    public static final String OS_KILL = "11";
    public static final String TIME_SETTING_TEMPERED = "12";
    /**
     * The location codes use "0", "1", "2", "4" and "5". Of these, only "2" collides with a device
     * event code above.
     */
    public static final String LOCATION_FOUND_INDETERMINE = "2";
    public static final String LOCATION_ON = "5";
    public static final String LOCATION_OFF = "4";
    public static final String LOCATION_FOUND = "0";
    public static final String LOCATION_NOT_FOUND = "1";
    /**
     * LOGS_DIR_NAME, LOGS_FILE_NAME and SATELLITE_STATUS are not final. Unlike the constants
     * around them, they can be reassigned at runtime and are read from the field on each access
     * instead of being inlined into callers.
     */
    public static String LOGS_DIR_NAME = ".logs";
    public static String LOGS_FILE_NAME = "Logs.log";
    public static String SATELLITE_STATUS = "PrefsSatelliteStatus";


    public static final String IS_IGNORING_BATTERY_OPTIMIZATION = "isIgnoringBatteryOptimizations";
    public static final String IS_LOCATION_SERVICE_RUNNING = "isLocationServiceRunning";
    /**
     * EVENT_IN, EVENT_OUT and EVENT_BOTH spell the AlertType constant names exactly, and
     * EVENT_TYPE_DWELL and EVENT_TYPE_TRANSITION spell the AlertEventType names. So
     * AlertType.valueOf(EVENT_OUT) returns OUT. valueOf is case-sensitive and throws
     * IllegalArgumentException for any other string.
     */
    public static final String EVENT_IN = "IN";
    public static final String EVENT_OUT = "OUT";
    public static final String EVENT_BOTH = "BOTH";
    public static final String EVENT_TYPE_DWELL = "DWELL";
    public static final String EVENT_TYPE_TRANSITION = "TRANSITION";

    public static final String KEY_BATTERY_LEVEL = "battery_level";
    public static final String KEY_BATTERY_CHARGING_STATUS = "battery_charging_status";

    /* response tags */
    public static final String TAG_CODE = "code";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_RESPONSE = "response";
    public static final String TAG_RESPONSE_RESULT = "results";

    /* required keys */
    public static final String KEY_URL = "url";
    public static final String KEY_HEADERS = "headers";
    public static final String KEY_AUTHORIZATION = "authorization";

    /* keys */
    public static final String KEY_NEW_HEADERS = "newHeaders";
    public static final String KEY_AUTO_SYNC = "autoSync";
    public static final String KEY_RESPONSE_CODES_ACTION = "responseCodesAction";
    /**
     * This is the same string "code" as TAG_CODE, so both address one field in any JSON object
     * read with either.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_DELETE = "delete";
    public static final String KEY_SYNC_ORDER = "syncOrder";
    public static final String KEY_TRACKING_RULE = "trackingRule";
    public static final String KEY_TRACKING_FREQUENCY_FOR_LOW_BATTERY = "trackingFrequencyForLowBattery";
    public static final String KEY_NOTIFICATION_TITLE = "notificationTitle";
    public static final String KEY_TRACKING_FREQUENCY = "trackingFrequency";
    public static final String KEY_NOTIFICATION_ICON = "notificationIcon";
    public static final String KEY_ANALYSE_LOCATIONS = "analyseLocations";
    public static final String KEY_COMPUTE_REFERENCE_LOCATIONS = "computeReferenceLocations";
    public static final String KEY_VALIDATE_LOCATIONS = "validateLocations";
    public static final String KEY_TRACKING_SCHEDULE = "trackingSchedule";
    public static final String KEY_DAY = "day";
    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_MAX_BATCH_SIZE = "maxBatchSize";
    public static final String KEY_SYNC_RETRY_TIME = "syncRetryTime";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY = "batteryLevelToIncreaseTrackingFrequency";
    public static final String KEY_BATTERY_LEVEL_TO_STOP_TRACKING = "batteryLevelToStopLocationTracking";
    public static final String KEY_FOREGROUND_SERVICE = "foregroundService";
    public static final String KEY_RETRY_COUNT_LIMIT_NETWORK = "networkRetryCount";
    public static final String KEY_RETRY_COUNT_LIMIT_GPS = "gpsRetryCount";
    public static final String KEY_RETRY_COUNT_LIMIT_FUSE = "fusedRetryCount";
    public static final String KEY_THRESHOLD_DISTANCE = "thresholdDistance";
    public static final String KEY_ALERT_PROXIMITY_DISTANCE = "alertProximityDistance";
    public static final String KEY_ALERT_PROXIMITY_LOCATION_INTERVAL = "alertProximityLocationInterval";
    public static final String KEY_IS_GEOFENCE_ACTIVE = "isActive";
    public static final String KEY_LOGS_DIR_NAME = "logsDirName";
    public static final String KEY_PUNCH_IN_PUNCH_OUT_EVENT = "event";
    public static final String KEY_PUNCH_IN_PUNCH_OUT_EVENT_TIME = "eventTime";
    public static final String KEY_LOCATION_TRACK_TYPE = "locationTrackType";
    public static final String KEY_DISCARD_FUSED_LOCATION_PROVIDER = "discard_fused_location_provider";
    public static final String KEY_LOCATION_PROVIDER = "locationProvider";
    /**
     * These carry the same numbers as AlertType.IN, OUT and BOTH below (1, 2, 3). An int read from
     * storage therefore matches either form.
     */
    public static final int ALERT_TYPE_IN = 1;
    public static final int ALERT_TYPE_OUT = 2;
    public static final int ALERT_TYPE_BOTH = 3;
    /**
     * The L suffix on the last factor makes the final multiplication long: 2 * 60 = 120 as int,
     * then 120 * 1000L = 120000 ms.
     */
    public static final long DEFAULT_ALERT_PROXIMITY_LOCATION_INTERVAL = 2 * 60 * 1000L; // 2 minutes.
    public static final float DEFAULT_ALERT_PROXIMITY_DISTANCE = 2000.0f; // 2 km
    public static final String KEY_GEOFENCE_LIST = "geofenceList";
    public static final String KEY_GEOFENCE = "geofence";

    /* push keys */
    public static final String PUSH_EXTRA_ALERT_TYPE_KEY = "alertType";
    /**
     * These four values and PUSH_START_TRACKING and PUSH_STOP_TRACKING (16, 17) further down are
     * all distinct, so one switch over an alert type number can branch on all six without overlap.
     */
    public static final int PUSH_INSERT_GEOFENCE_ALERT_TYPE_VALUE = 11;
    public static final int PUSH_DELETE_GEOFENCE_ALERT_TYPE_VALUE = 12;
    public static final int PUSH_UPDATE_GEOFENCE_ALERT_TYPE_VALUE = 13;
    public static final int PUSH_LOCATION_TRACKING_CHECK_ALERT_TYPE_VALUE = 55;

    /**
     * The product 60 * 60 * 1000 is computed as int (3,600,000, inside int range) and then widened
     * to long. A larger interval written without an L suffix would overflow before widening; for
     * example, 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 exceeds 2,147,483,647. The result is six
     * times MIN_RETRY_TIME.
     */
    public static final long DEFAULT_SYNC_RETRY_TIME = 60 * 60 * 1000; // 1 hr
    /**
     * 15 stays under MAX_BATCH_SIZE_LIMIT (100), the limit quoted in
     * ERROR_MESSAGE_MAX_BATCH_SIZE_LIMIT_EXCEEDS.
     */
    public static final int DEFAULT_MAX_BATCH_SIZE = 15;
    public static final int DEFAULT_LOCATION_TRACK_TYPE = 1;
    /**
     * This is a literal 1 that equals TRACKING_RULE_TIME but does not reference it. Renumbering
     * the tracking rules therefore needs this default updated by hand, unlike DEFAULT_SYNC_ORDER.
     */
    public static final int DEFAULT_TRACKING_RULE = 1;
    /**
     * Each battery default sits within its cap: the stop level of 10 against
     * MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT of 30, and the frequency level of 30 against its
     * cap of 50. The stop level is also below the frequency level.
     */
    public static final int DEFAULT_BATTERY_LEVEL_TO_STOP_TRACKING = 10;
    public static final int DEFAULT_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY = 30;
    public static final int MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT = 30;
    public static final int MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT = 50;
    public static final int MAX_BATCH_SIZE_LIMIT = 100;
    public static final int DEFAULT_LOCATION_THRESHOLD_DISTANCE = 0;
    /**
     * 1000 * 60 * 15 = 900,000 ms, which is more than DEFAULT_TRACKING_FREQUENCY (600,000 ms). So
     * the defaults obey the rule stated in
     * ERROR_MESSAGE_TRACKING_FREQUENCY_FOR_LOW_BATTERY_LESS_THAN_TRACKING_FREQUENCY.
     */
    public static final int DEFAULT_TRACKING_FREQUENCY_FOR_LOW_BATTERY = 1000 * 60 * 15; // 15 minutes.
    /**
     * 600,000 ms is ten times MIN_TRACKING_FREQUENCY (60,000 ms). This field is an int while the
     * minimum is a long, so comparing them widens the int.
     */
    public static final int DEFAULT_TRACKING_FREQUENCY = 10 * 60 * 1000; // 10 minutes.
    public static final boolean DEFAULT_AUTO_SYNC = true;
    public static final boolean DEFAULT_ANALYSE_LOCATIONS = true;
    public static final boolean DEFAULT_COMPUTE_REFERENCE_POINTS = true;
    public static final boolean DEFAULT_VALIDATE_LOCATIONS = true;
    public static final boolean DEFAULT_FOREGROUND_SERVICE = false;
    public static final String DEFAULT_NOTIFICATION_TEXT = "Application is running";
    public static final int DEFAULT_RETRY_COUNT_LIMIT_NETWORK = 2;
    public static final int DEFAULT_RETRY_COUNT_LIMIT_GPS = 2;
    public static final int DEFAULT_RETRY_COUNT_LIMIT_FUSE = 2;
    /**
     * This has the same value as DEFAULT_LOCATION_THRESHOLD_DISTANCE, but the two are separate
     * fields, so changing one leaves the other at 0.
     */
    public static final int DEFAULT_THRESHOLD_DISTANCE = 0;
    public static final int DEFAULT_PUNCH_IN_PUNCH_OUT_EVENT = 40;


    /**
     * GPS_PROVIDER, NETWORK_PROVIDER and FUSED are numbered 0 to 2. GPS_ONLY shares the value 1
     * with NETWORK_PROVIDER, so an int of 1 alone cannot tell them apart.
     */
    public static final int GPS_PROVIDER = 0;
    public static final int NETWORK_PROVIDER = 1;
    public static final int FUSED = 2;
    public static final int GPS_ONLY = 1;
    public static final String KEY_LOC_FREQUNCY_INTERVAL = "locFrequencyInterval";
    public static final String KEY_FREQUNCY_INTERVAL = "frequencyInterval";
    /**
     * KEY_LOC_THRESHOLD_DISTANCE and KEY_LOCATION_THRESHOLD_DISTANCE look alike but hold different
     * strings. Data written under one is not found under the other.
     */
    public static final String KEY_LOC_THRESHOLD_DISTANCE = "locThresholdDistance";
    public static final String KEY_LOCATION_THRESHOLD_DISTANCE = "locationDistanceThreshold";
    /**
     * This is evaluated once, when the class is initialised: the File from
     * Environment.getExternalStorageDirectory() becomes its path string and File.separator ("/" on
     * Android) is appended. The field is not final, so that value holds only until some code
     * assigns a new one.
     */
    public static String LOGS_DIR_PATH = Environment.getExternalStorageDirectory() + File.separator;


    // One entry per day (1-7), each tracking from 00:01 to 23:59.
    public static final TrackingSchedule[] DEFAULT_TRACKING_SCHEDULE = new TrackingSchedule[]{
            new TrackingSchedule(1, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_MIN, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_MIN),
            new TrackingSchedule(2, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_MIN, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_MIN),
            new TrackingSchedule(3, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_MIN, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_MIN),
            new TrackingSchedule(4, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_MIN, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_MIN),
            new TrackingSchedule(5, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_MIN, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_MIN),
            new TrackingSchedule(6, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_MIN, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_MIN),
            new TrackingSchedule(7, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_START_MIN, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_HOUR, ApplicationConstants.DEFAULT_TRACKING_SCHEDULE_END_MIN)
    };

    public static final long MIN_TRACKING_FREQUENCY = 60000; // 1 minute
    /**
     * MIN_RETRY_TIME is ten times MIN_TRACKING_FREQUENCY. Both are long constants and feed the two
     * "too low" messages below.
     */
    public static final long MIN_RETRY_TIME = 600000; // 10 min

    /**
     * This is the same text as KEY_URL, so both resolve to one "url" field in any object read with
     * either.
     */
    public static final String KEY_GEOFENCE_URL = "url";
    public static final String KEY_GEOFENCE_THRESHOLD_TIME = "thresholdTime";
    public static final String KEY_IS_EXPLICIT_STOP = "is_explicit_stop";
    public static final String KEY_SERVICE_RESTART_TIME = "service_restart_time";
    public static final String KEY_TRACKING_RESTART_TIME_AFTER_LOW_BATTERY = "tracking_restart_time_after_low_battery";
    public static final String KEY_IS_OFFLINE_HIT_REQUIRED = "is_offline_hit_required";
    public static final String KEY_IS_DEVICE_SHUTDOWN = "is_device_shutdown";
    public static final String KEY_JSON_ARRAY = "locationRequest";
    public static final String KEY_JSON_DATA = "geofenceRequest";

    public static final String PARAM_ROW_NUMBER = "rowNumber";
    public static final String PARAM_REQUEST = "request";
    public static final String PARAM_BREQ = "breq";
    public static final String PARAM_RNO = "rno";

    /* push types */
    public static final int PUSH_START_TRACKING = 16;
    public static final int PUSH_STOP_TRACKING = 17;

    /**
     * Each message pairs with an ERROR_* int below, mostly by matching name. A few names differ in
     * form, e.g. this one pairs with ERROR_RESPONSE_CODES_REQUIRED (2),
     * ERROR_MESSAGE_LOCATION_TRACK_TYPE with ERROR_INVALID_LOCATION_TRACK_TYPE (48), and
     * ERROR_MESSAGE_START_TRACKING with ERROR_CODE_START_TRACKING (41).
     */
    public static final String ERROR_MESSAGE_RTP_RESPONSE_CODES_REQUIRED = "responseCodesAction missing.";
    public static final String ERROR_MESSAGE_URL_REQUIRED = "url missing.";
    public static final String ERROR_MESSAGE_TRACKING_FREQUENCY_REQUIRED = "trackingFrequency missing.";
    public static final String ERROR_MESSAGE_TRACKING_FREQUENCY_FOR_LOW_BATTERY_LESS_THAN_TRACKING_FREQUENCY = "trackingFrequencyForLowBattery can't be less than trackingFrequency.";
    public static final String ERROR_MESSAGE_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY = "trackingFrequencyForLowBattery missing.";
    public static final String ERROR_MESSAGE_NOTIFICATION_TITLE_REQUIRED = "notificationTitle missing.";
    public static final String ERROR_MESSAGE_INVALID_COMPUTE_REFERENCE_LOCATIONS_VALUE = "Invalid computeReferenceLocations value.";
    public static final String ERROR_MESSAGE_INVALID_ANALYSE_LOCATIONS_VALUE = "Invalid analyseLocations value.";
    public static final String ERROR_MESSAGE_INVALID_VALIDATE_LOCATIONS_VALUE = "Invalid validateLocations value.";
    public static final String ERROR_MESSAGE_INVALID_DAY_VALUE = "Invalid day value. It must be between 1-7 inclusive.";
    public static final String ERROR_MESSAGE_INVALID_TRACKING_SCHEDULE = "Invalid trackingSchedule.";
    /**
     * The default window, 00:01 to 23:59, built from the DEFAULT_TRACKING_SCHEDULE_* hour and
     * minute fields, satisfies this start-before-end rule.
     */
    public static final String ERROR_MESSAGE_INVALID_START_TIME_VALUE = "Invalid startTime value. It must be in 24 hour format & must be less than endTime value.";
    public static final String ERROR_MESSAGE_INVALID_END_TIME_VALUE = "Invalid endTime value. It must be in 24 hour format & must be greater than startTime value.";
    public static final String ERROR_MESSAGE_START_TIME_REQUIRED = "startTime missing in trackingSchedule.";
    public static final String ERROR_MESSAGE_END_TIME_REQUIRED = "endTime missing in trackingSchedule.";
    public static final String ERROR_MESSAGE_DAY_REQUIRED = "day missing in trackingSchedule.";
    public static final String ERROR_MESSAGE_INVALID_RETRY_TIME = "Invalid syncRetryTime.";
    /**
     * MIN_RETRY_TIME and MIN_TRACKING_FREQUENCY are compile-time constants, so the concatenation
     * is folded when compiled. The texts end in "less than 600000." and "less than 60000.", bare
     * millisecond values with no unit.
     */
    public static final String ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT = "syncRetryTime frequency is too low. It should not be less than " + ApplicationConstants.MIN_RETRY_TIME + ".";
    public static final String ERROR_MESSAGE_TRACKING_FREQUENCY_TOO_FREQUENT = "trackingFrequency is too low. It should not be less than " + ApplicationConstants.MIN_TRACKING_FREQUENCY + ".";
    public static final String ERROR_MESSAGE_INVALID_AUTO_SYNC_VALUE = "Invalid autoSync value.";
    /**
     * The numbers written into this text match SYNC_ORDER_ASCENDING (1) and SYNC_ORDER_DESCENDING
     * (2) below. Renumbering those fields would not change the text, and the same holds for the
     * next message and the TRACKING_RULE_* values 1 to 3.
     */
    public static final String ERROR_MESSAGE_INVALID_SYNC_ORDER_VALUE = "Invalid syncOrder value. It should either be 1 for ascending or 2 for descending.";
    public static final String ERROR_MESSAGE_INVALID_TRACKING_RULE_VALUE = "Invalid trackingRule value. It should either be 1 for time based tracking or 2 for event based tracking or 3 for time based & event based both.";
    public static final String ERROR_MESSAGE_CODE_REQUIRED = "code missing in responseCodesAction.";
    public static final String ERROR_MESSAGE_DELETE_REQUIRED = "delete missing in responseCodesAction.";
    public static final String ERROR_MESSAGE_INVALID_DELETE_VALUE = "Invalid delete value.";
    public static final String ERROR_MESSAGE_INVALID_CODE = "Invalid code value.";
    public static final String ERROR_MESSAGE_INVALID_RESPONSE_CODES = "Invalid responseCodesAction.";
    public static final String ERROR_MESSAGE_INVALID_URL = "Invalid url.";
    public static final String ERROR_MESSAGE_INVALID_TRACKING_FREQUENCY = "Invalid trackingFrequency.";
    public static final String ERROR_MESSAGE_INVALID_HEADERS = "Invalid headers.";
    public static final String ERROR_MESSAGE_INVALID_EXTRAS = "Invalid extras.";
    public static final String ERROR_MESSAGE_TRIGGER_SYNC_FAILED = "Some internal error occurred while starting location syncing.";
    public static final String ERROR_MESSAGE_INVALID_JSON = "Invalid JSON.";
    public static final String ERROR_MESSAGE_INTERNET_UNAVAILABLE = "Internet is not available.";
    public static final String ERROR_MESSAGE_SAVING_CONFIGURATION = "Some internal error occurred while configuring.";
    public static final String ERROR_MESSAGE_SOME_INTERNAL_ERROR = "Some internal error occurred. Please try again.";
    /**
     * This message and the stop message end in a space, so any text appended to them stays
     * separated.
     */
    public static final String ERROR_MESSAGE_START_TRACKING = "Some internal error occurred while starting location tracking. ";
    public static final String ERROR_MESSAGE_STOP_TRACKING = "Some internal error occurred while stopping location tracking. ";
    public static final String ERROR_MESSAGE_LOCATION_NOT_FOUND = "Sorry, unable to find location.";
    public static final String ERROR_MESSAGE_LOCATION_PERMISSION_NOT_GRANTED = "Location permission not granted. Please provide location permission and try again.";
    public static final String ERROR_MESSAGE_INVALID_FOREGROUND_SERVICE_VALUE = "Invalid foregroundService value.";
    public static final String ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING = "Invalid batteryLevelToStopLocationTracking.";
    public static final String ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY = "Invalid batteryLevelToIncreaseTrackingFrequency.";
    public static final String ERROR_MESSAGE_INVALID_MAX_BATCH_SIZE = "Invalid maxBatchSize.";
    /**
     * MAX_BATCH_SIZE_LIMIT is folded in at compile time, giving "maxBatchSize value exceeds limit
     * of 100.". The two battery messages below do the same with 30 and 50.
     */
    public static final String ERROR_MESSAGE_MAX_BATCH_SIZE_LIMIT_EXCEEDS = "maxBatchSize value exceeds limit of " + MAX_BATCH_SIZE_LIMIT + ".";
    public static final String ERROR_MESSAGE_MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT_EXCEEDS = "batteryLevelToStopLocationTracking value exceeds limit of " + MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT + ".";
    public static final String ERROR_MESSAGE_MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT_EXCEEDS = "batteryLevelToIncreaseTrackingFrequency value exceeds limit of " + MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT + ".";
    public static final String ERROR_MESSAGE_LOCATION_TRACK_TYPE = "Invalid locationTrackType.";

    /**
     * The ERROR_* ints from here down to ERROR_INVALID_AUTHORIZATION use each number from 1 to 51
     * exactly once, but not in declaration order. 17 sits before 14, 45 after 46, 33 at the end,
     * and 48 to 51 after the tracking schedule fields. The next unused number is 52.
     */
    public static final int ERROR_URL_REQUIRED = 1;
    public static final int ERROR_RESPONSE_CODES_REQUIRED = 2;
    public static final int ERROR_CODE_REQUIRED = 3;
    public static final int ERROR_DELETE_REQUIRED = 4;
    public static final int ERROR_DAY_REQUIRED = 5;
    public static final int ERROR_START_TIME_REQUIRED = 6;
    public static final int ERROR_END_TIME_REQUIRED = 7;
    public static final int ERROR_TRACKING_FREQUENCY_REQUIRED = 8;
    public static final int ERROR_INVALID_URL = 9;
    public static final int ERROR_INVALID_RETRY_TIME = 10;
    public static final int ERROR_INVALID_TRACKING_FREQUENCY = 11;
    public static final int ERROR_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY = 12;
    public static final int ERROR_INVALID_AUTO_SYNC_VALUE = 13;
    public static final int ERROR_INVALID_ANALYSE_LOCATIONS_VALUE = 17;
    public static final int ERROR_INVALID_SYNC_ORDER_VALUE = 14;
    public static final int ERROR_INVALID_TRACKING_RULE_VALUE = 15;
    public static final int ERROR_INVALID_VALIDATE_LOCATIONS_VALUE = 16;
    public static final int ERROR_INVALID_COMPUTE_REFERENCE_LOCATIONS_VALUE = 18;
    public static final int ERROR_INVALID_TRACKING_SCHEDULE = 19;
    public static final int ERROR_INVALID_DAY_VALUE = 20;
    public static final int ERROR_INVALID_START_TIME_VALUE = 21;
    public static final int ERROR_INVALID_END_TIME_VALUE = 22;
    public static final int ERROR_TRACKING_FREQUENCY_FOR_LOW_BATTERY_LESS_THAN_TRACKING_FREQUENCY = 23;
    public static final int ERROR_INVALID_MAX_BATCH_SIZE = 24;
    public static final int ERROR_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING = 25;
    public static final int ERROR_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY = 26;
    public static final int ERROR_INVALID_RESPONSE_CODES = 27;
    public static final int ERROR_INVALID_CODE = 28;
    public static final int ERROR_INVALID_DELETE_VALUE = 29;
    public static final int ERROR_INVALID_EXTRAS = 30;
    public static final int ERROR_RETRY_TIME_TOO_FREQUENT = 31;
    public static final int ERROR_TRACKING_FREQUENCY_TOO_FREQUENT = 32;
    public static final int ERROR_MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT_EXCEEDS = 34;
    public static final int ERROR_MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT_EXCEEDS = 35;
    public static final int ERROR_INVALID_JSON = 36;
    public static final int ERROR_SAVING_CONFIGURATION = 37;
    public static final int ERROR_TRIGGER_SYNC_FAILED = 38;
    public static final int ERROR_INTERNET_UNAVAILABLE = 39;
    public static final int ERROR_LOCATION_NOT_FOUND = 40;
    public static final int ERROR_CODE_START_TRACKING = 41;
    public static final int ERROR_CODE_STOP_TRACKING = 42;
    public static final int ERROR_INVALID_HEADERS = 43;
    public static final int ERROR_LOCATION_PERMISSION_NOT_GRANTED = 44;
    public static final int ERROR_INVALID_FOREGROUND_SERVICE_VALUE = 46;
    public static final int ERROR_SOME_INTERNAL_ERROR = 45;
    public static final int ERROR_NOTIFICATION_TITLE_REQUIRED = 47;
    public static final int ERROR_MAX_BATCH_SIZE_LIMIT_EXCEEDS = 33;

    public static final int SYNC_ORDER_ASCENDING = 1;
    public static final int SYNC_ORDER_DESCENDING = 2;
    /**
     * This references SYNC_ORDER_DESCENDING instead of repeating 2, so it follows any change to
     * that field.
     */
    public static final int DEFAULT_SYNC_ORDER = SYNC_ORDER_DESCENDING;

    public static final int TRACKING_RULE_TIME = 1;
    public static final int TRACKING_RULE_EVENT = 2;
    public static final int TRACKING_RULE_TIME_AND_EVENT = 3;

    /**
     * DEFAULT_TRACKING_SCHEDULE reads these four fields before their declarations, through
     * qualified names. They are compile-time constants, so the values 0, 1, 23 and 59 are inlined.
     * If one became non-constant (for example, computed at runtime), the array would capture its
     * default 0 during class initialisation.
     */
    public static final int DEFAULT_TRACKING_SCHEDULE_START_HOUR = 0;
    public static final int DEFAULT_TRACKING_SCHEDULE_START_MIN = 1;

    public static final int DEFAULT_TRACKING_SCHEDULE_END_HOUR = 23;
    public static final int DEFAULT_TRACKING_SCHEDULE_END_MIN = 59;

    public static final int ERROR_INVALID_GEOFENCE_SETTING = 50;
    public static final int ERROR_GEOFENCE_LIST_REQUIRED = 49;
    public static final int ERROR_INVALID_LOCATION_TRACK_TYPE = 48;
    public static final int ERROR_INVALID_AUTHORIZATION = 51;
    public static final String ERROR_MESSAGE_INVALID_AUTHORIZATION = "Invalid authorization";
    public static final String ERROR_MESSAGE_GEOFENCE_LIST_REQUIRED = "geofenceList missing.";
    public static final String ERROR_MESSAGE_INVALID_GEOFENCE_SETTING = "Invalid geofence.";


    /**
     * Each constant carries a fixed number in value: TRANSITION is 1 and DWELL 2, one more than
     * their ordinal() values of 0 and 1. Reading value rather than ordinal() keeps the numbers
     * unchanged if the constants are reordered.
     */
    public enum AlertEventType {
        TRANSITION(1),
        DWELL(2);
        public int value;

        AlertEventType(int value) {
            this.value = value;
        }
    }


    /**
     * IN, OUT and BOTH map to 1, 2 and 3, matching ALERT_TYPE_IN, ALERT_TYPE_OUT and
     * ALERT_TYPE_BOTH. The enum has no lookup from a number back to a constant, so turning a
     * stored int into an AlertType means scanning values() for a matching value.
     */
    public enum AlertType {
        IN(1),
        OUT(2),
        BOTH(3);

        /**
         * The field is public and not final, so any code can change the number a constant reports
         * for the rest of the process. Each enum constant is a single shared instance, so every
         * reader sees that change.
         */
        public int value;

        AlertType(int value) {
            this.value = value;
        }

    }

}
