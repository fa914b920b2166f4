/*
 * Starts several location providers together, built by LocationProviderFactory from the integer
 * codes in providersSequence, with one shared timeout and listener. On construction, if the
 * preference flag still reads "NO", it registers GPS and passive updates delivered to
 * LocationChangedReceiver through PendingIntents and stores "YES", so later instances skip this.
 * getLastKnownLocation chooses among the system providers' cached fixes and falls back to a
 * position saved in shared preferences. setLocationTimeOut must come before getLocation.
 */
package com.syrelio.application_location_manager.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.syrelio.application_location_manager.receivers.LocationChangedReceiver;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.util.List;

public class CentralLocationFinder {

	private Context context;
	protected LocationManager locationManager;
	private LocationProviderFactory locationProviderFactory;
	private int[] providersSequence;
	private long locationTimeOut;
	private LocationProviders[] cachedLocationProviders;
	private LocationListener locationListener;
	
	protected PendingIntent gpsLocationListener;
	protected PendingIntent passiveLocationListener;

	public CentralLocationFinder(Context context,
			LocationListener locationListener, int[] providersSequence) {
		this.context = context;

		locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);
		this.locationListener = locationListener;
		this.providersSequence = providersSequence;
		locationProviderFactory = new LocationProviderFactory(this.context);
		cachedLocationProviders = new LocationProviders[providersSequence.length];
		SharedPreferences mSettings = context.getSharedPreferences(
				ApplicationConstants.SHARED_PREFERENCE_FILE,
				Context.MODE_APPEND);
		String locationPendingAdded = mSettings.getString(
				ApplicationConstants.LOCATION_PENDING_ADDED, "NO");

		// The flag is committed before the registrations, so the registration runs at most once
		// while the stored value stays "YES".
		if (locationPendingAdded.compareTo("NO") == 0) {
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString(ApplicationConstants.LOCATION_PENDING_ADDED, "YES");
			editor.commit();
			
			Intent gpsIntent = new Intent(
					this.context,
					LocationChangedReceiver.class);
			gpsLocationListener = PendingIntent.getBroadcast(this.context, 0, gpsIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			Intent passiveIntent = new Intent(
					this.context,
					LocationChangedReceiver.class);
			passiveLocationListener = PendingIntent.getBroadcast(this.context, 0, passiveIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Updates arrive at most every 900000 ms and only after 75 m of movement (MAX_TIME and
			// MAX_DISTANCE).
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, ApplicationConstants.MAX_TIME,
					ApplicationConstants.MAX_DISTANCE, gpsLocationListener);
			
			locationManager.requestLocationUpdates(
					LocationManager.PASSIVE_PROVIDER, ApplicationConstants.MAX_TIME,
					ApplicationConstants.MAX_DISTANCE, passiveLocationListener);
		
		}
	}

	public Location getLastKnownLocation() {
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MAX_VALUE;
		long minTime = Long.MAX_VALUE;
		List<String> matchingProviders = locationManager.getAllProviders();
		for (String provider : matchingProviders) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// minTime never changes, so any fix time below Long.MAX_VALUE passes here and the
				// choice falls to the smallest getAccuracy(): GPS at 20 m beats network at 500 m,
				// and on equal accuracy the earlier provider stays.
				if (time < minTime && accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (time > minTime && bestAccuracy == Float.MAX_VALUE
						&& time < bestTime) {
					bestResult = location;
					bestTime = time;
				}
			}
		}

		if (bestResult == null) {// restore the last sent location
			SharedPreferences mSettings = context
					.getSharedPreferences(
							ApplicationConstants.SHARED_PREFERENCE_FILE,
							Context.MODE_APPEND);

			// Defaults of "0" together with the check below make a missing key count as no stored
			// position; a stored coordinate of exactly 0 counts as missing too.
			double lat = Double.valueOf(mSettings.getString(
					ApplicationConstants.LOCATION_PARAMETERS_LAT, "0"));
			double lon = Double.valueOf(mSettings.getString(
					ApplicationConstants.LOCATION_PARAMETERS_LON, "0"));
			String provider = mSettings
					.getString(ApplicationConstants.LOCATION_PARAMETERS_PROVIDER,
							"");

			if (lat != 0 && lon != 0 && !"".equals(provider)) {
				bestResult = new Location(provider);
				bestResult.setLatitude(lat);
				bestResult.setLongitude(lon);
			}

		}

		return bestResult;
	}

	/**
	 * Creates fresh provider instances on every call and overwrites the cached ones, after
	 * removing the earlier ones' listeners.
	 */
	public void getLocation() {

		// Each slot's earlier provider is stopped before it is replaced, and every new provider
		// gets the same listener, so that listener may hear once from each provider, null reports
		// included.
		for (int i = 0; i < providersSequence.length; i++) {
			if (cachedLocationProviders[i] != null) {
				cachedLocationProviders[i].removeLocationUpdateListener();
			}
			LocationProviders locationProviders = locationProviderFactory
					.getLocationProvider(providersSequence[i]);
			cachedLocationProviders[i] = locationProviders;
			// Set before the listener because CellIDLocationFinder schedules its timeout inside
			// setLocationListener from the value it already holds.
			locationProviders.setLocationTimeOut(locationTimeOut);
			locationProviders.setLocationListener(locationListener);

		}

	}

	public void setLocationTimeOut(long locationTimeOut) {
		this.locationTimeOut = locationTimeOut;
	}

	/**
	 * Call only after getLocation has run: until then the slots hold null.
	 */
	public void removeAllLocationUpdateListeners() {
		for (int i = 0; i < providersSequence.length; i++) {
			cachedLocationProviders[i].removeLocationUpdateListener();
		}

	}

	/**
	 * provider is a position in providersSequence, not a provider code.
	 */
	public void removeLocationUpdateListener(int provider) {
		cachedLocationProviders[provider].removeLocationUpdateListener();
	}

}
