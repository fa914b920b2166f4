/*
 * WorkManager worker that, when run, starts PushProcessingService from the application context,
 * using startForegroundService on API 26 and later and startService on older versions.
 */
package com.syrelio.cordova_plugin_geolocation.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class PushProcessingWorker extends Worker {

    public PushProcessingWorker(
        Context applicationContext, WorkerParameters workerParameters) {
        super(applicationContext, workerParameters);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Intent pushProcessingIntent = new Intent(context, PushProcessingService.class);
        // From API 26 the started service must call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(pushProcessingIntent);
        } else {
            context.startService(pushProcessingIntent);
        }
        // Reports success as soon as the start request is made, so the work result says nothing
        // about how the service's processing ends.
        return Result.success();
    }
}
