/*
 * Schedules RequestSyncService through an alarm, after cancelling any earlier one. If the service
 * is already running, the start is pushed back by the "syncRetryTime" setting; otherwise it is set
 * for now. BootReceiver and NetworkReceiver reach this receiver by scheduling its alarm.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.service.RequestSyncService;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class RequestSyncReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        appLogging.log(RequestSyncReceiver.class, Level.INFO, "RequestSyncReceiver called");

        // The default schedule time is now, which is used when the service is not running.
        long scheduleTime = System.currentTimeMillis();

        if (ApplicationUtils.isServiceRunning(context, RequestSyncService.class)) {
            appLogging.log(RequestSyncReceiver.class, Level.INFO, "Request sync service is running");

            // Sync retry time is taken from shared preference. By default it is 1 hour.
            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            long syncRetryAfterTime = settingsSharedPreferences.getLong("syncRetryTime", ApplicationConstants.DEFAULT_SYNC_RETRY_TIME);
            // Example: with a retry time of 3,600,000 ms (one hour) and the current time T, the
            // service alarm is set for T + 3,600,000, so a new start waits while the current run
            // goes on.
            scheduleTime = System.currentTimeMillis() + syncRetryAfterTime;
        }

        appLogging.log(RequestSyncReceiver.class, Level.INFO, "Scheduling request sync service - " + ApplicationUtils.getDateInUnderstandableFormat(scheduleTime));

        ApplicationUtils.cancelServiceAlarm(context, RequestSyncService.class);
        ApplicationUtils.scheduleServiceAlarm(context, RequestSyncService.class, scheduleTime);

    }
}
