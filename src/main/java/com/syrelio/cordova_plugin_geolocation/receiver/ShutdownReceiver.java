/*
 * Records a device shutdown by setting "is_device_shutdown" to true in shared settings, which
 * BootReceiver reads and resets on the next boot, then adds diagnostics.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogging.getInstance().log(ShutdownReceiver.class, Level.INFO, "ShutdownReceiver called");

        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        // The flag has to outlast the restart, so it goes to shared settings and not to a field.
        settingsSharedPreferences.putBoolean("is_device_shutdown", true);

        // adds diagnostics
        ApplicationUtils.addDiagnostics(context, false);
    }

}
