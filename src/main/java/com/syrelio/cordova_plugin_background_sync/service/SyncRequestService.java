/*
 * Runs one background sync-request pass. It keeps the CPU awake with a partial wake lock, checks
 * connectivity and starts SyncRequestNetworkService, which answers through the
 * RequestQueueListener methods. Network errors, generic errors, success and a missing connection
 * all schedule SyncRequestReceiver for now plus the stored retryTime before stopping. An empty
 * queue stops without scheduling. The isStopping flag links stopService to onDestroy, so a
 * destruction the service did not request itself still books a retry, and the wake lock is
 * released only on destroy.
 */
package com.syrelio.cordova_plugin_background_sync.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.network.NetworkError;
import com.syrelio.cordova_plugin_background_sync.network_service.RequestQueueListener;
import com.syrelio.cordova_plugin_background_sync.network_service.SyncRequestNetworkService;
import com.syrelio.cordova_plugin_background_sync.receiver.SyncRequestReceiver;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class SyncRequestService extends Service implements RequestQueueListener {

    private static final String WAKE_LOCK_TAG = "SyncRequestService";

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * Becomes true only inside stopService, just before stopSelf. A destroy without it means the
     * system ended the service, and onDestroy then reschedules.
     */
    private boolean isStopping = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(SyncRequestService.class, Level.INFO, "Background SyncRequest Service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(SyncRequestService.class, Level.DEBUG, "Background SyncRequest Service " +
                "onStartCommand called");
        acquireWakeLock();
        if(ApplicationUtils.isInternetAvailable(this)) {
            startSyncing();
        }
        else {
            appLogging.log(SyncRequestService.class, Level.INFO, "Internet not available, " +
                    "rescheduling Background SyncRequest Service");
            rescheduleService();
            stopService();
        }
        return START_STICKY;
    }

    /**
     * The lock is created on the first start and reused afterwards, and acquire is skipped while
     * it is still held. The lock on the service instance keeps this method from overlapping
     * releaseWakeLock.
     */
    private synchronized void acquireWakeLock() {
        appLogging.log(SyncRequestService.class, Level.DEBUG, "Acquiring wake lock");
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
     * This service serves as both Context and listener. The network service's result therefore
     * comes back to the callbacks below, each of which ends by calling stopService.
     */
    private void startSyncing() {
        appLogging.log(SyncRequestService.class, Level.INFO, "Starting background sync requests " +
                "network service");
        SyncRequestNetworkService syncRequestNetworkService =
                new SyncRequestNetworkService(this, this);
        syncRequestNetworkService.startSyncing();
    }

    @Override
    public void syncError(NetworkError networkError) {
        appLogging.log(SyncRequestService.class, Level.INFO, "Background Sync network error - " + networkError);
        rescheduleService();
        stopService();
    }

    @Override
    public void syncError() {
        appLogging.log(SyncRequestService.class, Level.INFO, "Sync error");
        rescheduleService();
        stopService();
    }

    /**
     * Books the receiver rather than the service, so the receiver can delay again if a run is
     * still active when the alarm fires. Example: a stored retryTime of 300000 at time T gives an
     * alarm at T + 300000, and DEFAULT_RETRY_TIME is used when nothing is stored.
     */
    private void rescheduleService() {
        SettingsSharedPreferences settingsSharedPreferences =
                new SettingsSharedPreferences(this);
        long retryTime = settingsSharedPreferences.getLong("retryTime", ApplicationConstants.DEFAULT_RETRY_TIME);
        long time = System.currentTimeMillis() + retryTime;
        appLogging.log(SyncRequestService.class, Level.INFO, "Rescheduling background sync request " +
                "receiver - " + ApplicationUtils.getDateInUnderstandableFormat(time));
        ApplicationUtils.scheduleReceiverAlarm(this, SyncRequestReceiver.class, time);
    }

    @Override
    public void syncDone() {
        appLogging.log(SyncRequestService.class, Level.INFO, "Sync done");
        rescheduleService();
        stopService();
    }

    @Override
    public void emptyQueue() {
        appLogging.log(SyncRequestService.class, Level.INFO, "Empty queue");
        stopService();
    }

    @Override
    public void onDestroy() {
        // When the flag is false the system destroyed the service without going through
        // stopService, so a retry alarm is set here before the wake lock is dropped.
        if(!isStopping) {
            rescheduleService();
        }
        releaseWakeLock();
        appLogging.log(SyncRequestService.class, Level.INFO, "Destroying background sync service" +
                " - " + isStopping);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private synchronized void releaseWakeLock() {
        appLogging.log(SyncRequestService.class, Level.DEBUG, "Releasing wake lock");
        if(wakeLock != null) {
            if(wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    private void stopService() {
        appLogging.log(SyncRequestService.class, Level.DEBUG, "Stopping service");
        isStopping = true;
        stopSelf();
    }

    @Override
    public void onLowMemory() {
        appLogging.log(SyncRequestService.class, Level.DEBUG, "Low memory called");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        appLogging.log(SyncRequestService.class, Level.DEBUG, "Trim memory level - " + level);
        super.onTrimMemory(level);
    }

}
