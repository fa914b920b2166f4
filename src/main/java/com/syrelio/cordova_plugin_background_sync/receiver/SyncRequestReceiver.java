/*
 * Does for SyncRequestService what the request-sync receiver does for its own service. On each
 * alarm it schedules the service for now, or, while that service is still running, delays the
 * start by the retryTime kept in settings.
 */
package com.syrelio.cordova_plugin_background_sync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.service.SyncRequestService;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class SyncRequestReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(SyncRequestReceiver.class, Level.INFO, "SyncRequestReceiver called");
        // Used as the start time when the service is idle. It is overwritten below only if
        // isServiceRunning reports the service active.
        long serviceScheduleTime = System.currentTimeMillis();
        if(ApplicationUtils.isServiceRunning(context, SyncRequestService.class)) {
            appLogging.log(SyncRequestReceiver.class, Level.INFO,
                    "Background Sync request service is running");
            SettingsSharedPreferences settingsSharedPreferences =
                    new SettingsSharedPreferences(context);
            // The delay is read on every broadcast, so a changed retryTime applies from the next
            // alarm. A stored 60000 at time T gives T + 60000, and DEFAULT_RETRY_TIME applies when
            // no value is stored.
            long retryTime = settingsSharedPreferences.getLong("retryTime", ApplicationConstants.DEFAULT_RETRY_TIME);
            serviceScheduleTime = System.currentTimeMillis() + retryTime;
        }
        appLogging.log(SyncRequestReceiver.class, Level.INFO, "Scheduling background sync request " +
                "service - " + ApplicationUtils.getDateInUnderstandableFormat(serviceScheduleTime));
        ApplicationUtils.scheduleServiceAlarm(context, SyncRequestService.class,
                serviceScheduleTime);
    }

}
