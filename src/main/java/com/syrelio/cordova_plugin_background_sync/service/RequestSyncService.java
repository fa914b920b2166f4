/*
 * Performs one request-sync pass. Each start takes a partial wake lock, checks connectivity and
 * hands the work to RequestSyncNetworkService, which reports back through the RequestQueueListener
 * callbacks. Error, done and offline outcomes book RequestSyncReceiver after the stored retry
 * delay and then stop the service, while an empty queue stops it without booking. stopService and
 * onDestroy share the isStopping flag, so a destruction the service did not request still leaves a
 * follow-up alarm.
 */
package com.syrelio.cordova_plugin_background_sync.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.network.NetworkError;
import com.syrelio.cordova_plugin_background_sync.network_service.RequestQueueListener;
import com.syrelio.cordova_plugin_background_sync.network_service.RequestSyncNetworkService;
import com.syrelio.cordova_plugin_background_sync.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class RequestSyncService extends Service implements RequestQueueListener {

    private static final String WAKE_LOCK_TAG = "RequestSyncService";

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * Set by stopService before stopSelf. onDestroy reads it to tell a self-requested stop from
     * one imposed by the system.
     */
    private boolean isStopping = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(RequestSyncService.class, Level.INFO, "RequestSync Service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "RequestSync onStartCommand called");
        acquireWakeLock();
        if(ApplicationUtils.isInternetAvailable(this)) {
            startSyncing();
        }
        else {
            appLogging.log(RequestSyncService.class, Level.INFO, "Internet not available, " +
                    "rescheduling RequestSync service");
            rescheduleService();
            stopService();
        }
        return START_STICKY;
    }

    /**
     * Builds the partial lock once and acquires it only when it is not held, so the CPU stays
     * awake until onDestroy releases it. This method and releaseWakeLock synchronize on the
     * service instance.
     */
    private synchronized void acquireWakeLock() {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Acquiring wake lock");
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Reuse the existing lock so a repeated start does not leak a held one
        if(wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        }
        if(!wakeLock.isHeld()){
            wakeLock.acquire();
        }
    }

    /**
     * Passes this service both as Context and as listener, so the outcome comes back through
     * syncError, syncDone or emptyQueue.
     */
    private void startSyncing() {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Starting requests sync network service");
        RequestSyncNetworkService requestSyncNetworkService =
                new RequestSyncNetworkService(this, this);
        requestSyncNetworkService.startSyncing();
    }


    @Override
    public void syncError(NetworkError networkError) {
        appLogging.log(RequestSyncService.class, Level.INFO, "Sync network error - " + networkError);
        rescheduleService();
        stopService();
    }

    @Override
    public void syncError() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Sync error");
        rescheduleService();
        stopService();
    }

    /**
     * Schedules the receiver rather than the service, so the receiver can check again whether a
     * run is active before starting one. Example: retryTime 120000 at time T sets the alarm for T
     * + 120000.
     */
    private void rescheduleService() {
        SettingsSharedPreferences settingsSharedPreferences =
                new SettingsSharedPreferences(this);
        long retryTime = settingsSharedPreferences.getLong("retryTime", ApplicationConstants.DEFAULT_RETRY_TIME);
        long time = System.currentTimeMillis() + retryTime;
        appLogging.log(RequestSyncService.class, Level.INFO, "Rescheduling request sync receiver - " +
                ApplicationUtils.getDateInUnderstandableFormat(time));
        ApplicationUtils.scheduleReceiverAlarm(this, RequestSyncReceiver.class, time);
    }

    @Override
    public void syncDone() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Sync done");
        // A successful pass still books the next run; emptyQueue is the only callback that stops
        // without booking one.
        rescheduleService();
        stopService();
    }

    @Override
    public void emptyQueue() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Empty queue");
        // Nothing is scheduled here, so this chain stays idle until something schedules the
        // receiver again, such as BootReceiver or NetworkReceiver.
        stopService();
    }

    @Override
    public void onDestroy() {
        // A false flag means stopService was never called, so the system ended the service and a
        // retry is booked to keep the chain alive.
        if(!isStopping) {
            rescheduleService();
        }
        releaseWakeLock();
        appLogging.log(RequestSyncService.class, Level.INFO, "Destroying service - " + isStopping);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private synchronized void releaseWakeLock() {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Releasing wake lock");
        if(wakeLock != null) {
            if(wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    private void stopService() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Stopping service");
        isStopping = true;
        stopSelf();
    }

    @Override
    public void onLowMemory() {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Low memory called");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Trim memory level - " + level);
        super.onTrimMemory(level);
    }

}
