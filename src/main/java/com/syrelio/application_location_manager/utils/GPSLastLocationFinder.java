/*
 * Wraps Android's GPS provider in two modes that share one LocationManager and one Handler. In
 * single-update mode, setLocationListener requests fixes for singleUpdateListener and posts a
 * timeout; the first fix, or the null the timeout delivers, goes to the caller's listener, and all
 * listening then stops. In service mode, setLocationServiceActions registers locationForService
 * and an NMEA listener and schedules mUpdateTimeTask after a delay. Fixes that meet
 * accuracyAccepted are reported at once; others are collected, and when the delay ends the most
 * accurate one, or a recent enough last-known location, is reported. The NMEA listener captures
 * one satellite UTC time, which stamps the next reported fix unless device time is configured.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;

public class GPSLastLocationFinder extends LocationProviders {

	public static final String TAG = "GPSLastLocationFinder";
	public AppLogging appLogging = AppLogging.getInstance();
	protected LocationManager locationManager;
	protected Criteria criteria;
	protected Context context;
	protected LocationListener locationListener;
	protected LocationAsServiceListener locationAsServiceListener;

	/**
	 * Single-update timeout in milliseconds. setLocationTimeOut changes it, and the new value
	 * applies only to later setLocationListener calls.
	 */
	private long TIME_OUT = 10000;
	/**
	 * Minimum time of 60 s between fixes requested for single-update mode, paired with a 1 m
	 * minimum distance.
	 */
	private long UPDATE_INTERVAL = 60000;
	/**
	 * -1 means no unused GPS time has been read from NMEA; fixes then keep their own time.
	 */
	private long nmeaTime=-1;
	/**
	 * Fixes that missed accuracyAccepted, created on first use; null means none has been collected
	 * in this session.
	 */
	private Vector<Location> locationVector;
	private String provider;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * that thread needs a Looper and all posted tasks run on it.
	 */
	Handler schedulerHandler = new Handler() {

	};

	/**
	 * Delivers null through singleUpdateListener, so a timeout reaches the caller as "no fix" and
	 * tears down listening exactly as a real fix does.
	 */
	Runnable stopLocationUpdateProcess = new Runnable() {
		@Override
		public void run() {
			if (singleUpdateListener != null) {
				singleUpdateListener.onLocationChanged((Location) null);

			}

		}
	};

	LocationListener singleUpdateListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In SingleUpdateListener onLocationChanged - " + location);
			// With CONSIDER_DEVICE_TIME the fix's own time is replaced by the device clock; a null
			// from the timeout is passed on unchanged.
			if (ApplicationConstants.CONSIDER_DEVICE_TIME && location!=null) {
				location.setTime(System.currentTimeMillis());
				appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In SingleUpdateListener onLocationChanged after time update - " + location);
			}
			if (locationListener != null) {
				locationListener.onLocationChanged(location);
			}
			// Makes this mode one-shot. It also cancels the timeout and any service-mode
			// listeners, because removeLocationUpdateListener clears everything.
			removeLocationUpdateListener();

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle bundle) {
			appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In SingleUpdateListener onStatusChanged Provider - " + provider + " Status - " + status);
			if (locationListener != null) {
				locationListener.onStatusChanged(provider, status, bundle);
			}

		}

		@Override
		public void onProviderEnabled(String provider) {
			appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In SingleUpdateListener onProviderEnabled Provider - " + provider);
			if (locationListener != null) {
				locationListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In SingleUpdateListener onProviderDisabled Provider - " + provider);
			if (locationListener != null) {
				locationListener.onProviderDisabled(provider);
			}
		}
	};

	/**
	 * Picks the collected fix with the smallest getAccuracy() value. For accuracies 40, 15 and 25
	 * it picks 15, and on a tie the earlier fix stays.
	 */
	public Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			removeLocationUpdateListener();
			Location location = null;
			if (locationVector != null && locationVector.size() > 0) {
				Iterator<Location> locIterator = locationVector.iterator();
				while (locIterator.hasNext()) {
					Location tempLocation = locIterator.next();
					if (tempLocation != null) {
						if (location == null) {
							location = tempLocation;
						} else {
							if (tempLocation.getAccuracy() < location.getAccuracy()) {
								location = tempLocation;
							}
						}
					}
				}
			}
			// Emptied so the next service session starts without this session's fixes.
			locationVector = null;
			// An age of -1 turns off the fallback. Otherwise the last known GPS fix is used only
			// if it is within that many milliseconds of now: with 120000, a fix 90 s old is used
			// and one 3 min old is not.
			if (location == null && lastKnownLocationAge != -1) {
				Location lastKnownLocation = getLastKnownLocation();
				appLogging.log(GPSLastLocationFinder.class, Level.INFO, "Considering LastKnownLocation - " + lastKnownLocation);
				if (lastKnownLocation != null && General.getTimeDifference(lastKnownLocation.getTime(), System.currentTimeMillis()) <= lastKnownLocationAge) {
					location = lastKnownLocation;
				}
			}
			// May report null; the provider id is always 0 from this class.
			locationAsServiceListener.serviceLocationUpdate(location, provider, 0);
		}
	};

	LocationListener locationForService = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In locationForService onLocationChanged - " + location);
			// When no accuracy is demanded, every fix is reported as soon as it arrives, with its
			// time taken from NMEA only if a time is waiting.
			if (accuracyAccepted.doubleValue() == -1) { // no accuracy to be
				// achieved was specified
				if (location != null && nmeaTime != -1) {
					if(ApplicationConstants.CONSIDER_DEVICE_TIME){
						location.setTime(System.currentTimeMillis());
						appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In locationForService onLocationChanged after time udpdate - " + location);
					}else{
						location.setTime(nmeaTime);
						// The NMEA listener stops after one time, so it stamps this fix only.
						nmeaTime = -1;
					}
				}
				// defaultTimeoutRequired decides whether the first report ends the session;
				// without it, every later fix is reported too.
				if (defaultTimeoutRequired) {
					removeLocationUpdateListener();
				}
				locationAsServiceListener.serviceLocationUpdate(location, provider, 0);
			} else {
				// Lower accuracy values are better. With accuracyAccepted 20, a 12 m fix is
				// reported at once and a 35 m fix is collected for mUpdateTimeTask.
				if (location != null && location.getAccuracy() <= accuracyAccepted) {
					if (nmeaTime != -1) {
						if(ApplicationConstants.CONSIDER_DEVICE_TIME){
							location.setTime(System.currentTimeMillis());
							appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In locationForService onLocationChanged after time udpdate - " + location);
						}else{
							location.setTime(nmeaTime);
							// The NMEA listener stops after one time, so it stamps this fix only.
							nmeaTime = -1;
						}
					}
					if (defaultTimeoutRequired) {
						removeLocationUpdateListener();
					}
					// Collected fixes are dropped because a fix good enough has already been
					// reported.
					if (locationVector != null) {
						locationVector.removeAllElements();
						locationVector = null;
					}
					locationAsServiceListener.serviceLocationUpdate(location, provider, 0);
				} else if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
					// only add locations if the achieved accuracy is not
					// matching
					if (locationVector == null) {
						locationVector = new Vector<Location>();
					}
					// Fixes with a latitude or longitude of exactly 0 are treated as no position
					// and are never collected.
					locationVector.add(location);
				}
			}

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle bundle) {
			appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In locationForService onStatusChanged Provider - " + provider + " Status - " + status);

		}

		@Override
		public void onProviderEnabled(String provider) {
			appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In locationForService onProviderEnabled Provider - " + provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In locationForService onProviderDisabled Provider - " + provider);
			// Disabling GPS ends the session with a null report only when defaultTimeoutRequired
			// is set; otherwise it is only logged.
			if (defaultTimeoutRequired) {
				removeLocationUpdateListener();
				locationAsServiceListener.serviceLocationUpdate(null, provider, 0);
			}

		}
	};
	
	private GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener()
	{
	    final String NMEA_RMC = "$GPRMC";

	    @Override
	    public void onNmeaReceived(long timestamp, String s)
	    {
	        // In an RMC sentence, field 1 is the UTC time (hhmmss.ss) and field 9 the date
	        // (ddmmyy). The explicit +0000 zone makes the parse yield epoch milliseconds in UTC.
	        if (s != null && s.startsWith(NMEA_RMC))
	        {
	            String tokens[] = s.split(",");

	            String utcTime = tokens[1];
	            String utcDate = tokens[9];

	            if (utcTime.length() > 0 && utcDate.length() > 0)
	            {
	                SimpleDateFormat df = new SimpleDateFormat("HHmmss.S ddMMyy Z");

	                String str = utcTime + " " + utcDate + " " + "+0000";
	                try
	                {
	                    Date date = df.parse(str);
	                    nmeaTime = date.getTime();
	                    // The listener removes itself after the first successful parse, so each
	                    // session captures one time. A ParseException leaves it registered to try
	                    // the next sentence.
	                    locationManager.removeNmeaListener(this);
	                }
	                catch (ParseException e)
	                {
	                }
	            }
	        }
	    }
	};

	/**
	 * The provider is always GPS_PROVIDER, so the provider null checks in the setup methods always
	 * pass.
	 */
	public GPSLastLocationFinder(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		this.provider = LocationManager.GPS_PROVIDER;
		this.criteria = new Criteria();
		this.criteria.setAccuracy(Criteria.ACCURACY_FINE);

	}

	@Override
	public Location getLastKnownLocation() {
		Location location = locationManager.getLastKnownLocation(provider);
		return location;
	}

	@Override
	public void setLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
		if (provider != null) {
			locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 1, singleUpdateListener);
			schedulerHandler.postDelayed(stopLocationUpdateProcess, TIME_OUT);
		}

	}

	@Override
	public void setLocationTimeOut(long timeOut) {
		this.TIME_OUT = timeOut;

	}

	@Override
	public void removeLocationUpdateListener() {
		locationManager.removeUpdates(singleUpdateListener);
		schedulerHandler.removeCallbacks(stopLocationUpdateProcess);
		schedulerHandler.removeCallbacks(mUpdateTimeTask);
		locationManager.removeUpdates(locationForService);
		locationManager.removeNmeaListener(nmeaListener);

	}

	@Override
	public void setLocationServiceActions(LocationAsServiceListener locationAsServiceListener, long delay) {
		this.locationAsServiceListener = locationAsServiceListener;
		if (provider != null) {
			// A minimum time of 0 and a minimum distance of 0 deliver every fix during the
			// collection window.
			locationManager.requestLocationUpdates(provider, 0, 0, locationForService);
			locationManager.addNmeaListener(nmeaListener);
			// delay is the length of the collection window before the best collected fix is
			// chosen.
			schedulerHandler.postDelayed(mUpdateTimeTask, delay);
		}

	}

	/**
	 * Unlike removeLocationUpdateListener, this leaves single-update listening and its timeout
	 * running.
	 */
	@Override
	public void removeLocationAsServiceListener() {
		locationManager.removeUpdates(locationForService);
		locationManager.removeNmeaListener(nmeaListener);
		schedulerHandler.removeCallbacks(mUpdateTimeTask);

	}

	@Override
	public String getLocationProvider() {
		return provider;
	}

}
