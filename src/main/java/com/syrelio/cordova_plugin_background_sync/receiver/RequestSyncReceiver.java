/*
 * Runs when its alarm fires and schedules RequestSyncService. The start is set for now if the
 * service is idle, or pushed back by the stored retry delay if a run is still in progress, so a
 * second start does not pile onto the current one.
 */
package com.syrelio.cordova_plugin_background_sync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.service.RequestSyncService;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class RequestSyncReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(RequestSyncReceiver.class, Level.INFO, "RequestSyncReceiver called");
        // Defaults to an immediate start and is replaced only when the service is found running.
        long serviceScheduleTime = System.currentTimeMillis();
        if(ApplicationUtils.isServiceRunning(context, RequestSyncService.class)) {
            appLogging.log(RequestSyncReceiver.class, Level.INFO, "Request sync service is running");
            SettingsSharedPreferences settingsSharedPreferences =
                    new SettingsSharedPreferences(context);
            // Example: with retryTime stored as 30000 ms and the service running at time T, the
            // alarm is set for T + 30000. With nothing stored, DEFAULT_RETRY_TIME is used instead.
            long retryTime = settingsSharedPreferences.getLong("retryTime", ApplicationConstants.DEFAULT_RETRY_TIME);
            serviceScheduleTime = System.currentTimeMillis() + retryTime;
        }
        appLogging.log(RequestSyncReceiver.class, Level.INFO, "Scheduling request sync service - " +
                ApplicationUtils.getDateInUnderstandableFormat(serviceScheduleTime));
        ApplicationUtils.scheduleServiceAlarm(context, RequestSyncService.class,
                serviceScheduleTime);
    }

}
