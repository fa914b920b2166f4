/*
 * Handles any broadcast it receives by checking for internet access. When ApplicationUtils reports
 * a connection, it sets an alarm for LogsSyncReceiver at the current time, so a sync that was held
 * back while offline starts promptly.
 */
package com.syrelio.cordova_plugin_logging.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * NetworkReceiver triggers when network status has changed
 * It schedules request sync receiver if internet is available
 */

public class NetworkReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        appLogging.log(NetworkReceiver.class, Level.INFO, "Network Receiver called");

        // Losing the connection schedules nothing here. LogsSyncService already sets its own retry
        // alarm when it finds no internet.
        if (ApplicationUtils.isInternetAvailable(context)) {
            long now = System.currentTimeMillis();
            appLogging.log(NetworkReceiver.class, Level.INFO, "Internet available, scheduling request sync receiver - " + now);
            ApplicationUtils.scheduleReceiverAlarm(context, LogsSyncReceiver.class, now);
        }
    }
}
