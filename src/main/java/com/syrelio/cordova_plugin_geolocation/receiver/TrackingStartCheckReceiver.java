/*
 * Acts as a repeating check on TrackingService. Each run tests whether the service is running and
 * always sets the running-check alarm again. When the service is down, it schedules the start
 * alarm 100 ms out and checks again after TrackingRules.SERVICE_RESTART_CHECK_SCHEDULE; when the
 * service is up, it checks again after TrackingService.SERVICE_RESTART_SCHEDULE.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.service.TrackingService;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * TrackingStartCheckReceiver checks whether the tracking service is running or not, if not running, it schedules the service start.
 */
public class TrackingStartCheckReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(TrackingStartCheckReceiver.class, Level.INFO, "TrackingStartCheckReceiver called");
        if (!TrackingUtils.isTrackingServiceRunning(context)) {
            // The 100 ms offset has the start alarm fire just after this call returns.
            long scheduleTime = System.currentTimeMillis() + 100L;
            TrackingUtils.scheduleTrackingStartReceiverAlarm(context, scheduleTime);
            long trackingServiceRunningCheckTime = System.currentTimeMillis() + TrackingRules.SERVICE_RESTART_CHECK_SCHEDULE;
            registerServiceRestartAlarm(context, trackingServiceRunningCheckTime);
        } else {
            // Both branches set the check alarm again, so the checks go on whether or not a start
            // was needed; only the delay differs.
            long trackingServiceRunningCheckTime = System.currentTimeMillis() + TrackingService.SERVICE_RESTART_SCHEDULE;
            registerServiceRestartAlarm(context, trackingServiceRunningCheckTime);
        }
    }

    /**
     * Register alarm to schedule receiver to check if service running or not
     * @param context context of application.
     */
    private void registerServiceRestartAlarm(Context context, long receiverScheduleTime) {
        appLogging.log(TrackingStartCheckReceiver.class, Level.INFO, "Registering Trackingnservice restart alarm - " + ApplicationUtils.getDateInUnderstandableFormat(receiverScheduleTime));
        TrackingUtils.scheduleTrackingServiceRunningCheckReceiverAlarm(context, receiverScheduleTime);
    }
}
