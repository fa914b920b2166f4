/*
 * Reacts to connectivity broadcasts. It clears "is_offline_hit_required" when set, and when
 * ApplicationUtils reports internet access it replaces the RequestSyncReceiver alarm with one for
 * the current time, so sync work runs soon after the connection returns. Diagnostics are added on
 * every call, with or without internet.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class NetworkReceiver extends BroadcastReceiver {
    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        appLogging.log(NetworkReceiver.class, Level.INFO, "Network Receiver called");

        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        boolean isOfflineHitRequired = settingsSharedPreferences.getBoolean("is_offline_hit_required", false);
        // The flag is only written when it is true, which saves a write when it is already false.
        if (isOfflineHitRequired) {
            settingsSharedPreferences.putBoolean("is_offline_hit_required", false);
        }

        // If internet is available, request sync receiver will be scheduled immediately
        if (ApplicationUtils.isInternetAvailable(context)) {
            long scheduleTime = System.currentTimeMillis();
            appLogging.log(NetworkReceiver.class, Level.INFO, "Internet available, scheduling request sync receiver - " + ApplicationUtils.getDateInUnderstandableFormat(scheduleTime));
            // Cancel and then schedule, as in BootReceiver, so the sync alarm is due now.
            ApplicationUtils.cancelReceiverAlarm(context, RequestSyncReceiver.class);
            ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, scheduleTime);
        }

        // adds diagnostics
        ApplicationUtils.addDiagnostics(context, false);
    }
}
