/*
 * Runs periodic location tracking as an Android service. Each start command takes a partial wake
 * lock and builds the tracking rules. It then posts a runnable that first fires after a delay
 * worked out from the last stored fix, asks a LocationFetcher for a fix, and reposts itself at an
 * interval chosen by battery level. A fix that arrives is stamped with battery state and saved
 * only when no stored location lies in the time window around it. A handler stops the service 30
 * minutes after creation, and alarms set through TrackingUtils check on it or restart it. On
 * destroy the code turns the stop reason into an offline mode code, which decides whether a
 * restart alarm is scheduled.
 */
package com.syrelio.cordova_plugin_geolocation.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_analysis.AnalyseLocations;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_analysis.LocationAnalysisListener;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching.LocationFetcher;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.cordova_plugin_geolocation.utils.TimeUtil;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class TrackingService extends Service {
    private static final String POWER_MANAGER_TAG = "LG_TRACKING";
    private static final int TRACKING_SERVICE_FOREGROUND_NOTIFICATION_ID = 3;
    /**
     * 1,800,000 ms, that is 30 minutes. It is the delay for the handler that stops the service and
     * also the base of the running-check alarms set in onCreate and onStartCommand.
     */
    public static final long SERVICE_RESTART_SCHEDULE = 1000 * 60 * 30;
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * All values are milliseconds. The two battery-case intervals hold constant defaults until
     * init reads them from shared preferences. locationRequestInterval is the delay
     * setRecurringAlarm uses for the next run of locationRunnable.
     */
    private long locationRequestInterval, normalBatLevelCaseSyncTime = ApplicationConstants.DEFAULT_TRACKING_FREQUENCY, lowBatLevelCaseSyncTime = ApplicationConstants.DEFAULT_TRACKING_FREQUENCY_FOR_LOW_BATTERY;
    /**
     * Timeout handed to each LocationFetcher, 60,000 ms. Doubled to 120,000 ms, it is also the
     * slack added to the running-check alarms in onStartCommand and onTaskRemoved.
     */
    private long LOCATION_TIME_OUT = 1000 * 60;
    private PowerManager powerManager;
    private PowerManager.WakeLock powerManagerLock;
    /**
     * This field is static; computeFirstSyncDelay sets it back to 5 s and recomputes it on each
     * start, so a delay computed for one service instance is not reused by a later one.
     */
    private static long FIRST_SYNC_DELAY = 5 * 1000;
    /**
     * Built in a field initializer, so it is bound to the thread that constructs the service;
     * locationRunnable, serviceRestartRunnable and the location callbacks therefore share the
     * fields below without locking.
     */
    private Handler locationHandler = new Handler();
    private TrackingRules trackingRules;
    private Handler serviceRestartHandler = new Handler();
    /**
     * An empty string means no stop reason has been recorded yet. The runnable or
     * performLocationRequest may set it to "F", "L", "S" or "ES". onDestroy classifies the stop
     * itself only while it is still empty, and onStartCommand clears it on every start.
     */
    private String offlineMode = "";
    /**
     * -1 means the level or charging status could not be read. performLocationRequest then falls
     * back to the normal interval, and the -1 is stored on saved fixes as-is.
     */
    private int batteryLevel = -1, batteryChargingStatus = -1;
    private SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this);
    /**
     * Both values are overwritten in onDestroy. rescheduleTime is a delay that is added to the
     * current time, not an absolute time.
     */
    private boolean rescheduleRequired = true;
    private long rescheduleTime = 1000 * 60 * 2;
    /**
     * Cleared only when locationRunnable finds the tracking rules unsatisfied; onDestroy then
     * schedules no restart alarm, whatever the offline mode.
     */
    private boolean isContinueTracking = true;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(TrackingService.class, Level.INFO, "Location Tracking service created");
        // On Android O and later a foreground notification needs a channel, so that path is
        // separate from the older builder path.
        boolean foregroundService = settingsSharedPreferences.getBoolean("foregroundService", ApplicationConstants.DEFAULT_FOREGROUND_SERVICE);
        if (foregroundService) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService();
            } else {
                initializeAsForegroundService();
            }
        }
        // The battery service is started once per service creation and stopped again in onDestroy.
        startBatteryService();
        // The stop handler and the first running-check alarm both target 30 minutes after
        // creation. onStartCommand then registers the check alarm again, two minutes later than
        // the stop.
        registerServiceRestartHandler();
        registerServiceRestartAlarm(System.currentTimeMillis() + (SERVICE_RESTART_SCHEDULE));
    }

    /**
     * Pre-O path. It builds a notification titled with the stored notificationTitle that opens the
     * app's launch activity, and runs the service in the foreground under notification ID 3.
     */
    private void initializeAsForegroundService() {
        String appName = settingsSharedPreferences.getString("notificationTitle", "");
        PackageManager pm = getPackageManager();
        Intent notificationIntent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Notification notification = new Notification.Builder(this)
                .setContentTitle(appName)
                .setContentText("Application is running")
                .setContentIntent(pendingIntent).build();
        startForeground(TRACKING_SERVICE_FOREGROUND_NOTIFICATION_ID, notification);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundService() {
        String appName = settingsSharedPreferences.getString("notificationTitle", "");
        PackageManager pm = getPackageManager();
        Intent notificationIntent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        String NOTIFICATION_CHANNEL_ID = "com.syrelio.teampilot";
        String channelName = "Tracking Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;

        manager.createNotificationChannel(chan);

        Notification.Builder notificationBuilder =
                new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle(appName)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent).setAutoCancel(true)
                .build();
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(TrackingService.class, Level.DEBUG, "Tracking service onStartCommand called");
        acquireWakeLock();
        // Clearing the stop reason lets onDestroy classify afresh any stop that follows this
        // start.
        offlineMode = "";
        init();
        // For example, now + 1,800,000 + 2 × 60,000 = now + 1,920,000 ms, that is 32 minutes. This
        // is two minutes after serviceRestartRunnable stops the service.
        registerServiceRestartAlarm(System.currentTimeMillis() + (SERVICE_RESTART_SCHEDULE + LOCATION_TIME_OUT * 2));
        ApplicationUtils.addDiagnostics(TrackingService.this, false);
        return START_STICKY;
    }

    /**
     * Method to acquire the partial wakelock
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        appLogging.log(TrackingService.class, Level.DEBUG, "Acquiring wake lock for tracking service");
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock object is created once per service, so a later start command reuses it and
        // releaseWakeLock releases the one lock that was acquired.
        if (powerManagerLock == null) {
            powerManagerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_MANAGER_TAG);
        }
        if (!powerManagerLock.isHeld()) {
            powerManagerLock.acquire();
        }
        // Only logged. Whether the app is exempt from battery optimizations does not change how
        // tracking runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            appLogging.log(TrackingService.class, Level.INFO, "Is battery optimizations setting done?- " + isIgnoringBatteryOptimizations);
        }
    }

    /**
     * Method to release the partial wakelock
     */
    private void releaseWakeLock() {
        appLogging.log(TrackingService.class, Level.DEBUG, "Releasing wake lock for tracking service");
        // Failures are logged and swallowed, so onDestroy still reaches super.onDestroy.
        try {
            if (powerManagerLock != null)
                if (powerManagerLock.isHeld())
                    powerManagerLock.release();
        } catch (Exception e) {
            appLogging.log(TrackingService.class, e);
        }
    }

    /**
     * Method to start the battery service
     */
    private void startBatteryService() {
        Intent intent = new Intent(this, BatteryService.class);
        startService(intent);
    }

    /**
     * Method to stop the battery service
     */
    private void stopBatteryService() {
        Intent intent = new Intent(this, BatteryService.class);
        stopService(intent);
    }

    /**
     * Method to initialize and to do the required steps
     */
    private void init() {
        appLogging.log(TrackingService.class, Level.DEBUG, "Tracking service init called");
        // Construction errors are only logged. On a first start the field then stays null and the
        // service stops below. On a later start an older rules object stays in use.
        try {
            trackingRules = new TrackingRules(this);
        } catch (NullPointerException npe) {
            appLogging.log(TrackingService.class, Level.DEBUG, "NullPointerException while creating tracking rule instance.");
            appLogging.log(TrackingService.class, npe);
        } catch (Exception e) {
            appLogging.log(TrackingService.class, Level.DEBUG, "Exception while creating tracking rule instance.");
            appLogging.log(TrackingService.class, e);
        }
        // The frequencies are re-read on each start, so changed preferences take effect from the
        // next start command.
        normalBatLevelCaseSyncTime = settingsSharedPreferences.getLong("trackingFrequency", ApplicationConstants.DEFAULT_TRACKING_FREQUENCY);
        lowBatLevelCaseSyncTime = settingsSharedPreferences.getLong("trackingFrequencyForLowBattery", ApplicationConstants.DEFAULT_TRACKING_FREQUENCY_FOR_LOW_BATTERY);
        if (trackingRules != null) {
            scheduleFirstLocationSync();
        } else {
            appLogging.log(TrackingService.class, Level.INFO, "Stopping service as tracking rules is null");
            stopService();
        }
    }

    /**
     * Schedule location find after a certain interval
     */
    private void scheduleFirstLocationSync() {
        // The order matters. The battery level is read first, the delay is computed next, and the
        // interval is derived from that delay last. For example, a 5,000 ms delay with a 600,000
        // ms normal interval runs the first request at 5 s and the next one 605 s after that.
        computeBatteryLevel();
        computeFirstSyncDelay();
        initializeLocationRequestParams();
        appLogging.log(TrackingService.class, Level.INFO, "First sync scheduled with interval - " + FIRST_SYNC_DELAY);
        locationHandler.postDelayed(locationRunnable, FIRST_SYNC_DELAY);
    }

    /**
     * Perform Location Request at intervals
     */
    private void performLocationRequest() {
        // The next run is posted first, using the interval chosen in the previous cycle, so it is
        // queued even if this method stops the service or returns early. The interval computed at
        // the end of this call applies from the following cycle.
        setRecurringAlarm();
        appLogging.log(TrackingService.class, Level.INFO, "performing location request");
        appLogging.log(TrackingService.class, Level.INFO, "=============================THIS IS AT REGULAR INTERVALS================================" +
                locationRequestInterval + " lB - " + lowBatLevelCaseSyncTime);
        // Only logs provider or location-mode state and does not affect the request.
        checkLocationSourcesStatus();
        if (ApplicationUtils.isLocationPermissionGranted(this)) {
            LocationListener locationListener = new LocationListener();
            // A new listener and fetcher are made per cycle. The listener keeps the fetcher only
            // so it can remove the fetcher's callback when the first result arrives.
            LocationFetcher locationFetcher = new LocationFetcher(null, locationListener,
                    LOCATION_TIME_OUT, getApplicationContext(), null,
                    null, false);
            locationFetcher.canRequestOldLocationComponent(true);
            locationListener.setLocationFetcher(locationFetcher);
            // Setting number of tries while requesting location update
            if (settingsSharedPreferences == null) {
                settingsSharedPreferences = new SettingsSharedPreferences(this);
            }
            // Retry limits per provider come from preferences, with constant defaults.
            locationFetcher.setRetryCountLimitGps(settingsSharedPreferences.getInt("gpsRetryCount", ApplicationConstants.DEFAULT_RETRY_COUNT_LIMIT_GPS));
            locationFetcher.setRetryCountLimitNetwork(settingsSharedPreferences.getInt("networkRetryCount", ApplicationConstants.DEFAULT_RETRY_COUNT_LIMIT_NETWORK));
            locationFetcher.setRetryCountLimitFused(settingsSharedPreferences.getInt("fusedRetryCount", ApplicationConstants.DEFAULT_RETRY_COUNT_LIMIT_FUSE));
            locationFetcher.performLocationRequest(false);
            appLogging.log(TrackingService.class, Level.INFO, "Requesting location by all providers with timeout -  " + LOCATION_TIME_OUT);

            // The battery is read again after the request has been issued, so a low-battery stop
            // happens while a fix may still be pending. The run already posted above is removed by
            // removeHandlers in onDestroy.
            computeBatteryLevel();
            if (batteryLevel != -1) {
                // Only reached through locationRunnable after init has confirmed trackingRules is
                // non-null.
                if (!trackingRules.isBatteryStatusValid()) {
                    offlineMode = "L";
                    appLogging.log(TrackingService.class, Level.INFO, "Low battery offline mode - stopping service");
                    stopService();
                    return;
                }
                //To change tracking interval if battery status is low
                if (trackingRules.canSetLowBatteryTrackingInterval(batteryLevel)) {
                    locationRequestInterval = lowBatLevelCaseSyncTime;
                } else {
                    locationRequestInterval = normalBatLevelCaseSyncTime;
                }
            } else {
                locationRequestInterval = normalBatLevelCaseSyncTime;
            }
            appLogging.log(TrackingService.class, Level.INFO, "Registering for next cycle of LocationFinding Interval at - " + locationRequestInterval);
        } else {
            appLogging.log(TrackingService.class, Level.INFO, "Location permission not granted");
            // offlineMode stays empty, so onDestroy works out the stop reason and may schedule a
            // restart.
            stopService();
        }
    }

    private void checkLocationSourcesStatus() {
        appLogging.log(TrackingService.class, Level.INFO, "OS Version - " + Build.VERSION.SDK_INT);
        // Below API 19 the GPS and network provider flags are logged; from API 19 the location
        // mode is logged instead. Read failures are logged and ignored.
        if (Build.VERSION.SDK_INT < 19) {
            boolean isGpsProviderEnabled = ApplicationUtils.isGpsProviderEnabled(this);
            boolean isNetworkProviderEnabled = ApplicationUtils.isNetworkProviderEnabled(this);
            appLogging.log(TrackingService.class, Level.INFO, "gps provider enabled - " + isGpsProviderEnabled + " :: " +
                    "network provider enabled - " + isNetworkProviderEnabled);
        } else {
            try {
                int locationMode = ApplicationUtils.getLocationMode(this);
                appLogging.log(TrackingService.class, Level.INFO, "LocationMode - " + locationMode);
            } catch (Settings.SettingNotFoundException e) {
                appLogging.log(TrackingService.class, Level.INFO, "Setting not found exception.");
                appLogging.log(TrackingService.class, e);
            } catch (NullPointerException n) {
                appLogging.log(TrackingService.class, Level.INFO, "Null pointer exception while checking for location mode");
                appLogging.log(TrackingService.class, n);
            }
        }
    }

    /**
     * Schedule location find after a certain interval
     */
    private void setRecurringAlarm() {
        appLogging.log(TrackingService.class, Level.INFO, "Recurring alarm scheduled with interval - " + locationRequestInterval);
        // Removing pending posts first leaves at most one run of locationRunnable queued by this
        // method.
        if (locationHandler != null) {
            locationHandler.removeCallbacks(locationRunnable);
        } else {
            locationHandler = new Handler();
        }
        locationHandler.postDelayed(locationRunnable, locationRequestInterval);
    }

    private void computeBatteryLevel() {
        // The level comes from the tracking rules when present, otherwise from the stored
        // battery_level preference. The charging status always comes from preferences. On an
        // exception the previous values, -1 at first, are kept.
        try {
            if (trackingRules != null) {
                batteryLevel = trackingRules.getBatteryLevel();
            } else {
                batteryLevel = settingsSharedPreferences.getInt("battery_level", -1);
            }
            batteryChargingStatus = settingsSharedPreferences.getInt("battery_charging_status", -1);
        } catch (Exception e) {
            appLogging.log(TrackingService.class, Level.INFO, "Exception while computing battery state.");
            appLogging.log(TrackingService.class, e);
        }
        appLogging.log(TrackingService.class, Level.INFO, ">>>>>> battery level - " + batteryLevel + "%:: battery charging status - " + batteryChargingStatus);
    }

    /**
     * method to register handler to stop the service after 30 minutes
     */
    private void registerServiceRestartHandler() {
        appLogging.log(TrackingService.class, Level.INFO, "Registering tracking service to stop after mins. - " + SERVICE_RESTART_SCHEDULE);
        // The runnable only calls stopSelf with offlineMode still empty, so onDestroy classifies
        // the stop and normally schedules a restart. This makes the service restart about every 30
        // minutes.
        serviceRestartHandler.postDelayed(serviceRestartRunnable, SERVICE_RESTART_SCHEDULE);
    }

    private void initializeLocationRequestParams() {
        // Adds the first delay to the normal interval, so the second request is spaced a full
        // interval after the first one. The low-battery interval is not considered here.
        locationRequestInterval = FIRST_SYNC_DELAY + normalBatLevelCaseSyncTime;
    }

    /**
     * set first sync delay accoriding to last location time in app
     */
    private void computeFirstSyncDelay() {
        // Starts from the default each time, so a delay computed for an earlier start is not reused.
        FIRST_SYNC_DELAY = 5 * 1000;
        // If the database holds no location, the default 5,000 ms delay is kept.
        LocationDatabaseOperation locationDatabaseOperation = LocationDatabaseOperation.getInstance();
        GeoLocation lastGeoLocation = locationDatabaseOperation.getLastLocation(this);
        if (lastGeoLocation != null) {
            long lastLocationTime = lastGeoLocation.getTime();
            long now = System.currentTimeMillis();
            appLogging.log(TrackingService.class, Level.INFO, "First sync delay parameters : last location time - " +
                    ApplicationUtils.getDateInUnderstandableFormat(lastLocationTime) + " :: now - " +
                    ApplicationUtils.getDateInUnderstandableFormat(now));
            long syncInterval = normalBatLevelCaseSyncTime;
            // This local level shadows the field. The low interval is chosen when the level is at
            // or below the rules' medium threshold. For example, a level of 30 against a threshold
            // of 40 uses lowBatLevelCaseSyncTime. trackingRules is non-null here because init
            // checks it first.
            int batteryLevel = trackingRules.getBatteryLevel();
            if (batteryLevel != -1 && (batteryLevel <= trackingRules.getMediumBatteryLevelToChangeTrackingInterval())) {
                syncInterval = lowBatLevelCaseSyncTime;
            }
            appLogging.log(TrackingService.class, Level.INFO, "Sync interval while computing first sync delay - " + syncInterval);
            // Math.abs keeps the elapsed time positive if the stored fix time is ahead of the
            // clock. For example, a fix 4 min old with a 10 min interval gives a delay of 600,000
            // - 240,000 = 360,000 ms. If the elapsed time is at least the interval, the default
            // delay stays in place.
            final long timeElapsedLastLocation = Math.abs(now - lastLocationTime);
            if (timeElapsedLastLocation < syncInterval) {
                FIRST_SYNC_DELAY = Math.abs(timeElapsedLastLocation - syncInterval);
            }
        }
    }

    /**
     * Runnable to perform the location request, or to stop tracking when the tracking rules are not satisfied
     */
    private Runnable locationRunnable = new Runnable() {
        // Runs on locationHandler, first from scheduleFirstLocationSync and afterwards from
        // setRecurringAlarm.
        public void run() {
            appLogging.log(TrackingService.class, Level.DEBUG, "location Runnable called");
            try {
                if (trackingRules.continueTracking()) {
                    performLocationRequest();
                } else {
                    // The stop reason is refined in order. "F" is the default, "L" replaces it
                    // when the battery status is invalid, and for tracking rule 1 "S" or "ES"
                    // replaces either.
                    offlineMode = "F";
                    batteryLevel = trackingRules.getBatteryLevel();
                    if (batteryLevel != -1) {
                        if (!trackingRules.isBatteryStatusValid()) {
                            // check for low battery status
                            offlineMode = "L";
                            appLogging.log(TrackingService.class, Level.DEBUG, "TrackingRules Low battery offline mode");
                        }
                    }
                    final int trackingRule = trackingRules.getTrackingRule();
                    if (trackingRule == 1) {
                        if (trackingRules.isNowOfficeEndTime()
                                || !trackingRules.checkForOfficeTimings()
                                || trackingRules.isNonWorkingDay()) {
                            offlineMode = "S";
                            appLogging.log(TrackingService.class, Level.INFO, "Scheduled stop offline mode - " + offlineMode + " for tracking rule - " + trackingRule);
                        } else if (trackingRules.isExplicitStop()) {
                            offlineMode = "ES";
                            appLogging.log(TrackingService.class, Level.INFO, "Explicit Scheduled stop offline mode - " + offlineMode + " for tracking rule - " + trackingRule);
                        }
                    }
                    appLogging.log(TrackingService.class, Level.INFO, "Not continuing tracking due to Tracking rules not satified");
                    // Because offlineMode is already set, onDestroy skips its own classification,
                    // including trackingRules.scheduleAlarms. With this flag cleared it also
                    // schedules no restart alarm.
                    isContinueTracking = false;
                    stopService();
                }
            } catch (Exception ex) {
                appLogging.log(TrackingService.class, ex);
                // if any exception occurs perform location request as usual
                performLocationRequest();
            }
        }
    };

    /**
     * Posted once from onCreate, 30 minutes after creation, and removed in onDestroy.
     */
    private Runnable serviceRestartRunnable = new Runnable() {
        public void run() {
            appLogging.log(TrackingService.class, Level.INFO, "Restarting tracking service");
            stopService();
        }
    };

    /**
     * Method to restart the service via alarm manager at the given time
     */
    private void rescheduleService(long rescheduleTime) {
        appLogging.log(TrackingService.class, Level.INFO, "Rescheduling tracking service - " + rescheduleRequired + " rescheduleTime - " +
                ApplicationUtils.getDateInUnderstandableFormat(rescheduleTime));
        TrackingUtils.scheduleTrackingStartReceiverAlarm(this, rescheduleTime);
        registerServiceRestartAlarm(rescheduleTime + TrackingRules.SERVICE_RESTART_CHECK_SCHEDULE);
    }

    /**
     * Method to stop service
     */
    private void stopService() {
        // stopSelf ends the service whatever start requests came before; onDestroy is then called
        // by the system, not within this call.
        stopSelf();
    }

    /**
     * restartTime is an absolute wall-clock time in milliseconds, as built by the callers from
     * System.currentTimeMillis.
     */
    private void registerServiceRestartAlarm(long restartTime) {
        appLogging.log(TrackingService.class, Level.INFO, "Dignostic service called from Tracking service - " +
                ApplicationUtils.getDateInUnderstandableFormat(System.currentTimeMillis()));
        appLogging.log(TrackingService.class, Level.INFO, "Registering service restart alarm - " + ApplicationUtils.getDateInUnderstandableFormat(restartTime));
        TrackingUtils.scheduleTrackingServiceRunningCheckReceiverAlarm(this, restartTime);
    }

    private void removeServiceRestartHandler() {
        appLogging.log(TrackingService.class, Level.INFO, "Removing tracking service restart handler");
        if (serviceRestartHandler != null) {
            serviceRestartHandler.removeCallbacks(serviceRestartRunnable);
        }
    }

    private void removeLocationHandler() {
        appLogging.log(TrackingService.class, Level.DEBUG, "Removing location handler");
        if (locationHandler != null) {
            locationHandler.removeCallbacks(locationRunnable);
        }
    }

    /**
     * remove all the handlers created
     */
    private void removeHandlers() {
        // Removing both runnables keeps any location request or restart stop from running after
        // the service is destroyed.
        appLogging.log(TrackingService.class, Level.DEBUG, "Removing handlers");
        removeLocationHandler();
        removeServiceRestartHandler();
    }

    /**
     * One instance per performLocationRequest cycle. It receives the fetcher's result, or null
     * when no provider returned a fix.
     */
    private class LocationListener implements LocationAsServiceListener {

        private LocationFetcher locationFetcher;

        public void setLocationFetcher(LocationFetcher locationFetcher) {
            this.locationFetcher = locationFetcher;
        }

        @Override
        public void serviceLocationUpdate(Location location, String serviceProvider, int providerID) {
            appLogging.log(TrackingService.class, Level.DEBUG, "Location callback received location - " + location);
            // Clearing the reference means only the first callback removes the fetcher's callback.
            if (locationFetcher != null) {
                locationFetcher.removeCurrentCallBack();
                locationFetcher = null;
            }
            // With no fix, diagnostics are recorded and a location analysis is started whose
            // listener only logs, so the service changes nothing in response.
            if (location == null) {
                appLogging.log(TrackingService.class, Level.INFO, "location is not found by any requested providers");
                ApplicationUtils.addDiagnostics(TrackingService.this, true);
                AnalyseLocations analyseLocations = new AnalyseLocations(TrackingService.this, 2, new LocationAnalysis());
                analyseLocations.startAnalysis();
            } else {
                appLogging.log(TrackingService.class, Level.INFO, "refine location found by - " + location);
                ApplicationUtils.printDiagnostics(TrackingService.this, "0", location);
                boolean isMock = ApplicationUtils.isMockLocation(TrackingService.this, location);
                appLogging.log(TrackingService.class, Level.INFO, "is MockLocation - " + isMock);
                // serviceProvider is dereferenced here, so a non-null fix is expected with a
                // non-null provider name. Network fixes are relabelled "d_network" on both the
                // name and the Location.
                if (serviceProvider.equals(LocationManager.NETWORK_PROVIDER)) {
                    serviceProvider = "d_network";
                    location.setProvider("d_network");
                }

                GeoLocation geoLocation = new GeoLocation(serviceProvider);
                geoLocation.set(location);
                geoLocation.setBatteryLevel(batteryLevel);
                geoLocation.setBatteryChargingStatus(batteryChargingStatus);
                // The fix time in milliseconds, as a string, serves as the location ID.
                geoLocation.setLocationId(String.valueOf(geoLocation.getTime()));
                geoLocation.setLocationType(GeoLocation.LOCATION_TYPE_NORMAL);
                geoLocation.setLocationValidity(GeoLocation.LOCATION_DEFAULT);
                // The check window is built by TimeUtil from the fix time and frequencyInterval,
                // which defaults to 600,000 ms. If any stored location falls in the window, the
                // new fix is not saved.
                long locationFrequencyInterval = settingsSharedPreferences.getLong("frequencyInterval", 600000L);
                Cursor cursor = LocationDatabaseOperation.getInstance().selectLocationsValidityChecks(TrackingService.this,
                        TimeUtil.tonearestLowerTenSecond(geoLocation.getTime(), locationFrequencyInterval),
                        TimeUtil.tonearestUpTenSecond(geoLocation.getTime(), locationFrequencyInterval));
                // A null cursor also means nothing is saved. The finally block closes the cursor
                // on both branches.
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0) {
                            appLogging.log(TrackingService.class, Level.DEBUG, "Location count for best location- " + cursor.getCount());
                        } else {
                            appLogging.log(TrackingService.class, Level.INFO, "Saving geoLocation into DB- " + geoLocation);
                            LocationDatabaseOperation locationDatabaseOperation = LocationDatabaseOperation.getInstance();
                            int rowId = locationDatabaseOperation.addLocation(TrackingService.this, geoLocation);
                            appLogging.log(TrackingService.class, Level.DEBUG, "Saved geoLocation rowId - " + rowId);
                            // Runs after each saved fix; startValidationService starts the
                            // validation service only when it is not already running.
                            startValidationService();
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Both callbacks only log, so the analysis result does not affect tracking.
     */
    private class LocationAnalysis implements LocationAnalysisListener {

        @Override
        public void offline(boolean isOffline) {
            appLogging.log(TrackingService.class, Level.INFO, "location analysis callback received - isOffline - " + isOffline);

        }

        @Override
        public void requireRestart(boolean isRestartRequired) {
            appLogging.log(TrackingService.class, Level.DEBUG, "location analysis callback received - requireRestart - " + isRestartRequired);
        }
    }

    /**
     * remove handlers and call necessary methods while destroying service
     */
    @Override
    public void onDestroy() {
        appLogging.log(TrackingService.class, Level.INFO, "Destroying tracking service");
        // The stop is classified here only if nothing set a reason before the stop. The order is:
        // a scheduled stop for rule 1 or 3 outside office time, which also schedules the rules'
        // alarms, then an explicit stop, then an invalid battery, and otherwise "F". Missing rules
        // also give "F".
        if (offlineMode == null || offlineMode.equals("")) {
            if (trackingRules != null) {
                final int trackingRule = trackingRules.getTrackingRule();
                appLogging.log(TrackingService.class, Level.INFO, "TrackingRule while destroying service - " + trackingRule);
                //If tracking rule is schedulable and now is outside the office timings, schedule alarms again and stop service
                if ((trackingRule == 1 || trackingRule == 3)
                        && (trackingRules.isNowOfficeEndTime()
                        || !trackingRules.checkForOfficeTimings()
                        || trackingRules.isNonWorkingDay())) {
                    offlineMode = "S";
                    trackingRules.scheduleAlarms();
                } else if (trackingRules.isExplicitStop()) {
                    offlineMode = "ES";
                } else if (!trackingRules.isBatteryStatusValid()) {
                    offlineMode = "L";
                } else {
                    offlineMode = "F";
                }
            } else {
                offlineMode = "F";
            }
            offlineMode = offlineMode.trim();
        }
        // After a scheduled or explicit stop no restart is set, since the rules decide when
        // tracking resumes.
        if (offlineMode.equals("S") || offlineMode.equals("ES")) {
            rescheduleRequired = false;
        } else if (offlineMode.equals("S") || offlineMode.equals("ES")) {
            rescheduleRequired = true;
        } else {
            // For any other mode the delay starts at 60,000 ms. "F" then takes the force-stop
            // constant, and "L" takes the rules' low-battery restart time, else the stored
            // preference, else a constant.
            rescheduleRequired = true;
            rescheduleTime = 1000 * 60;
            if (offlineMode.equals("F")) {
                // after 60 secs
                rescheduleTime = TrackingRules.SERVICE_RESTART_SCHEDULE_AFTER_FORCE_STOP;
            } else if (offlineMode.equals("L")) {
                // by default after 10 mins
                if (trackingRules != null)
                    rescheduleTime = trackingRules.getTrackingRestartTimeAfterLowBatteryStop();
                else if (settingsSharedPreferences != null)
                    rescheduleTime = settingsSharedPreferences.getLong("tracking_restart_time_after_low_battery", TrackingRules.SERVICE_RESTART_SCHEDULE_AFTER_LOW_BATTERY);
                else
                    rescheduleTime = TrackingRules.SERVICE_RESTART_SCHEDULE_AFTER_LOW_BATTERY;
            }
        }
        // For example, a 60,000 ms delay sets the start alarm at now + 60 s, plus a running check
        // SERVICE_RESTART_CHECK_SCHEDULE after that. A stop made by locationRunnable has cleared
        // isContinueTracking, so no alarm is set in that case.
        if (rescheduleRequired && isContinueTracking) {
            appLogging.log(TrackingService.class, Level.INFO, "Calling rescheduleService with reschedule time as" +
                    ApplicationUtils.getDateInUnderstandableFormat(System.currentTimeMillis() + rescheduleTime));
            rescheduleService(System.currentTimeMillis() + rescheduleTime);
        }
        appLogging.log(TrackingService.class, Level.DEBUG, "Offline mode - " + offlineMode);
        // Cleanup runs after the alarms are set: the queued runnables are removed, the battery
        // service stopped and the wake lock released.
        removeHandlers();
        stopBatteryService();
        releaseWakeLock();
        super.onDestroy();
    }

    private void startValidationService() {
        // The isServiceRunning check keeps repeated saves from sending further start requests to a
        // validation service that is already running.
        if (!ApplicationUtils.isServiceRunning(this, LocationValidationService.class)) {
            Intent intent = new Intent(this, LocationValidationService.class);
            startService(intent);
        }
    }

    @Override
    public void onLowMemory() {
        // Only logged; the service frees nothing on low memory or trim requests.
        appLogging.log(TrackingService.class, Level.DEBUG, "Low Memory.");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        appLogging.log(TrackingService.class, Level.DEBUG, "Trim memory level - " + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ApplicationUtils.printDiagnostics(this, "11", null);
        // When the app's task is removed, a running check is scheduled at now + 120,000 ms, that
        // is two minutes, twice the location timeout.
        long restartTime = System.currentTimeMillis() + (LOCATION_TIME_OUT * 2);
        appLogging.log(TrackingService.class, Level.INFO, "Registering service restart alarm after kill- "
                + ApplicationUtils.getDateInUnderstandableFormat(restartTime));
        TrackingUtils.scheduleTrackingServiceRunningCheckReceiverAlarm(this, restartTime);
        super.onTaskRemoved(rootIntent);
    }
}
