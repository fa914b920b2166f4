/*
 * Restarts both sync chains when this broadcast arrives by scheduling RequestSyncReceiver and
 * SyncRequestReceiver to fire at the current time. Each of those receivers then decides whether
 * its service starts at once or after the retry delay.
 */
package com.syrelio.cordova_plugin_background_sync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class BootReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(BootReceiver.class, Level.INFO, "BootReceiver called");
        long now = System.currentTimeMillis();
        appLogging.log(BootReceiver.class, Level.INFO, "Scheduling request sync receiver - " +
                ApplicationUtils.getDateInUnderstandableFormat(now));
        ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, now);
        // The clock is read again before the second alarm, so that alarm and its log line carry
        // their own timestamp rather than the first one's.
        now = System.currentTimeMillis();
        appLogging.log(BootReceiver.class, Level.INFO, "Scheduling sync request receiver - " +
                ApplicationUtils.getDateInUnderstandableFormat(now));
        ApplicationUtils.scheduleReceiverAlarm(context, SyncRequestReceiver.class, now);
    }

}
