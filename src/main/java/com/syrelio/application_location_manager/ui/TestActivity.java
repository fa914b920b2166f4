/*
 * Activity that exercises LocationComponent under different settings and writes each result to the
 * log through AppLogging. onCreate sets the main layout and calls testCases, which runs only the
 * continuous-update scenario; each other scenario is a private method that builds its own
 * component. The continuous component is kept in a field so onDestroy can remove its time-out and
 * update callbacks when the screen goes away. Two platform LocationListeners are also held: one
 * feeds a list adapter and a location log file, and the other writes a fix into a TextView.
 */
package com.syrelio.application_location_manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.application_location_manager.R;
import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.utils.CentralLocationFinder;
import com.syrelio.application_location_manager.utils.LocationFinder;
import com.syrelio.application_location_manager.utils.LoggingUtil;
import com.syrelio.logging.AppLogging;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.Level;

public class TestActivity extends Activity {
	public static final String TAG = "TestActivity";
	
	LocationFinder locationFinder;
	CentralLocationFinder centralLocationFinder;
	EditText editText;
	int[] providers;
	Intent serviceIntent;
	listLocationAdapter objListLocationAdapter;
	TextView txtView;
	/**
	 * Set only by getContinuousLocationUpdates and null otherwise, which onDestroy checks.
	 */
	LocationComponent continuousLocationComponent;
	/**
	 * Reruns testCases on each click, so every click builds a new component and calls getLocation
	 * on it.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			testCases();
		}
	};
	/**
	 * Shared by the single-fix scenarios. Each callback only logs at INFO level, reporting a
	 * time-out, a last known location or a fresh fix without changing any state.
	 */
	LocationComponentListener locationComponentListener = new LocationComponentListener() {
		@Override
		public void onTimeOut()
		{
			AppLogging.getInstance().log(TestActivity.class, Level.INFO, " timeout reached");
		}
		
		@Override
		public void lastLocation(Location location) 
		{
			AppLogging.getInstance().log(TestActivity.class, Level.INFO, " Last Location - " + location);
		}
		
		@Override
		public void onLocationChanged(Location location)
		{
			AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Location - " + location);
			
		}
	};
	/**
	 * Platform listener whose fixes are appended to the location log under the name "fileName" and
	 * added to the list adapter, which is refreshed after each add. The status and provider
	 * callbacks are left empty.
	 */
	LocationListener locationAsServiceListener = new LocationListener() 
	{	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			
		}
		
		@Override
		public void onLocationChanged(Location location) 
		{	
			// The pattern prints weekday, month name, day and year, then a 12-hour hh:mm time, so
			// a fix at 14:05 shows its time as 02:05.
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm");
			if (location != null) {
				LoggingUtil.appendLocationLog( "TIME : " +formatter.format(location.getTime())+" Provider = " + location.getProvider()+" Latitude ::  "+ location.getLatitude()+" : Longitude :: "+ location.getLongitude(), "fileName");
				objListLocationAdapter.add(location);
				objListLocationAdapter.notifyDataSetChanged();
			}
			else
			{
				// No fix: add a placeholder entry at 0,0 stamped with the current time
				Location loc = new Location(" NO LOCATION AT THIS TIME");
				// This branch logs raw System.currentTimeMillis() instead of the formatted time.
				LoggingUtil.appendLocationLog( "TIME : " +System.currentTimeMillis()+ " NO LOCATION AT THIS TIME", "fileName");
				loc.setLatitude(0);
				loc.setLongitude(0);
				loc.setTime(System.currentTimeMillis());
				objListLocationAdapter.add(loc);
				objListLocationAdapter.notifyDataSetChanged();
			}		
		}
	};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        testCases();
    }
    
	@Override
	protected void onStart() {
			super.onStart();			
	}
	
	private void testCases()
	{
		getContinuousLocationUpdates();
	}
	
	/**
	 * Single fix with a 60,000 ms time-out (1*60*1000) and 28 passed to setLocationAccuracy.
	 * Results go to the shared locationComponentListener.
	 */
	private void getSingleFixWithAccuracy()
	{
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, accuracy accepted - 28");
		LocationComponent locationComponent  = new LocationComponent(this);
		locationComponent.setTimeOut(1*60*1000);
		locationComponent.setLocationAccuracy(28);
		locationComponent.setSingleLocationFix(true);
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}
	
	/**
	 * Single fix with a 120,000 ms time-out and setWaitTillTimeOut(true), with no accuracy value
	 * set.
	 */
	private void getSingleFixWaitingTillTimeOut()
	{
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 2 min. time out, need to wait till time out");
		LocationComponent locationComponent  = new LocationComponent(this);
		locationComponent.setTimeOut(2*60*1000);
		locationComponent.setWaitTillTimeOut(true);
		locationComponent.setSingleLocationFix(true);
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}
	/**
	 * Single fix with a one-minute time-out and a last known location allowed, with no accuracy
	 * value set.
	 */
	private void getSingleFixWithLastLocation()
	{
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, last location allowed");
		LocationComponent locationComponent  = new LocationComponent(this);
		locationComponent.setTimeOut(1*60*1000);
		locationComponent.setLastKnownLocationAllowed(true);
		locationComponent.setSingleLocationFix(true);
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}
	/**
	 * The same as the scenario above, plus setWaitTillTimeOut(true).
	 */
	private void getSingleFixWithLastLocationWaitingTillTimeOut()
	{
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, last location allowed, need to wait till time out");
		LocationComponent locationComponent  = new LocationComponent(this);
		locationComponent.setTimeOut(1*60*1000);
		locationComponent.setLastKnownLocationAllowed(true);
		locationComponent.setWaitTillTimeOut(true);
		locationComponent.setSingleLocationFix(true);
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}
	/**
	 * Combines the last-known-location setting and the accuracy value 28 under the one-minute
	 * time-out.
	 */
	private void getSingleFixWithLastLocationAndAccuracy()
	{
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, last location allowed, accuracy accepted - 28");
		LocationComponent locationComponent  = new LocationComponent(this);
		locationComponent.setTimeOut(1*60*1000);
		locationComponent.setLastKnownLocationAllowed(true);
		locationComponent.setLocationAccuracy(28);
		locationComponent.setSingleLocationFix(true);
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}
	/**
	 * Accuracy value 28 with setWaitTillTimeOut(true) and a one-minute time-out; a last known
	 * location is not enabled.
	 */
	private void getSingleFixWithAccuracyWaitingTillTimeOut()
	{
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, accuracy accepted - 28, need to wait till time out");
		LocationComponent locationComponent  = new LocationComponent(this);
		locationComponent.setTimeOut(1*60*1000);
		locationComponent.setLocationAccuracy(28);
		locationComponent.setWaitTillTimeOut(true);
		locationComponent.setSingleLocationFix(true);
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}
	/**
	 * Enables all three options together: last known location, accuracy value 28 and waiting till
	 * time-out.
	 */
	private void getSingleFixWithLastLocationAndAccuracyWaitingTillTimeOut()
	{
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, last location allowed, accuracy accepted - 28, need to wait till time out");
		LocationComponent locationComponent  = new LocationComponent(this);
		locationComponent.setTimeOut(1*60*1000);
		locationComponent.setLastKnownLocationAllowed(true);
		locationComponent.setLocationAccuracy(28);
		locationComponent.setWaitTillTimeOut(true);
		locationComponent.setSingleLocationFix(true);
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}
	/**
	 * Continuous mode with 500 passed to setLocationAccuracy, a frequency of 3*60*1000 = 180,000
	 * ms (three minutes) and a time-out of 60*60*1000 = 3,600,000 ms (one hour).
	 */
	private void getContinuousLocationUpdates()
	{
		LocationComponent locationComponent  = new LocationComponent(this);
		// Kept in a field so onDestroy can stop this component; a later call overwrites the
		// reference.
		continuousLocationComponent = locationComponent;
		locationComponent.setContinuousLocationUpdate(true);
		locationComponent.setLocationAccuracy(500);
		locationComponent.setLocationFrequency(3*60*1000);
		locationComponent.setTimeOut(60*60*1000);
		// getLastLocation is called synchronously, before any listener is attached, and its result
		// is only logged.
		Location gotLocation = locationComponent.getLastLocation();
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Last Location - " + gotLocation);
		// This scenario uses its own inline listener instead of locationComponentListener, and
		// that listener also only logs.
		locationComponent.setLocationComponentListener(new LocationComponentListener()
		{
			@Override
			public void onTimeOut() 
			{
				AppLogging.getInstance().log(TestActivity.class, Level.INFO, "In OnTimeOut");
			}	
			@Override
			public void lastLocation(Location location) 
			{
				AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Last Location found - " + location);
			}
					
			@Override
			public void onLocationChanged(Location location) 
			{
				AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Location found - " + location);
			}
		});
		// getLocation comes last, after every setting and the listener are in place.
		locationComponent.getLocation();
	}
	/**
	 * Minimal scenario: a single fix with no time-out, accuracy or last-location setting applied.
	 */
	private void getSingleFix()
	{
		LocationComponent lc = new LocationComponent(this);
		lc.setLocationComponentListener(locationComponentListener);
		lc.setSingleLocationFix(true);
		lc.getLocation();
	}
	/**
	 * ArrayAdapter of Location objects for the list fed by locationAsServiceListener. The inflater
	 * comes from the LAYOUT_INFLATER_SERVICE of the given context.
	 */
	class listLocationAdapter extends ArrayAdapter<Location>
	{
		private LayoutInflater mInflater;
		/**
		 * Formats numbers to at most four decimal places without forced trailing zeros, so
		 * 12.345678 becomes 12.3457 and 12.5 stays 12.5.
		 */
		DecimalFormat formater = new DecimalFormat("###.####");
		listLocationAdapter(Context context, int textViewResourceId) 
		{
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
            return convertView;
		}
	}
	/**
	 * Plain holder of five TextView references for one list row.
	 */
	static class ViewHolder {
        public TextView time;
        public TextView fix_no;
        public TextView provider;
        public TextView latitude;
        public TextView longitude;
    
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The continuous updates hold this screen, so they end with it.
	 */
	@Override
	protected void onDestroy() {
		// Only the continuous scenario sets this field, so the check skips cleanup when that
		// scenario never ran. Both removals happen before super.onDestroy.
		if (continuousLocationComponent != null) {
			continuousLocationComponent.removeTimeOutCallback();
			continuousLocationComponent.removeCallbacks();
		}
		super.onDestroy();
	}

   
    /**
     * Logs each provider callback at verbose level under TAG. For a non-null fix it also logs
     * latitude and longitude and shows them in txtView; a null location is ignored.
     */
    protected LocationListener oneShotLastLocationUpdateListener = new LocationListener() 
    {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			Log.v(TAG, "onStatusChanged");
		}
		
		@Override
		public void onProviderEnabled(String provider) 
		{
			Log.v(TAG, "onProviderEnabled");
		}
		
		@Override
		public void onProviderDisabled(String provider)
		{
			Log.v(TAG, "onProviderDisabled");
		}
		
		@Override
		public void onLocationChanged(Location location)
		{
			if(location!=null)
			{
				Log.v(TAG, "LocationListener onLocationChanged :: LAT :: "+location.getLatitude() + " :: LON :: "+location.getLongitude());
				// The fields are joined without separators, so provider gps at 1.5, 2.5 reads
				// "Provider = gpsLat = 1.5Lon = 2.5".
				txtView.setText("Provider = " + location.getProvider()+"Lat = "+ location.getLatitude()+"Lon = "+ location.getLongitude());
			}
		}
	};	
}
