/*
 * Runs one geofence pass each time the service is started. It reads the stored geofences, decodes
 * each row's JSON into a Geofences object, takes the last stored location and, if that fix passes
 * the age and accuracy checks, tests it against each fence. Circular fences (type 1) go through a
 * GeofenceValidator whose listener reports the result, while polygonal fences (type 2) are tested
 * directly with PolyUtil. Both routes end in validateAndSync, which keeps one IN/OUT status row
 * per fence and queues an alert once the same state has lasted past the tracking-rules threshold.
 * onStartCommand takes the wake lock and posts the pass; failure paths and validator callbacks
 * call stopGeofenceService, after which onDestroy cancels the pending pass and releases the lock.
 */
package com.syrelio.cordova_plugin_geolocation.geofence;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.database.geofence.GeofenceDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.geofence.GeofenceStatusDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.geofence.geofence_validator.GeofenceObject;
import com.syrelio.cordova_plugin_geolocation.geofence.geofence_validator.GeofenceValidator;
import com.syrelio.cordova_plugin_geolocation.geofence.geofence_validator.GeofenceValidatorListener;
import com.syrelio.cordova_plugin_geolocation.geofence.model.GeofenceStatus;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.model.Geofence;
import com.syrelio.cordova_plugin_geolocation.model.GeofenceAlert;
import com.syrelio.cordova_plugin_geolocation.network_service.GeofenceAlertRequest;
import com.syrelio.cordova_plugin_geolocation.utils.Alert;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.utils.DateTimeUtility;
import com.syrelio.cordova_plugin_geolocation.utils.SoundAlert;
import com.syrelio.cordova_plugin_geolocation.utils.VibrationAlert;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class GeofenceService extends Service {

    /**
     * Largest accuracy value fetchLocation accepts for the last location. For example, a fix with
     * accuracy 500 passes and a fix with accuracy 600 stops the service.
     */
    public static final float LOCATION_ACCURACY_THRESHOLD = 500;

    private static final String METADATA_UNIFIED = "METADATA_UNIFIED";

    /**
     * Tag given to newWakeLock, so the partial wake lock held by this service can be identified.
     */
    private static final String POWER_MANAGER_TAG = "EVENTS_POWER_MANAGER_TAG";

    /**
     * Foreground notification id used by the pre-API-26 path; startForegroundService passes 1
     * instead.
     */
    private static final int GEOFENCE_SERVICE_FOREGROUND_NOTIFICATION_ID = 5;


    private AppLogging appLogging = null;

    private PowerManager powerManager;
    private PowerManager.WakeLock powerManagerLock;

    /**
     * Created with the no-argument Handler in the constructor, so it posts to the looper of the
     * constructing thread. Android builds services on the main thread, so the geofence pass runs
     * there.
     */
    private Handler geofenceHandler;

    /**
     * Delay in milliseconds for postDelayed, so the pass starts right after onStartCommand
     * returns.
     */
    private static final long HANDLER_DELAY_TIME = 1;

    /**
     * Fences decoded for the current pass. performGeofencing sets it and stopGeofenceService
     * resets it to null.
     */
    private ArrayList<Geofences> geoFencingList;

    /**
     * Static, so it outlives a single service instance. fetchLocation uses the validator left by
     * an earlier pass's addForGeofence, and the field is null until the first circular fence is
     * checked in this process.
     */
    private static GeofenceValidator geofenceValidator;

    /**
     * Working copy of the accuracy limit; init restores it to LOCATION_ACCURACY_THRESHOLD on every
     * start command.
     */
    private double locationAccuracyThreshold = LOCATION_ACCURACY_THRESHOLD;

    private SettingsSharedPreferences settingsSharedPreferences;
    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000), passed to isLeastTimeDifferenceValid
     * with the last fix time and the current time.
     */
    private static final long LOCATION_TIME_DIFFERENCE = 2 * 60 * 1000L;

    /**
     * One shared instance is posted by init, so removeGeofenceHandler can cancel it by reference.
     */
    private Runnable geofenceRunnable = new Runnable() {
        @Override
        public void run() {
            appLogging.log(GeofenceService.class, Level.INFO, "Geofence runnable called");
            performGeofencing();
        }
    };

    /**
     * Sets up logging, the handler and the settings store before onCreate runs, because onCreate
     * already reads the foreground flag.
     */
    public GeofenceService() {
        appLogging = AppLogging.getInstance();
        geofenceHandler = new Handler();
        settingsSharedPreferences = new SettingsSharedPreferences(this);
    }

    /**
     * Returns null, so clients cannot bind; the service only runs through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(GeofenceService.class, Level.INFO, "Geofence service created");
        // Foreground mode is chosen by a stored setting with a library default. On API 26 and
        // later the channel-based path is required; older versions use the plain builder.
        boolean foregroundService = settingsSharedPreferences.getBoolean("foregroundService", ApplicationConstants.DEFAULT_FOREGROUND_SERVICE);

        if (foregroundService) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService();
            } else {
                initializeAsForegroundService();
            }
        }
    }

    /**
     * Each start command takes the wake lock and posts a fresh pass. START_STICKY asks the system
     * to recreate the service after it is killed, and the intent is not read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(GeofenceService.class, Level.INFO, "Geofence service onStartCommand");
        acquireWakeLock();
        init();
        return START_STICKY;
    }

    /**
     * Builds a channel-less notification whose tap opens the app's launch activity. The title
     * comes from the "notificationTitle" setting and is empty when that setting is unset.
     */
    private void initializeAsForegroundService() {

        String appName = settingsSharedPreferences.getString("notificationTitle","");
        PackageManager packageManager = getPackageManager();

        Intent notificationIntent = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0 , notificationIntent, 0);

        Notification notification = new Notification.Builder(this)

                .setContentTitle(appName)
                .setContentText("Application is running")
                .setContentIntent(pendingIntent)
                .build();

        startForeground(GEOFENCE_SERVICE_FOREGROUND_NOTIFICATION_ID, notification);
    }

    /**
     * Creates a silent channel with IMPORTANCE_NONE and private lock-screen visibility, then posts
     * an ongoing notification so the service can run in the foreground. Creating a channel whose
     * id already exists does not add a second channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundService() {

        String appName = settingsSharedPreferences.getString("notificationTitle","");


        PackageManager packageManager = getPackageManager();
        Intent notificationIntent = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        String NOTIFICATION_CHANNEL_ID = "com.syrelio.teampilot";
        String channelName = "Geofence Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(chan);

        Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle(appName)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        startForeground(1, notification);
    }

    /**
     * The partial wake lock keeps the CPU running while the screen is off. It is acquired without
     * a timeout, so it stays held until releaseWakeLock runs from onDestroy.
     */
    private void acquireWakeLock() {
        appLogging.log(GeofenceService.class, Level.INFO, "Acquiring wake lock");
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Reuse the existing lock so a held one is not replaced and left unreleased
        if (powerManagerLock == null) {
            powerManagerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    POWER_MANAGER_TAG);
        }
        if (!powerManagerLock.isHeld())
            powerManagerLock.acquire();
    }

    /**
     * Release errors are logged instead of thrown, so onDestroy still goes on to super.onDestroy.
     */
    private void releaseWakeLock() {
        appLogging.log(GeofenceService.class, Level.INFO, "Releasing wake lock");
        try {
            if (powerManagerLock != null && powerManagerLock.isHeld())
                powerManagerLock.release();
        } catch (Exception ex) {
            appLogging.log(GeofenceService.class, Level.ERROR, ex.getMessage());
        }
    }

    /**
     * This function schedules geofencing on the handler
     */
    private void init() {
        appLogging.log(GeofenceService.class, Level.INFO, "Geofence service init");
        // A second start command before the first pass runs queues the runnable again, so two
        // passes can run back to back.
        locationAccuracyThreshold = LOCATION_ACCURACY_THRESHOLD;
        geofenceHandler.postDelayed(geofenceRunnable, HANDLER_DELAY_TIME);
    }

    /**
     * This function performs geofencing activity
     */
    private void performGeofencing() {

        appLogging.log(GeofenceService.class, Level.INFO, "Performing geofencing");

        ArrayList<Geofence> routeForGeofencing = getRouteForGeofencing();
        if (routeForGeofencing != null) {
            geoFencingList = getGeofencingList(routeForGeofencing);
        } else {
            appLogging.log(GeofenceService.class, Level.INFO, "Geofence Data not available");
            stopGeofenceService();
        }

        // Checking whether geofence list is available
        if (geoFencingList != null) {

            fetchLocation();

        } else {
            stopGeofenceService();
        }

    }

    /**
     * This function fetches location
     */
    private void fetchLocation() {
        appLogging.log(GeofenceService.class, Level.INFO, "Fetching location");

        LocationDatabaseOperation locationDatabaseOperation = LocationDatabaseOperation.getInstance();

        GeoLocation lastLocation = locationDatabaseOperation.getLastLocation(GeofenceService.this);

        appLogging.log(GeofenceService.class, Level.INFO, "Last Location - " + lastLocation);

        if (lastLocation != null && lastLocation.getLocationValidity() != 2) {

            if (geofenceValidator != null && geoFencingList != null && geoFencingList.size() > 0) {
                geofenceValidator.checkAndUpdateFrequencyForProximity(geoFencingList, lastLocation);
            }

            appLogging.log(GeofenceService.class, Level.INFO, "Last Location Time - " + DateTimeUtility.getDateTimeInFormat(lastLocation.getTime(), "hh:mm:ss.SSS"));

            boolean isLocationTimeValid = DateTimeUtility.isLeastTimeDifferenceValid(lastLocation.getTime(), System.currentTimeMillis(), LOCATION_TIME_DIFFERENCE);

            appLogging.log(GeofenceService.class, Level.INFO, "LOCATION_ACCURACY_THRESHOLD " + locationAccuracyThreshold);

            // Geofencing goes ahead only when isLeastTimeDifferenceValid returns false for (fix
            // time, now, 120000 ms) and the fix is accurate enough. For example, accuracy 350
            // against the limit of 500 proceeds, while 800 stops the service.
            if (!isLocationTimeValid && lastLocation.getAccuracy() <= locationAccuracyThreshold) {

                addForGeofence(lastLocation);

            } else stopGeofenceService();

        } else stopGeofenceService();
    }

    /**
     * This function add for geofence
     */
    private void addForGeofence(GeoLocation locationReceived) {
        appLogging.log(GeofenceService.class, Level.INFO, "Adding for geofence");

        GeoLocation localizedLocation = locationReceived;
        if (locationReceived != null) {

            boolean isAnyPlaceAvailableForGeofencing = false;

            ValidateGeofenceListener validateGeofenceListener = new ValidateGeofenceListener();
            for (Geofences place : geoFencingList) {
                if (place != null) {

                    // A new validator is made for each place and stored in the static field, so
                    // after the loop the field holds the validator of the last place handled.
                    geofenceValidator = new GeofenceValidator(GeofenceService.this);

                    // A single listener instance serves every place. Pointing it at the current
                    // place before checkGeofence lets a callback during that check report against
                    // the right fence.
                    validateGeofenceListener.setPlace(place);

                    geofenceValidator.setGeofenceValidatorListener(validateGeofenceListener);

                    GeofenceObject geofenceObject = new GeofenceObject();
                    appLogging.log(GeofenceService.class, Level.INFO, "Considering actual location for geofence for place displayable id - Name - " + place.getName());
                    ArrayList<Coordinates> coordinateList = place.getCoordinates();
                    // Circle fence: the first coordinate gives the centre (X as latitude, Y as
                    // longitude), and the fence radius is passed in the accuracy slot of the
                    // GeofenceObject.
                    if (place.getType() == 1) {
                        Coordinates coordinates = coordinateList.get(0);
                        geofenceObject.latitude = Double.parseDouble(coordinates.getX());
                        geofenceObject.longitude = Double.parseDouble(coordinates.getY());
                        appLogging.log(GeofenceService.class, Level.INFO, "Name - " + place.getAddress() + "GeofenceRadius - " + place.getRadius());
                        geofenceObject.place = place.getName();
                        geofenceObject.accuracy = place.getRadius();
                        geofenceValidator.checkGeofence(geofenceObject, localizedLocation);
                        isAnyPlaceAvailableForGeofencing = true;
                    } else if (place.getType() == 2) {
                        LatLng triggeredPoint = new LatLng(locationReceived.getLatitude(), locationReceived.getLongitude());
                        List<LatLng> mPolygonPoints = readPolygonalArray(coordinateList);
                        if (PolyUtil.containsLocation(triggeredPoint, mPolygonPoints, true)) {
                            appLogging.log(GeofenceService.class, Level.INFO, "Inside Polygonal geofence");
                            callCheckIn(place, locationReceived);
                        } else {
                            appLogging.log(GeofenceService.class, Level.INFO, "Outside Polygonal geofence");
                            callCheckOut(place, locationReceived);
                        }
                    }

                }
            }

            // Only circle fences set the flag, so a pass with polygons alone stops here after
            // syncing. Passes with a circle fence instead stop from the listener callbacks.
            if (!isAnyPlaceAvailableForGeofencing) {
                appLogging.log(GeofenceService.class, Level.INFO, "No place available for geofencing");
                stopGeofenceService();
            }

        } else {
            appLogging.log(GeofenceService.class, Level.INFO, "Location is not available");
            stopGeofenceService();
        }
    }


    /**
     * This method returns the geofences stored in the database
     */
    private ArrayList<Geofence> getRouteForGeofencing() {
        GeofenceDatabaseOperation geofenceDatabaseOperation = new GeofenceDatabaseOperation(this);
        ArrayList<Geofence> routesForGeofencing = geofenceDatabaseOperation.getGeofences();
        return routesForGeofencing;
    }


    /**
     * Decodes each row's JSON with Gson into a Geofences object, keeping row order, so the output
     * has one entry per input row.
     */
    private ArrayList<Geofences> getGeofencingList(ArrayList<Geofence> routesForGeofencing) {
        ArrayList<Geofences> geofencingList = new ArrayList<>();
        for (int i = 0; i < routesForGeofencing.size(); i++) {
            String jsonObj = routesForGeofencing.get(i).getRequest();
            appLogging.log(GeofenceService.class, Level.INFO, "Geofences jsonObj: " + jsonObj);
            Gson gson = new Gson();
            Geofences geofence = gson.fromJson(jsonObj, Geofences.class);
            appLogging.log(GeofenceService.class, Level.INFO, "Geofences: " + geofence.toString());
            geofencingList.add(geofence);
        }
        appLogging.log(GeofenceService.class, Level.INFO, "DB GeoFence list size - " + geofencingList.size());
        return geofencingList;
    }


    /**
     * Reports the place as entered ("IN") for the given location.
     */
    private void callCheckIn(Geofences place, Location loc) {
        validateAndSync("IN", place, loc);
    }

    /**
     * Local alert for a state change: vibration with the value 400, a sound, then a notification.
     * It is reached only from addRequest when the stored event type is TRANSITION.
     */
    private void generateAlert(String eventType, String place) {
        Alert vibrationAlert = new VibrationAlert(this, 400);
        vibrationAlert.startAlert();
        Alert soundAlert = new SoundAlert(this);
        soundAlert.startAlert();
        displayNotification(eventType, place);
    }

    /**
     * Reports the place as left ("OUT") for the given location.
     */
    private void callCheckOut(Geofences place, Location loc) {
        validateAndSync("OUT", place, loc);
    }

    /**
     * This function stops geofence service
     */
    private void stopGeofenceService() {
        // Resets the fence list before stopSelf. When the system then destroys the service,
        // onDestroy removes any pending runnable and releases the wake lock.
        appLogging.log(GeofenceService.class, Level.INFO, "Stopping geofence service");

        geoFencingList = null;

        stopSelf();

    }

    /**
     * Removes only queued runs of geofenceRunnable; a pass that has already started is not
     * interrupted.
     */
    private void removeGeofenceHandler() {
        appLogging.log(GeofenceService.class, Level.INFO, "Removing geofence handler");
        if (geofenceHandler != null) {
            geofenceHandler.removeCallbacks(geofenceRunnable);
        }
    }

    @Override
    public void onDestroy() {

        // Teardown errors of type IllegalStateException are logged, so they do not escape
        // onDestroy.
        try {
            appLogging.log(GeofenceService.class, Level.INFO, "Destroying Geofence service");
            removeGeofenceHandler();
            releaseWakeLock();
            super.onDestroy();
        } catch (IllegalStateException e) {
            appLogging.log(GeofenceService.class, Level.INFO, "IllegalStateException occurred");
            appLogging.log(GeofenceService.class, e);
        }
    }

    @Override
    public void onLowMemory() {
        appLogging.log(GeofenceService.class, Level.INFO, "Low Memory.");
        super.onLowMemory();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        appLogging.log(GeofenceService.class, Level.INFO, "Trim Memory - level - " + level);
        super.onTrimMemory(level);
    }

    /**
     * Posts a high-importance alert notification using the icon resource id stored under
     * "notificationIcon" (0 when unset). The id is fixed at 44, so each alert replaces the
     * previous one, and any exception is logged and swallowed.
     */
    protected void displayNotification(String event, String place) {
        try {
            appLogging.log(GeofenceService.class, Level.INFO, "In try block of notification");
            SettingsSharedPreferences sharedPreferences = new SettingsSharedPreferences(this);

            int backResId = sharedPreferences.getInt("notificationIcon", 0);
            appLogging.log(GeofenceService.class, Level.INFO, "notification id : " + backResId);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String CHANNEL_ID = "com.syrelio.teampilot.notification";
            CharSequence name = "Teampilot";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Channels exist from API 26; older versions build the notification without one.
            Notification.Builder b;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationManager.createNotificationChannel(mChannel);
                b = new Notification.Builder(this, CHANNEL_ID);
            } else {
                b = new Notification.Builder(this);
            }
            // Events other than "IN" or "OUT" leave the title empty.
            String title = "";
            if (event.equals("IN"))
                title = "Inside Fence";
            else if (event.equals("OUT"))
                title = "Outside Fence";

            b.setSmallIcon(backResId)
                    .setContentTitle(title)
                    .setContentText("place : " + place);
            Notification notification = b.build();


            notificationManager.notify(44/*notifyId*/, notification);
        } catch (Exception e) {
            appLogging.log(GeofenceService.class, Level.INFO, "In catch block of notification:" + e);
        }
    }

    /**
     * Keeps one status row per fence uid. With no row, the event is stored as a TRANSITION. A
     * different event replaces the row with a new TRANSITION, and the old time is dropped. The
     * same event again is a dwell, which is queued only once the time since the stored request
     * exceeds the tracking-rules threshold. For example, IN at t0 stores TRANSITION/t0; IN again
     * beyond the threshold at t1 queues an alert with type TRANSITION and time t0, then rewrites
     * the row to DWELL/t1.
     */
    private void validateAndSync(String event, Geofences place, Location location) {
        appLogging.log(GeofenceService.class, Level.INFO, "validateAndSync =  place : " + place.getName() + ", event : " + event);
        GeofenceStatusDatabaseOperation db = new GeofenceStatusDatabaseOperation(this);
        GeofenceStatus geofenceStatus = db.getRequests(place.getUid());
        if (geofenceStatus != null) {
            if (geofenceStatus.getGeofenceStatus().equals(event)) {
                appLogging.log(GeofenceService.class, Level.INFO, "geofence DWELL state");
                TrackingRules trackingRules = new TrackingRules(this);
                if (DateTimeUtility.isGraterThanThreshold(trackingRules.getGeofenceThresholdTime(),
                        geofenceStatus.getRequestTime(),
                        location.getTime())) {
                    appLogging.log(GeofenceService.class, Level.INFO, "geofence difference is grater than threshold, hence adding reuest to sync queue");
                    // Passes the stored event type and time, not the current ones, so the first
                    // dwell after a transition is sent as that transition with its original time.
                    addRequest(event, geofenceStatus.getEventType(), place, location, geofenceStatus.getRequestTime());
                    // Rewrites the row as DWELL with the new time, so the next alert for this
                    // state waits another full threshold measured from this fix.
                    int id = db.updateGeofenceStatus(geofenceStatus.getFenceId(), location.getTime(), event, "DWELL", location.getLatitude(), location.getLongitude(), location.getAccuracy());
                    appLogging.log(GeofenceService.class, Level.INFO, "geofence difference is grater than threshold, hence updated old value : " + id);
                } else {
                    appLogging.log(GeofenceService.class, Level.INFO, "geofence difference is not grater than threshold");
                }
            } else {
                appLogging.log(GeofenceService.class, Level.INFO, "geofence TRANSITION state");
                // Deletes the old row before inserting, so only one status row is kept per fence
                // id.
                db.deleteRequest(geofenceStatus.getFenceId());
                db.insertRequest(place.toString(), geofenceStatus.getFenceId(), location.getTime(), event, "TRANSITION", location.getLatitude(), location.getLongitude(), location.getAccuracy());
            }
        } else {
            int id = db.insertRequest(place.toString(), place.getUid(), location.getTime(), event, "TRANSITION", location.getLatitude(), location.getLongitude(), location.getAccuracy());
            appLogging.log(GeofenceService.class, Level.INFO, "No Geofence entry available : " + id);
        }
    }

    /**
     * Turns fence coordinates into LatLng points in list order, reading X as latitude and Y as
     * longitude. A value that cannot be parsed throws NumberFormatException.
     */
    private static List<LatLng> readPolygonalArray(ArrayList<Coordinates> coordinateList) {

        List<LatLng> points = new ArrayList<>();
        int count = coordinateList.size();
        for (int i = 0; i < count; i++) {
            double latitude = Double.parseDouble(coordinateList.get(i).getX());
            double longitude = Double.parseDouble(coordinateList.get(i).getY());
            points.add(new LatLng(latitude, longitude));
        }

        return points;
    }

    /**
     * Builds a cached GeofenceAlert from the fence, the location and the original request time,
     * mapping event and eventType names to their enum values. An unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    private void addRequest(String event, String eventType, Geofences place, Location loc, long requestTime) {
        GeofenceAlert alert = new GeofenceAlert();
        alert.setFenceId(place.getUid());
        alert.setLatitude(loc.getLatitude());
        alert.setLongitude(loc.getLongitude());
        alert.setAddress(place.getAddress());
        alert.setTime(requestTime);
        alert.setEvent("" + ApplicationConstants.AlertType.valueOf(event).value);
        alert.setEventType("" + ApplicationConstants.AlertEventType.valueOf(eventType).value);
        alert.setCached(true);
        alert.setGeofenceId(place.getUid());

        GeofenceAlertRequest geofenceAlertRequest = new GeofenceAlertRequest(this);
        int rowId;
        // The alert is queued when the fence's alert type is BOTH or equals this event's value.
        // For example, an OUT event on a fence set to IN alone is logged and skipped.
        if (place.getAlertType() == ApplicationConstants.AlertType.valueOf("BOTH").value) {
            rowId = geofenceAlertRequest.syncGeofenceAlertRequest(alert);
            appLogging.log(GeofenceService.class, Level.INFO, "alert on for : " + place.getAlertType() + ", geofenceAlertRequest data saving into Databse with rowId - " + rowId);
        } else if (place.getAlertType() == ApplicationConstants.AlertType.valueOf(event).value) {
            rowId = geofenceAlertRequest.syncGeofenceAlertRequest(alert);
            appLogging.log(GeofenceService.class, Level.INFO, "alert on for : " + place.getAlertType() + ", geofenceAlertRequest data saving into Databse with rowId - " + rowId);
        } else {
            appLogging.log(GeofenceService.class, Level.INFO, "alert on for : " + place.getAlertType() + ", Hence excluding alert request");
        }

        // The local alert depends only on the event type, so a TRANSITION still vibrates and
        // notifies even when the queueing step skipped it.
        if (eventType.equals("TRANSITION")) {
            generateAlert(event, place.getName());
        }
    }

    /**
     * Receives the validator's results for circular fences and turns them into check-ins or
     * check-outs for the place last set.
     */
    private class ValidateGeofenceListener implements GeofenceValidatorListener {

        private Geofences place;

        public void setPlace(Geofences place) {
            this.place = place;
        }

        /**
         * A validation error ends the pass without syncing anything.
         */
        @Override
        public synchronized void onError(int code, String message) {
            appLogging.log(GeofenceService.class, Level.INFO, "In onError - code : " + code + " :: message : " + message);
            stopGeofenceService();
        }

        @Override
        public synchronized void onGeoFenceReceived(int geoFenceEvent, Location location) {
            appLogging.log(GeofenceService.class, Level.INFO, "In onGeoFenceReceived - geoFenceEvent : " + geoFenceEvent + " :: location : " + location);
            switch (geoFenceEvent) {
                case 0:
                case 3:
                    if (place != null)
                        callCheckIn(place, location);
                    else
                        appLogging.log(GeofenceService.class, Level.INFO, "Place is not available - " + place);
                    break;

                case 1:
                    if (place != null)
                        callCheckOut(place, location);
                    else
                        appLogging.log(GeofenceService.class, Level.INFO, "Place is not available - " + place);
                    break;

                default:
                    appLogging.log(GeofenceService.class, Level.INFO, "Not performing geofence on place - " + place.toString());
                    break;
            }
            stopGeofenceService();
        }
    }
}
