/*
 * Turns each battery broadcast into a percentage and a charging status and stores both in shared
 * settings under "battery_level" and "battery_charging_status". It then stops TrackingService when
 * TrackingRules reports the battery state as invalid. If building or querying TrackingRules throws
 * a NullPointerException, the receiver instead compares the level with the stored
 * "batteryLevelToStopLocationTracking" threshold itself.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.service.TrackingService;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class BatteryStatusReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level = -1;
        // Level stays -1 when either extra is missing or the scale is zero, which also avoids
        // dividing by zero. Example: rawlevel 45 and scale 50 give 4500 / 50 = 90; integer
        // division drops any fraction.
        if (rawlevel >= 0 && scale > 0) {
            level = (rawlevel * 100) / scale;
        }

        int batteryChargingStatus = -1;
        if (intent.hasExtra(BatteryManager.EXTRA_STATUS)) {
            batteryChargingStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }

        appLogging.log(BatteryStatusReceiver.class, Level.INFO, "BATTERY LEVEL IS :: " + level + " : Charging Status :: " + batteryChargingStatus);

        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        settingsSharedPreferences.putInt("battery_level", level);
        settingsSharedPreferences.putInt("battery_charging_status", batteryChargingStatus);

        try {
            TrackingRules trackingRules = new TrackingRules(context);
            boolean isBatteryStatusValid = trackingRules.isBatteryStatusValid();
            if (!isBatteryStatusValid) {
                stopTrackingService(context);
            }
        } catch (NullPointerException e) {
            appLogging.log(BatteryStatusReceiver.class, Level.INFO, "NullPointerException while creating tracking rules instance.");
            appLogging.log(BatteryStatusReceiver.class, e);

            // A level of -1 means the percentage is unknown, so the fallback never stops tracking
            // on it. Otherwise a level at or below the threshold stops the service, e.g. 15
            // against a threshold of 15.
            if (level != -1) {
                int batteryPercentToStopTracking = settingsSharedPreferences.getInt("batteryLevelToStopLocationTracking", ApplicationConstants.DEFAULT_BATTERY_LEVEL_TO_STOP_TRACKING);
                if (level <= batteryPercentToStopTracking) {
                    stopTrackingService(context);
                }
            }
        }
    }

    /**
     * Stops TrackingService with an explicit intent; both the rules path and the fallback path end
     * here.
     */
    private void stopTrackingService(Context context) {
        Intent intent = new Intent(context, TrackingService.class);
        context.stopService(intent);
    }

}
