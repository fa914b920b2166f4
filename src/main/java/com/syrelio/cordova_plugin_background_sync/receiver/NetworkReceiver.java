/*
 * Restarts both sync chains when a broadcast arrives, but only while ApplicationUtils reports
 * internet access. RequestSyncReceiver and SyncRequestReceiver are each scheduled for the current
 * time, and they choose the actual service start.
 */
package com.syrelio.cordova_plugin_background_sync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class NetworkReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(NetworkReceiver.class, Level.INFO, "Network Receiver called");
        // With no connectivity this receiver schedules nothing and leaves any alarms set earlier
        // as they are, so the chains resume only on a later broadcast or alarm.
        if(ApplicationUtils.isInternetAvailable(context)) {
            long now = System.currentTimeMillis();
            appLogging.log(NetworkReceiver.class, Level.INFO, "Internet available, " +
                    "scheduling request sync receiver - " +
                    ApplicationUtils.getDateInUnderstandableFormat(now));
            ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, now);
            now = System.currentTimeMillis();
            appLogging.log(NetworkReceiver.class, Level.INFO, "Internet available, " +
                    "scheduling sync request receiver - " +
                    ApplicationUtils.getDateInUnderstandableFormat(now));
            ApplicationUtils.scheduleReceiverAlarm(context, SyncRequestReceiver.class, now);
        }
    }

}
