/*
 * WorkManager job that restarts location tracking when the tracking service is not running and the
 * tracking rules still allow it, by scheduling the start receiver alarm for the current time.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class LocationTrackingWorker extends Worker
{
	private Context context;

	public LocationTrackingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
	{
		super(context, workerParams);
		this.context = context;
	}

	@NonNull
	@Override
	public ListenableWorker.Result doWork()
	{
		// Reports success whatever startTracking did, so WorkManager is never asked to retry this
		// work.
		startTracking();
		return ListenableWorker.Result.success();
	}

	public void startTracking()
	{
		boolean isTrackingServiceRunning = TrackingUtils.isTrackingServiceRunning(context);
		
		if(!isTrackingServiceRunning)
		{
			long time = System.currentTimeMillis();
			// The alarm is scheduled only when continueTracking() returns true; otherwise this
			// branch neither schedules nor logs anything.
			TrackingRules trackingRules = new TrackingRules(context);
			if(trackingRules.continueTracking()){
			// Service is not running, so schedule the start receiver right away
			TrackingUtils.scheduleTrackingStartReceiverAlarm(context,time);
		}
		}else
		{
			AppLogging.getInstance().log(LocationTrackingWorker.class, Level.INFO, "TrackingService is already running");
		}
	}
}
