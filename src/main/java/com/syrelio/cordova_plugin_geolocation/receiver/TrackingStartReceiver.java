/*
 * Starts TrackingService when TrackingUtils reports it is not running, choosing
 * startForegroundService on Android O and later and startService on earlier versions. Nothing
 * happens when the service is already up.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syrelio.cordova_plugin_geolocation.service.TrackingService;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class TrackingStartReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        appLogging.log(TrackingStartReceiver.class, Level.INFO, "TrackingStartReceiver called");

        // This check keeps repeated alarms, such as the 100 ms start alarms set by BootReceiver
        // and TrackingStartCheckReceiver, from sending another start to a running service.
        if (!TrackingUtils.isTrackingServiceRunning(context)) {

            appLogging.log(TrackingStartReceiver.class, Level.INFO, "Starting TrackingService");

            Intent serviceIntent = new Intent(context, TrackingService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }

    }
}
