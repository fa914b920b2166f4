package com.syrelio.cordova_plugin_logging.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_logging.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_logging.service.LogsSyncService;
import com.syrelio.cordova_plugin_logging.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * LogsSyncReceiver triggers when logs has to be synced
 * If network service is already running - it schedules that service to be started after retry time passed.
 * If not running, it says network service to be started immediately
 */

public class
LogsSyncReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        appLogging.log(LogsSyncReceiver.class, Level.INFO, "LogsSyncReceiver called");
        // Defaults to now, so a sync service that is not running is started right away.
        long serviceScheduleTime = System.currentTimeMillis();

        // A sync already in progress is not interrupted. Instead, the next service start is pushed
        // back by the configured retry time.
        if (ApplicationUtils.isServiceRunning(context, LogsSyncService.class)) {
            appLogging.log(LogsSyncReceiver.class, Level.INFO, "Logs sync service is running");

            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            // Falls back to DEFAULT_RETRY_TIME when no retry time was saved, e.g. now + 1,800,000
            // ms.
            long retryTime = settingsSharedPreferences.getLong(ApplicationConstants.KEY_RETRY_TIME, ApplicationConstants.DEFAULT_RETRY_TIME);
            serviceScheduleTime = System.currentTimeMillis() + retryTime;
        }

        appLogging.log(LogsSyncReceiver.class, Level.INFO, "Scheduling logs sync service - " + serviceScheduleTime);
        ApplicationUtils.scheduleServiceAlarm(context, LogsSyncService.class, serviceScheduleTime);
    }
}
