/*
 * Logs each airplane-mode broadcast, and the boolean in its "state" extra when one is present,
 * then adds diagnostics through ApplicationUtils.addDiagnostics with false.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class AirplaneModeStatusReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;

    public void onReceive(Context context, Intent intent) {
        this.context = context;

        appLogging.log(AirplaneModeStatusReceiver.class, Level.INFO, "In AirplaneModeStatusReceiver - " + intent);
        // The null and hasExtra checks keep a missing extra from being logged as false, the
        // default getBooleanExtra would return.
        if (intent != null && intent.hasExtra("state")) {
            boolean state = intent.getBooleanExtra("state", false);
            appLogging.log(AirplaneModeStatusReceiver.class, Level.INFO, "Airplane mode state - " + state);
        }

        ApplicationUtils.addDiagnostics(context, false);
    }

}
