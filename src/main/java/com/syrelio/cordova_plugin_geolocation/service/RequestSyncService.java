/*
 * Runs one sync of queued location requests in the background while holding a partial wake lock.
 * When a start command arrives, it starts the network sync if internet is available; otherwise it
 * sets the next alarm for RequestSyncReceiver and stops. The network sync reports back through the
 * RequestQueueListener callbacks. After an error or a finished sync, the service sets a retry
 * alarm and stops. An empty queue stops it with no new alarm. The isStopping flag tells onDestroy
 * whether the service stopped itself or must still set an alarm before the wake lock is released.
 */
package com.syrelio.cordova_plugin_geolocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.network.NetworkError;
import com.syrelio.cordova_plugin_geolocation.network_service.RequestQueueListener;
import com.syrelio.cordova_plugin_geolocation.network_service.RequestSyncNetworkService;
import com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class RequestSyncService extends Service implements RequestQueueListener {

    private final static String WAKE_LOCK_TAG = "RequestSyncService";

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set only by stopService; onDestroy reads it to skip a second reschedule.
     */
    private boolean isStopping;
    private AppLogging appLogging=AppLogging.getInstance();

    public RequestSyncService() {
        isStopping = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "onStartCommand called");
        acquireWakeLock();
        if (ApplicationUtils.isInternetAvailable(this)) {
            startSyncing();
        } else {
            appLogging.log(RequestSyncService.class, Level.INFO, "Internet not available, rescheduling locztion request sync service");
            rescheduleService();
            stopService();
        }
        // START_STICKY lets the system recreate the service after killing it; the intent is
        // unused, so a null intent on restart changes nothing.
        return START_STICKY;
    }

    /**
     * The lock is taken without a timeout and stays held until releaseWakeLock runs in onDestroy.
     */
    private synchronized void acquireWakeLock() {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Acquiring wake lock");
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Reuse the existing lock so a repeated start does not leave a held lock behind
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void startSyncing() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Starting Location requests sync network service");
        // This service is both the context and the listener, so the outcome arrives as exactly one
        // of the callback methods below.
        RequestSyncNetworkService requestSyncNetworkService = new RequestSyncNetworkService(this, this);
        requestSyncNetworkService.startSyncing();
    }

    @Override
    public void syncError(NetworkError networkError) {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Sync network error - " + networkError);
        rescheduleService();
        stopService();
    }

    @Override
    public void syncError() {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Sync error");

        rescheduleService();

        stopService();
    }

    private void rescheduleService() {
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this);
        // Delay in milliseconds comes from stored settings, falling back to the default constant;
        // with 60000 stored, the alarm fires one minute from now.
        long retryTime = settingsSharedPreferences.getLong("syncRetryTime", ApplicationConstants.DEFAULT_SYNC_RETRY_TIME);
        long time = (System.currentTimeMillis() + retryTime);
        appLogging.log(RequestSyncService.class, Level.INFO, "Rescheduling Locations request sync receiver - " + ApplicationUtils.getDateInUnderstandableFormat(time));
        // Cancel then schedule, so each reschedule sets the receiver's alarm to the newly computed
        // time.
        ApplicationUtils.cancelReceiverAlarm(this, RequestSyncReceiver.class);
        ApplicationUtils.scheduleReceiverAlarm(this, RequestSyncReceiver.class, time);
    }

    @Override
    public void syncDone() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Sync done");
        rescheduleService();
        stopService();
    }

    /**
     * No reschedule here, and stopService sets isStopping, so onDestroy sets no alarm either.
     */
    @Override
    public void emptyQueue() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Empty queue");
        stopService();
    }

    @Override
    public void onDestroy() {
        // Reached with isStopping false only when the service is destroyed without calling
        // stopService, so an alarm is still set for the next sync.
        if (!isStopping) {
            rescheduleService();
        }
        releaseWakeLock();
        appLogging.log(RequestSyncService.class, Level.INFO, "Destroying location request sync service - " + isStopping);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    private synchronized void releaseWakeLock() {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Releasing wake lock");
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    private void stopService() {
        appLogging.log(RequestSyncService.class, Level.DEBUG, "Stopping service");
        // Must be set before stopSelf, so the flag is already true when onDestroy runs.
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
