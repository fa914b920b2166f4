/*
 * Starts PushProcessingService with the push intent's extras, choosing startForegroundService on
 * Android O and later and startService on earlier versions. An intent without extras only produces
 * a log line.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syrelio.cordova_plugin_geolocation.service.PushProcessingService;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

// Hands received push extras over to PushProcessingService.
public class PushReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        appLogging.log(PushReceiver.class, Level.INFO, "Push received.");

        // getExtras returns null when the intent carries no extras, and in that case no service is
        // started.
        if (intent.getExtras() != null) {

            appLogging.log(PushReceiver.class, Level.INFO, "Intent extras available. Starting related service.");

            Intent intentPushService = new Intent(context, PushProcessingService.class);
            intentPushService.putExtras(intent.getExtras());
            // From API 26 an app in the background cannot start a plain service, so
            // startForegroundService is used there, and the started service must then call
            // startForeground within a short time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intentPushService);
            } else {
                context.startService(intentPushService);
            }

        } else {

            appLogging.log(PushReceiver.class, Level.INFO, "Unable to start related service as intent extras " +
                    "are not available.");

        }

    }
}
