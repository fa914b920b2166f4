/*
 * Each call first has TrackingRules schedule its alarms. Only when continueTracking returns false
 * does it tear tracking down in a fixed order: cancel the running-check and start alarms, reset
 * the stored restart time and battery values to -1, stop TrackingService, and prune the location
 * database. Any exception in this sequence is caught and logged, so a failure partway leaves the
 * later steps undone.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.service.TrackingService;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * TrackingStopReceiver stops the tracking service and clears tracking data when the tracking
 * rules say tracking should not continue.
 */
public class TrackingStopReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    public void onReceive(Context context, Intent intent) {

        appLogging.log(TrackingStopReceiver.class, Level.INFO, "TrackingStopReceiver called");

        try {
            TrackingRules trackingRules = new TrackingRules(context);
            // Schedule tracking alarms
            trackingRules.scheduleAlarms();

            // Stop tracking service according to rules.
            if (!trackingRules.continueTracking()) {

                // Both alarms are cancelled before the service is stopped, so
                // TrackingStartCheckReceiver and TrackingStartReceiver do not start it again right
                // after.
                TrackingUtils.cancelTrackingServiceRunningCheckReceiverAlarm(context);
                TrackingUtils.cancelTrackingStartReceiverAlarm(context);

                SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
                // -1 matches the unknown value BatteryStatusReceiver writes when the level or
                // status extra is missing.
                settingsSharedPreferences.putLong("service_restart_time", -1L);
                settingsSharedPreferences.putInt("battery_level", -1);
                settingsSharedPreferences.putInt("battery_charging_status", -1);

                Intent serviceIntent = new Intent(context, TrackingService.class);
                context.stopService(serviceIntent);

                LocationDatabaseOperation locationDatabaseOperation = LocationDatabaseOperation.getInstance();
                long currentTime = System.currentTimeMillis();
                // Passes the current time to deleteValidatedLocations. This call and the two clear
                // calls return counts that are only logged.
                int noOfRowsDeleted = locationDatabaseOperation.deleteValidatedLocations(context, currentTime);

                int noOfReferencePointCleared = locationDatabaseOperation.clearReferencePointColumns(context);
                int noOfLastLocationCleared = locationDatabaseOperation.clearLastLocationColumns(context);
                
                appLogging.log(TrackingStopReceiver.class, Level.INFO, "No. of rows deleted - " + noOfRowsDeleted);
                appLogging.log(TrackingStopReceiver.class, Level.INFO, "No. of reference point cleared - " + noOfReferencePointCleared);
                appLogging.log(TrackingStopReceiver.class, Level.INFO, "No. of last location cleared - " + noOfLastLocationCleared);
            }

        } catch (Exception e) {
            appLogging.log(TrackingStopReceiver.class, e);
        }

    }
}
