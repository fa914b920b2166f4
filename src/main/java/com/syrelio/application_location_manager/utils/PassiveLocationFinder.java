package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * <code>PassiveLocationFinder</code> class will be used for determining
 * location using PASSIVE_PROVIDER. This class will make use of all the methods
 * available in LocationManager class.
 * 
 */

public class PassiveLocationFinder extends LocationProviders {

	public final static String TAG = "PassiveLocationFinder";

	protected Criteria criteria;
	protected Context context;
	protected LocationManager locationManager;
	protected LocationListener locationListener;
	protected LocationAsServiceListener locationAsServiceListener;

	private AppLogging appLogging = AppLogging.getInstance();

	private String provider;

	private long TIME_OUT = 10 * 1000; // default will be 10 seconds

	Handler schedulerHandler = new Handler() {
	};

	/**
	 * Runs when no fix arrives within TIME_OUT. It sends null through singleUpdateListener, so the
	 * caller receives onLocationChanged(null) and the listeners are removed.
	 */
	Runnable stopLocationUpdateProcess = new Runnable() {
		public void run() {

			if (singleUpdateListener != null) {
				singleUpdateListener.onLocationChanged((Location) null);
			}

		}
	};

	/**
	 * Unlike NetworkLocationFinder, this listener keeps the provider's fix time and does not apply
	 * CONSIDER_DEVICE_TIME.
	 */
	LocationListener singleUpdateListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			appLogging.log(PassiveLocationFinder.class, Level.INFO,
					"In SingleUpdateListener onLocationChanged - " + location);

			if (locationListener != null) {
				locationListener.onLocationChanged(location);
			}

			// This also removes locationForService, so any running service updates stop after one
			// single update.
			removeLocationUpdateListener();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			appLogging.log(PassiveLocationFinder.class, Level.INFO,
					"In SingleUpdateListener onStatusChanged Provider - "
							+ provider + " Status - " + status);

			if (locationListener != null) {
				locationListener.onStatusChanged(provider, status, extras);
			}

		}

		@Override
		public void onProviderEnabled(String provider) {

			appLogging.log(PassiveLocationFinder.class, Level.INFO,
					"In SingleUpdateListener onProviderEnabled Provider - "
							+ provider);

			if (locationListener != null) {
				locationListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

			appLogging.log(PassiveLocationFinder.class, Level.INFO,
					"In SingleUpdateListener onProviderDisabled Provider - "
							+ provider);

			if (locationListener != null) {
				locationListener.onProviderDisabled(provider);
			}
		}
	};

	LocationListener locationForService = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			appLogging.log(PassiveLocationFinder.class, Level.INFO,
					"In locationForService onLocationChanged - " + location);

			// No timer, collection or last-known fallback here. With -1 every fix is forwarded.
			// Otherwise fixes wider than accuracyAccepted are dropped silently, and updates
			// continue until removed.
			if (accuracyAccepted == -1) {
				locationAsServiceListener.serviceLocationUpdate(location,
						provider, 2);

			} else {
				if (location != null
						&& location.getAccuracy() <= accuracyAccepted) {

					locationAsServiceListener
							.serviceLocationUpdate(
									location,
									provider,
									2);
				}
			}

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			appLogging.log(PassiveLocationFinder.class, Level.INFO,
					"In locationForService onStatusChanged Provider - "
							+ provider + " Status - " + status);
		}

		@Override
		public void onProviderEnabled(String provider) {

			appLogging.log(PassiveLocationFinder.class, Level.INFO,
					"In locationForService onProviderEnabled Provider - "
							+ provider);

		}

		// A disabled provider is only logged. Service updates keep running.
		@Override
		public void onProviderDisabled(String provider) {

			appLogging.log(PassiveLocationFinder.class, Level.INFO,
					"In locationForService onProviderDisabled Provider - "
							+ provider);

		}
	};

	/**
	 * Constructor for <code>PassiveLocationFinder</code> class.
	 * 
	 * @param Context
	 *            context object of an Activity/Service
	 * 
	 */

	public PassiveLocationFinder(Context context) {

		this.context = context;

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		provider = LocationManager.PASSIVE_PROVIDER;

	}

	/**
	 * This method sets the timeout for the single location update to come.
	 * 
	 * @param long
	 */

	public void setLocationTimeOut(long timeOut) {

		this.TIME_OUT = timeOut;
	}

	/**
	 * This method is used for enabling a single update from the location
	 * provider. Automatically, the <code> locationListener < /code> will be
	 * removed after a single update
	 * 
	 * @param LocationListener
	 *            locationListener
	 */

	public void setLocationListener(LocationListener locationListener) {

		this.locationListener = locationListener;

		if (provider != null) {
			// Callbacks are bound to the main looper, so they arrive on the main thread whatever
			// thread calls this. 0 ms and 0 m pass on every fix the provider reports.
			locationManager.requestLocationUpdates(provider, 0, 0,
					singleUpdateListener, context.getMainLooper());

			schedulerHandler.postDelayed(stopLocationUpdateProcess, TIME_OUT);
		}

	}

	/**
	 * This method is used for enabling updates from the location provider at the
	 * specified interval .
	 * 
	 * @param LocationListener
	 *            locationAsServiceListener , long timeInterval
	 */

	@Override
	public void setLocationServiceActions(
			LocationAsServiceListener locationAsServiceListener,
			long timeInterval) {

		this.locationAsServiceListener = locationAsServiceListener;

		if (provider != null) {
			// Here timeInterval is the minimum time between updates. In NetworkLocationFinder the
			// same argument is a one-off collection window.
			locationManager.requestLocationUpdates(provider, timeInterval, 0,
					locationForService);
		}
	}

	/**
	 * This method is used for removing location updates through given location
	 * listener
	 */

	@Override
	public void removeLocationAsServiceListener() {

		locationManager.removeUpdates(locationForService);
	}

	/**
	 * This method returns the last known location for the provider.
	 * 
	 * @return Location
	 */

	@Override
	public Location getLastKnownLocation() {

		Location location = locationManager.getLastKnownLocation(provider);

		return location;
	}

	/**
	 * This method returns the location provider string.
	 * 
	 * @return String provider
	 */

	@Override
	public String getLocationProvider() {

		return provider;
	}

	/**
	 * This method is used for removing location updates through the location
	 * listener.
	 * 
	 */

	@Override
	public void removeLocationUpdateListener() {

		locationManager.removeUpdates(singleUpdateListener);

		schedulerHandler.removeCallbacks(stopLocationUpdateProcess);

		// Service mode posts no task, so only the single-update timeout needs cancelling.
		locationManager.removeUpdates(locationForService);
	}



}
