/*
 * Runs after a device restart to bring back tracking and the sync schedule. It clears
 * "is_offline_hit_required", asks TrackingRules to act on the restart and schedule its alarms, and
 * schedules the tracking start alarm 100 ms out through TrackingUtils if that throws. It then
 * replaces the RequestSyncReceiver alarm with one for the current time, resets
 * "is_device_shutdown", which ShutdownReceiver sets, and adds diagnostics.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class BootReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(BootReceiver.class, Level.INFO, "BootReceiver called");

        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        boolean isDeviceShutdown = settingsSharedPreferences.getBoolean("is_device_shutdown", false);
        // In this block the shutdown flag only selects a log line; the flag itself is reset near
        // the end of onReceive.
        if (isDeviceShutdown) {
            String offlineMode = "P";
            appLogging.log(BootReceiver.class, Level.INFO, "Offline mode - " + offlineMode);
        }

        boolean isOfflineHitRequired = settingsSharedPreferences.getBoolean("is_offline_hit_required", false);
        if (isOfflineHitRequired) {
            settingsSharedPreferences.putBoolean("is_offline_hit_required", false);
        }

        // Any exception from TrackingRules is caught, so the sync scheduling below still runs
        // after a failed restart.
        try {
            TrackingRules trackingRules = new TrackingRules(context);
            trackingRules.trackingActionAfterDeviceRestart();
            trackingRules.scheduleAlarms();
        } catch (Exception e) {
            appLogging.log(BootReceiver.class, Level.INFO, "Exception while restarting tracking service after device reboot.");
            appLogging.log(BootReceiver.class, e);
            // Required actions if any exception is thrown.

            // Schedule tracking start receiver to run 100 milliseconds from now
            long currentTime = System.currentTimeMillis();
            currentTime = currentTime + 100L;
            TrackingUtils.scheduleTrackingStartReceiverAlarm(context, currentTime);
        }


        appLogging.log(BootReceiver.class, Level.INFO, "BootReceiver called");
        long scheduleTime = System.currentTimeMillis();
        appLogging.log(BootReceiver.class, Level.INFO, "Scheduling request sync receiver - " + ApplicationUtils.getDateInUnderstandableFormat(scheduleTime));
        // The earlier RequestSyncReceiver alarm is cancelled before one for the current time is
        // scheduled, so the sync check runs right after boot.
        ApplicationUtils.cancelReceiverAlarm(context, RequestSyncReceiver.class);
        ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, scheduleTime);
        ApplicationUtils.printDiagnostics(context, "3", null);

        // Cleared after use, so the flag read above still reflects the shutdown that came before
        // this boot.
        settingsSharedPreferences.putBoolean("is_device_shutdown", false);

        // adds diagnostics
        ApplicationUtils.addDiagnostics(context, false);
    }

}
