package com.syrelio.cordova_plugin_geolocation.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.syrelio.cordova_plugin_geolocation.receiver.BatteryStatusReceiver;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * Runs beside TrackingService and keeps BatteryStatusReceiver registered for battery changes,
 * which no manifest receiver can get.
 */
public class BatteryService extends Service {

    private AppLogging appLogging = AppLogging.getInstance();

    private BatteryStatusReceiver batteryStatusReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(BatteryService.class, Level.INFO, "Registering battery status receiver");
        batteryStatusReceiver = new BatteryStatusReceiver();
        registerReceiver(batteryStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        appLogging.log(BatteryService.class, Level.INFO, "Unregistering battery status receiver");
        unregisterReceiver(batteryStatusReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
