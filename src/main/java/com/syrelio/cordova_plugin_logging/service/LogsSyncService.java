/*
 * Runs one log upload per start. onStartCommand moves the service to the foreground on Android O
 * and later and takes a partial wake lock. It then either hands off to LogsSyncNetworkService,
 * which answers through the LogsSyncListener callbacks, or, with no internet, runs zipFiles and
 * gives up. Every outcome (syncDone, either syncError, or no internet) sets a LogsSyncReceiver
 * alarm one retry time ahead and calls stopService, which keeps the receiver-to-service cycle
 * going. The isStopping flag is shared by stopService and onDestroy, so onDestroy reschedules only
 * when the service ends without going through stopService; onDestroy always releases the wake
 * lock.
 */
package com.syrelio.cordova_plugin_logging.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.cordova_plugin_logging.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_logging.network.NetworkError;
import com.syrelio.cordova_plugin_logging.network_service.LogsSyncListener;
import com.syrelio.cordova_plugin_logging.network_service.LogsSyncNetworkService;
import com.syrelio.cordova_plugin_logging.receiver.LogsSyncReceiver;
import com.syrelio.cordova_plugin_logging.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * LogsSyncService is service which will be started for syncing logs
 * This service uses LogsSyncNetworkService class to actually send the request to server
 * This service implements LogsSyncListener to trigger necessary actions accordingly after request completes
 * In case if any error occurred, after retry time passed again logs will be tried to send
 * For API level 26 and more, the service runs in the foreground with a notification
 */

public class LogsSyncService extends Service implements LogsSyncListener {

    /**
     * Passed to newWakeLock to label this lock in the system's power diagnostics.
     */
    private static final String WAKE_LOCK_TAG = "LogsSyncService";

    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Read only by startForegroundService for the notification title; rescheduleService builds its
     * own instance.
     */
    private SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this);

    /**
     * Set only by stopService, where the alarm has already been set. When onDestroy finds it
     * false, the system ended the service and a new alarm is still needed.
     */
    private boolean isStopping = false;

    /**
     * Held from onStartCommand until onDestroy, so the CPU keeps running while the upload is in
     * progress.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // A process started by an alarm or at boot has no log context yet.
        if (AppLogging.getLogContext() == null) {
            AppLogging.setLogContext(this);
        }
        appLogging.log(LogsSyncService.class, Level.INFO, "Service created");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(LogsSyncService.class, Level.INFO, "onStartCommand called");

        // Runs before any other work, because a service started from the background on O and later
        // is expected to enter the foreground promptly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService();
        }

        acquireWakeLock();

        // The offline branch still builds a network service to run zipFiles, then waits one retry
        // time instead of trying to upload.
        if(ApplicationUtils.isInternetAvailable(this)){
            startSyncing();
        }
        else{
            LogsSyncNetworkService logsSyncNetworkService = new LogsSyncNetworkService(this, this);
            logsSyncNetworkService.zipFiles();
            appLogging.log(LogsSyncService.class, Level.INFO, "Internet not available, rescheduling service");
            rescheduleService();
            stopService();
        }

        // START_STICKY asks the system to recreate the service if its process is killed. The
        // intent is never read, so a restart with a null intent takes the same path.
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundService(){
        // Uses the configured title, or the built-in default text when none is stored.
        String notificationTitle = settingsSharedPreferences.getString(ApplicationConstants.KEY_NOTIFICATION_TITLE, "TeamPilot is running in background");
        Intent notificationIntent;

        PackageManager packageManager = getPackageManager();
        // Uses the launch intent of the app's own package, so tapping the notification opens the
        // app.
        notificationIntent = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        String NOTIFICATION_CHANNEL_ID = "com.syrelio.teampilot";
        String channelName = "Logger Service";
        // Creating a channel with an id that already exists does not add a second channel, so this
        // is safe to repeat on every start.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(chan);
        Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle(notificationTitle)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // The notification id must be non-zero for startForeground.
        startForeground(1, notification);
    }

    /**
     * The lock has no timeout; releaseWakeLock in onDestroy is what frees it.
     */
    private synchronized void acquireWakeLock() {
        appLogging.log(LogsSyncService.class, Level.INFO, "Acquiring wake lock");
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private synchronized void releaseWakeLock() {
        appLogging.log(LogsSyncService.class, Level.INFO, "Releasing wake lock");
        // The null check covers an onDestroy that runs before onStartCommand ever acquired a lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void startSyncing() {
        appLogging.log(LogsSyncService.class, Level.INFO, "Starting logs sync network service");
        // The service is passed both as the Context and as the listener, so the result comes back
        // through syncDone or one of the syncError methods.
        LogsSyncNetworkService logsSyncNetworkService = new LogsSyncNetworkService(this, this);
        logsSyncNetworkService.startSyncing();
    }

    @Override
    public void syncError(NetworkError networkError) {
        appLogging.log(LogsSyncService.class, Level.INFO, "Sync network error - " + networkError);
        rescheduleService();
        stopService();
    }

    /**
     * Nothing to upload, or the reply was not a success: try again after the retry time and stop.
     */
    @Override
    public void syncError() {
        appLogging.log(LogsSyncService.class, Level.INFO, "Sync error");
        rescheduleService();
        stopService();
    }

    /**
     * Example: with no stored retry time, the alarm is set for the current time plus 1,800,000 ms
     * (30 minutes). LogsSyncReceiver then starts the service again, or pushes the start further
     * out if it is still running.
     */
    private void rescheduleService() {
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this);
        long retryTime = settingsSharedPreferences.getLong(ApplicationConstants.KEY_RETRY_TIME, ApplicationConstants.DEFAULT_RETRY_TIME);
        long time = System.currentTimeMillis() + retryTime;
        appLogging.log(LogsSyncService.class, Level.INFO, "Rescheduling logs sync receiver - " + time);
        ApplicationUtils.scheduleReceiverAlarm(this, LogsSyncReceiver.class, time);
    }

    @Override
    public void syncDone() {
        appLogging.log(LogsSyncService.class, Level.INFO, "Sync done");
        // A success also reschedules, so logs are synced again every retry time, not just after a
        // failure.
        rescheduleService();
        stopService();
    }

    private void stopService() {
        appLogging.log(LogsSyncService.class, Level.INFO, "Stopping service");
        // The flag is set before stopSelf, so the onDestroy that follows sees it and skips a
        // second reschedule.
        isStopping = true;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Covers a stop by the system, so the cycle still continues.
        if(!isStopping){
            rescheduleService();
        }

        releaseWakeLock();
        appLogging.log(LogsSyncService.class, Level.INFO, "Destroying service - " + isStopping);
        super.onDestroy();
    }


    @Override
    public void onLowMemory() {

        // Only logs the event; no memory is released here.
        appLogging.log(LogsSyncService.class, Level.INFO, "Low memory called");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {

        // Only logs the trim level before deferring to the base class.
        appLogging.log(LogsSyncService.class, Level.INFO, "Trim memory level - " + level);

        super.onTrimMemory(level);
    }
}
