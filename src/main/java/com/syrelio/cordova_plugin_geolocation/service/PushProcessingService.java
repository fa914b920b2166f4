package com.syrelio.cordova_plugin_geolocation.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.database.geofence.GeofenceDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.plugin_logic.GeolocationParser;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * Acts on one push (started with startForegroundService, so it goes foreground at once). The
 * alertType extra (a String, as a push carries every value) says what: 11, 12, 13 insert, delete
 * or update the geofence whose JSON is under KEY_JSON_DATA; 55 starts tracking if it should run
 * and does not; 16 and 17 start and stop tracking as the Cordova actions do. Then it stops.
 */
public class PushProcessingService extends Service {

    private static final int NOTIFICATION_ID = 5;
    private static final String NOTIFICATION_CHANNEL_ID = "com.syrelio.teampilot";

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Push Processing",
                    NotificationManager.IMPORTANCE_NONE));
            startForeground(NOTIFICATION_ID, new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(ApplicationConstants.DEFAULT_NOTIFICATION_TEXT).build());
        }
        Bundle extras = intent != null ? intent.getExtras() : null;
        String alertTypeValue = extras != null ? extras.getString(ApplicationConstants.PUSH_EXTRA_ALERT_TYPE_KEY) : null;
        int alertType = alertTypeValue != null ? Integer.parseInt(alertTypeValue) : -1;
        String json = extras != null ? extras.getString(ApplicationConstants.KEY_JSON_DATA) : null;
        appLogging.log(PushProcessingService.class, Level.INFO, "Push alert type - " + alertType);
        GeofenceDatabaseOperation geofenceDatabaseOperation = new GeofenceDatabaseOperation(this);
        switch (alertType) {
            case ApplicationConstants.PUSH_INSERT_GEOFENCE_ALERT_TYPE_VALUE:
                geofenceDatabaseOperation.insertRequest(json);
                break;
            case ApplicationConstants.PUSH_DELETE_GEOFENCE_ALERT_TYPE_VALUE:
                geofenceDatabaseOperation.deleteRequest(json);
                break;
            case ApplicationConstants.PUSH_UPDATE_GEOFENCE_ALERT_TYPE_VALUE:
                geofenceDatabaseOperation.updateRequest(json);
                break;
            case ApplicationConstants.PUSH_LOCATION_TRACKING_CHECK_ALERT_TYPE_VALUE:
                if (!TrackingUtils.isTrackingServiceRunning(this) && new TrackingRules(this).continueTracking()) {
                    TrackingUtils.scheduleTrackingStartReceiverAlarm(this, System.currentTimeMillis());
                }
                break;
            case ApplicationConstants.PUSH_START_TRACKING:
                new GeolocationParser(this, null).startTracking();
                break;
            case ApplicationConstants.PUSH_STOP_TRACKING:
                new GeolocationParser(this, null).stopTracking();
                break;
            default:
                break;
        }
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
