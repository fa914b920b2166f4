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

import java.util.Vector;

import org.apache.log4j.Level;

/**
 * <code>NetworkLocationFinder</code> class will be used for determining location
 * using NETWORK_PROVIDER. This class will make use of all the methods available
 * in LocationManager class.
 * 
 */

public class NetworkLocationFinder extends LocationProviders {

	/**
	 * TIME_OUT is in milliseconds. It only affects setLocationListener calls made after it is
	 * changed.
	 */
	public final static String TAG = "NetworkLocationFinder";

	protected Criteria criteria;
	protected Context context;
	protected LocationManager locationManager;
	protected LocationListener locationListener;
	protected LocationAsServiceListener locationAsServiceListener;

	// locations collected while waiting for one within the accepted accuracy
	private Vector<Location> locationVector;

	public AppLogging appLogging = AppLogging.getInstance();

	private String provider;

	private long TIME_OUT = 10 * 1000; // default will be 10 seconds

	private long UPDATE_INTERVAL = 60 * 1000; // default will be 60 seconds

	/**
	 * Built without a Looper argument, so this Handler posts to the thread that constructs the
	 * finder. That thread must have a Looper.
	 */
	Handler schedulerHandler = new Handler() {
	};

	/**
	 * Runs when no fix arrives within TIME_OUT. It pushes null through singleUpdateListener, so
	 * the caller gets onLocationChanged(null) and cleanup takes the same path as a real fix.
	 */
	Runnable stopLocationUpdateProcess = new Runnable() {
		public void run() {

			if (singleUpdateListener != null) {
				singleUpdateListener.onLocationChanged((Location) null);
			}

		}
	};

	LocationListener singleUpdateListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			appLogging.log(NetworkLocationFinder.class, Level.INFO,
					"In SingleUpdateListener onLocationChanged - " + location);

			// Replaces the fix time with the device clock. Null is skipped because the timeout
			// path sends null.
			if (ApplicationConstants.CONSIDER_DEVICE_TIME && (location != null)) {
				location.setTime(System.currentTimeMillis());
				appLogging
						.log(NetworkLocationFinder.class,
								Level.INFO,
								"In SingleUpdateListener onLocationChanged after time update - "
										+ location);
			}

			if (locationListener != null) {
				locationListener.onLocationChanged(location);
			}

			// This removes both listeners and both scheduled tasks, so a single update also stops
			// any running service collection.
			removeLocationUpdateListener();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			appLogging.log(NetworkLocationFinder.class, Level.INFO,
					"In SingleUpdateListener onStatusChanged Provider - "
							+ provider + " Status - " + status);

			if (locationListener != null) {
				locationListener.onStatusChanged(provider, status, extras);
			}

		}

		@Override
		public void onProviderEnabled(String provider) {

			appLogging.log(NetworkLocationFinder.class, Level.INFO,
					"In SingleUpdateListener onProviderEnabled Provider - "
							+ provider);

			if (locationListener != null) {
				locationListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

			appLogging.log(NetworkLocationFinder.class, Level.INFO,
					"In SingleUpdateListener onProviderDisabled Provider - "
							+ provider);

			if (locationListener != null) {
				locationListener.onProviderDisabled(provider);
			}
		}
	};

	/**
	 * Runs after the timeInterval given to setLocationServiceActions. It stops updates, then picks
	 * the collected fix with the smallest accuracy radius. For example, 50 m and 30 m gives 30 m.
	 * On equal accuracy the earlier fix stays.
	 */
	public Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			removeLocationUpdateListener();

			Location bestLocation = null;

			if (locationVector != null && locationVector.size() > 0) {
				for (Location location : locationVector) {
					if (location != null) {
						if (bestLocation == null) {
							bestLocation = location;
							continue;
						}
						if (location.getAccuracy() < bestLocation.getAccuracy()) {
							bestLocation = location;
						}
					}
				}
			}
			// Emptied so the next collection window starts without this window's fixes.
			locationVector = null;

			// A lastKnownLocationAge of -1 turns off the fallback. Otherwise the last known fix is
			// used only if its time difference is within lastKnownLocationAge.
			if (bestLocation == null
					&& lastKnownLocationAge != -1) {
				
				Location lastKnownLocation = getLastKnownLocation();
				appLogging.log(NetworkLocationFinder.class, Level.INFO,
						"Considering LastKnownLocation - " + lastKnownLocation);
				
				if(lastKnownLocation != null) {
					long diff = General.getTimeDifference(lastKnownLocation.getTime(), System.currentTimeMillis());
					
					if(diff <= lastKnownLocationAge)
						bestLocation = lastKnownLocation;
				}
			}

			// Always delivers, even when bestLocation is still null.
			locationAsServiceListener.serviceLocationUpdate(bestLocation,
					provider, 1);
		}
	};

	LocationListener locationForService = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			appLogging.log(NetworkLocationFinder.class, Level.INFO,
					"In locationForService onLocationChanged - " + location);

			if (ApplicationConstants.CONSIDER_DEVICE_TIME && (location != null)) {
				location.setTime(System.currentTimeMillis());
				appLogging
						.log(NetworkLocationFinder.class,
								Level.INFO,
								"In locationForService onLocationChanged after time update - "
										+ location);
			}

			// An accuracyAccepted of -1 accepts any fix at once. Updates stop only when
			// defaultTimeoutRequired is set. Otherwise fixes keep being forwarded and
			// mUpdateTimeTask stays posted.
			if (accuracyAccepted == -1) {
				if (defaultTimeoutRequired) {
					removeLocationUpdateListener();
				}
				locationAsServiceListener.serviceLocationUpdate(location,
						provider, 1);
			} else {
				// A fix within accuracyAccepted wins immediately, and any fixes collected so far
				// are discarded.
				if (location != null
						&& location.getAccuracy() <= accuracyAccepted) {
					if (defaultTimeoutRequired) {
						removeLocationUpdateListener();
					}

					if (locationVector != null) {
						locationVector.removeAllElements();
						locationVector = null;
					}

					locationAsServiceListener
							.serviceLocationUpdate(
									location,
									provider,
									1);
				} else if (location != null && location.getLatitude() != 0
						&& location.getLongitude() != 0) {

					if (locationVector == null) {
						locationVector = new Vector<Location>();
					}

					locationVector.add(location);
				}
			}

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			appLogging.log(NetworkLocationFinder.class, Level.INFO,
					"In locationForService onStatusChanged Provider - "
							+ provider + " Status - " + status);
		}

		@Override
		public void onProviderEnabled(String provider) {

			appLogging.log(NetworkLocationFinder.class, Level.INFO,
					"In locationForService onProviderEnabled Provider - "
							+ provider);

		}

		@Override
		public void onProviderDisabled(String provider) {

			appLogging.log(NetworkLocationFinder.class, Level.INFO,
					"In locationForService onProviderDisabled Provider - "
							+ provider);

			// Ends the wait early with a null result, but only when defaultTimeoutRequired is set.
			if (defaultTimeoutRequired) {
				removeLocationUpdateListener();
				locationAsServiceListener.serviceLocationUpdate(null, provider,
						1);
			}
		}
	};

	/**
	 * Constructor for <code>NetworkLocationFinder</code> class.
	 * 
	 * @param Context
	 *            context object of an Activity/Service
	 * 
	 */

	public NetworkLocationFinder(Context context) {

		this.context = context;

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		provider = LocationManager.NETWORK_PROVIDER;

	}

	/**
	 * This method sets the timeout for the single location update to come.
	 * 
	 * @param long
	 *            timeOut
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
			// The listener is removed after its first callback, so UPDATE_INTERVAL and the 1 m
			// distance matter only until that first fix.
			locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL,
					1, singleUpdateListener);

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
			// 0 ms and 0 m request every fix. Here timeInterval is the length of the collection
			// window, not an update rate.
			locationManager.requestLocationUpdates(provider, 0, 0,
					locationForService);
			schedulerHandler.postDelayed(mUpdateTimeTask, timeInterval);
		}
	}

	/**
	 * This method is used for removing location updates through given location
	 * listener
	 * 
	 */

	@Override
	public void removeLocationAsServiceListener() {

		// The pending report goes too, so a removed listener is not called.
		locationManager.removeUpdates(locationForService);
		schedulerHandler.removeCallbacks(mUpdateTimeTask);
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

		locationManager.removeUpdates(locationForService);

		schedulerHandler.removeCallbacks(mUpdateTimeTask);
	}

}
