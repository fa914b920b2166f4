/*
 * Produces demo locations by picking a random entry from a JSON array stored in the default shared
 * preferences under "demo_locations". Each entry needs provider, lat, lon and accuracy fields; any
 * missing or bad field, or an empty list, yields a null location. getLastKnownLocation returns a
 * fresh pick at once, while the single-update and service paths each deliver one pick through a
 * Handler after TIME_OUT ms. Service mode does not repeat, and the timeout and removal methods do
 * nothing.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mock location Provider for providing demo location data
 */
public class MockLocationFinder extends LocationProviders 
{
	
	public static final String TAG = "MockLocationFinder";
	
	private Context mContext;
	Handler schedulerHandler;
	
	private SharedPreferences sharedPreferences;
	
	 /**
	  * Fixed 10000 ms delay before each posted delivery; setLocationTimeOut does not change it.
	  */
	 public static final long TIME_OUT = 10000;
	 
	 private static final String MOCK_PROVIDER = LocationManager.GPS_PROVIDER;
	 private AppLogging appLogging = AppLogging.getInstance();
	
	// ************ Constructor ********************
	
	public MockLocationFinder(Context context)
	{
		schedulerHandler = new Handler();
		
		mContext = context;
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Returns the random Demo location as per the data stored in the preference settings.
	 */
	@Override
	public Location getLastKnownLocation() 
	{
		// Picks again on every call, so two calls in a row can return different locations or null.
		return getRandomDemoLocation();
	}

	/**
	 * To find random location after certain time.
	 */
	@Override
	public void setLocationListener(LocationListener listener) 
	{
		final LocationListener locationListener = listener;
		// Delivers exactly one location 10 s later; nothing cancels it, since
		// removeLocationUpdateListener is empty.
		schedulerHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				locationListener.onLocationChanged(getRandomDemoLocation());
			}
		}, TIME_OUT);
	}
	
	/**
	 * Setting the location timeout
	 */
	@Override
	public void setLocationTimeOut(long timeout) 
	{
	}

	/**
	 * Location update listener removal
	 */
	@Override
	public void removeLocationUpdateListener() 
	{
	}

	/**
	 * For service actions 
	 */
	@Override
	public void setLocationServiceActions(final LocationAsServiceListener locationAsServiceListener, long delay) 
	{
		// Posted once and not rescheduled, so service mode yields a single update.
		schedulerHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				Location location = getRandomDemoLocation();
				// No demo location, or one with an unknown provider, is reported as null.
                locationAsServiceListener.serviceLocationUpdate(location, location != null ? location.getProvider() : null,
                        location != null ? getProvider(location.getProvider()) : -1);
			}
		}, TIME_OUT);
	}

    private int getProvider(String provider) {
        // Case-sensitive mapping: "gps" gives 0, "network" 1, "passive" 2, "cellid" 3, anything
        // else -1.
        return provider.equals(LocationManager.GPS_PROVIDER)?0:
                provider.equals(LocationManager.NETWORK_PROVIDER)?1:
                        provider.equals(LocationManager.PASSIVE_PROVIDER)?2:
                                provider.equals("cellid")?3:-1;
    }

    /**
	 * The provided for the Provider
	 */
	@Override
	public String getLocationProvider() 
	{
		return LocationManager.GPS_PROVIDER;

	}
	
	@Override
	public void removeLocationAsServiceListener() {
		
	}
	
	/**
	 * Random Demo location out of list of stored locations
	 * @return
	 */
	private Location getRandomDemoLocation()
	{
		Location	location		=	null;
		try {
			// A missing key reads as "", which the JSONArray constructor rejects; an empty array
			// "[]" makes nextInt(0) throw. Both are caught below and give null.
			JSONArray demoLocations = new JSONArray(sharedPreferences.getString("demo_locations", ""));
			
			Random r = new Random();
			int value = r.nextInt(demoLocations.length());
			JSONObject locObj = demoLocations.getJSONObject(value);
			// The provider is matched case-insensitively after trimming, e.g. " GPS " becomes
			// "gps"; any other value leaves location null, the next line throws, and the method
			// returns null.
			if(locObj.getString("provider").trim().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				location = new Location(LocationManager.GPS_PROVIDER);
			} else if(locObj.getString("provider").trim().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
				location = new Location(LocationManager.NETWORK_PROVIDER);
			} else if(locObj.getString("provider").trim().equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER)) {
				location = new Location(LocationManager.PASSIVE_PROVIDER);
			} else if(locObj.getString("provider").trim().equalsIgnoreCase("cellid")) {
				location = new Location("cellid");
			}
			
			location.setLatitude(Double.parseDouble(locObj.getString("lat")));
			location.setLongitude(Double.parseDouble(locObj.getString("lon")));
			location.setTime(Calendar.getInstance().getTime().getTime());
			// Accuracy must be present and numeric; otherwise the exception is logged and the
			// method returns null.
			location.setAccuracy(Float.parseFloat(locObj.getString("accuracy")));
			
		} catch (Exception e) {
            appLogging.log(MockLocationFinder.class, e);
		}
		
		return location;
	}
}
