/*
 * Handles any broadcast it receives, without checking the intent's action. It logs the call and
 * sets an alarm for LogsSyncReceiver at the current time, so the log sync cycle starts again right
 * away.
 */
package com.syrelio.cordova_plugin_logging.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * BootReceiver triggers when device is booted
 * It schedules request sync receiver
 */

public class BootReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        appLogging.log(BootReceiver.class, Level.INFO, "BootReceiver called");
        // The alarm time is the current time, so LogsSyncReceiver runs as soon as the alarm fires.
        // The same value is logged, so the log shows what was scheduled.
        long now = System.currentTimeMillis();
        appLogging.log(BootReceiver.class, Level.INFO, "Scheduling request sync receiver - " + now);
        ApplicationUtils.scheduleReceiverAlarm(context, LogsSyncReceiver.class, now);
    }
}
