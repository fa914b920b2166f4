/*
 * Runs several location providers side by side and, once each period, hands the caller one chosen
 * location. The constructor builds a provider for each id through LocationProviderFactory and
 * schedules the first analysis. startService takes a partial wake lock and starts each provider in
 * service mode; their reports land in locationMap, keyed by provider name.
 * acquiredLocationAnalysis picks one location, passes it or null to the caller's listener, clears
 * the map and reschedules itself. stopService releases the wake lock and cancels the providers and
 * the analysis. startService must run before stopService, because the wake lock is created in
 * startService.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.PowerManager;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.util.HashMap;

public class LocationFinder {

	Handler scheduleHandler = new Handler();

	private HashMap<String, Location> locationMap;
	private LocationListener locationListener;
	private LocationProviderFactory locationProviderFactory;
	private int[] providers;
	private LocationProviders[] cachedLocationProviders;
	private Context context;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private long actualDelay;
	private long delayForAnalysis;
	private static final String POWER_MANAGER_TAG = "POWER_MANAGER_TAG";

	LocationAsServiceListener locationAsServiceListener = new LocationAsServiceListener() {

		@Override
		public void serviceLocationUpdate(Location location, String provder, int providerID) {
			// A later report from the same provider overwrites the earlier one within a period.
			locationMap.put(provder, location);
		}
	};

	public LocationFinder(Context context, long delay, int[] providers, LocationListener locationListener) {
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		this.actualDelay = delay;
		// The analysis runs 100 ms after the providers' collection window, so their end-of-window
		// reports are already in the map. A delay of 30000 gives 30100.
		this.delayForAnalysis = actualDelay + 100;
		this.context = context;
		this.providers = providers;
		this.locationListener = locationListener;
		locationProviderFactory = new LocationProviderFactory(this.context);
		cachedLocationProviders = new LocationProviders[providers.length];
		this.locationMap = new HashMap<String, Location>();
		for (int i = 0; i < providers.length; i++) {
			LocationProviders locationProviders = locationProviderFactory.getLocationProvider(providers[i]);
			cachedLocationProviders[i] = locationProviders;
		}
		// Posted before startService, so if the service has not started yet, the first period
		// gives the listener null.
		scheduleHandler.postDelayed(acquiredLocationAnalysis, delayForAnalysis);
	}

	public void startService() {
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_MANAGER_TAG);
		wakeLock.acquire();
		for (LocationProviders locationProviders : cachedLocationProviders) {
			// -1 makes each provider report fixes without an accuracy threshold.
			locationProviders.accuracyAccepted = -1.0;
			locationProviders.setLocationServiceActions(locationAsServiceListener, actualDelay);
		}
		// A start after stopService posts the analysis again; the first start keeps the one
		// posted at construction.
		scheduleHandler.removeCallbacks(acquiredLocationAnalysis);
		scheduleHandler.postDelayed(acquiredLocationAnalysis, delayForAnalysis);
	}

	public void stopService() {
		wakeLock.release();
		for (LocationProviders locationProviders : cachedLocationProviders) {
			locationProviders.removeLocationUpdateListener();
		}
		scheduleHandler.removeCallbacks(acquiredLocationAnalysis);
	}

	Runnable acquiredLocationAnalysis = new Runnable() {
		@Override
		public void run() {
			{
				Location location = null;
				float acyracy = Float.MAX_VALUE;
				long defaultTime = Long.MAX_VALUE;
				long time = Long.MAX_VALUE;
				// Pick the most accurate location reported by the providers
				for (LocationProviders locationProvider : cachedLocationProviders) {
					Location tempLocation = locationMap.get(locationProvider.getLocationProvider());
					if (tempLocation != null) {
						float tempAccuracy = tempLocation.getAccuracy();
						long tempTime = tempLocation.getTime();
						// defaultTime is Long.MAX_VALUE, so the first test holds for any real fix
						// time, and the choice comes down to the lowest accuracy value. GPS at 8 m
						// beats network at 40 m, and on a tie the provider listed earlier stays.
						if (tempTime < defaultTime && tempAccuracy < acyracy) {
							location = tempLocation;
							acyracy = tempAccuracy;
							time = tempTime;
						} else if (tempTime > defaultTime && acyracy == Float.MAX_VALUE && tempTime < time) {
							location = tempLocation;
							time = tempTime;
						}
					}
				}
				// A time of 0 is replaced with the current time before delivery.
				if (location != null && location.getTime() == 0) {
					location.setTime(System.currentTimeMillis());
				}
				// Called every period, with null when no provider reported.
				locationListener.onLocationChanged(location);
			}
			// Reschedules itself, so it repeats until stopService removes it. Clearing the map
			// means the next period sees only fresh reports.
			scheduleHandler.postDelayed(this, delayForAnalysis);
			locationMap.clear();
		}
	};

}
