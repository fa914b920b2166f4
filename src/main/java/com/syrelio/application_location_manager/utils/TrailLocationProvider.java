/*
 * Supplies a repeating, fixed sequence of Location fixes in place of real readings. A static
 * initializer builds one shared ten-slot list: eight fixes with null gaps in two slots, and
 * timestamps one second apart starting from the clock at class load. setLocationListener posts one
 * delayed Runnable per call on a Handler. When it fires, it passes the next slot from
 * getLocationSequentially to the listener, and the index wraps to the start after the last slot.
 * The list is shared by every instance, while the read position belongs to each instance.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.util.Date;
import java.util.Vector;

public class TrailLocationProvider extends LocationProviders {
	
	Context context;
	private String provider;
	
	//handler for delayed call
	Handler schedulerHandler = new Handler();
	
	/**
	 * Delay in milliseconds (10 s) between a setLocationListener call and the single delivery it
	 * schedules.
	 */
	public static final long TIME_OUT = 10000;
	
	/**
	 * Raw Vector filled once at class load and shared by all instances, so reads must cast each
	 * element back to Location.
	 */
	private static Vector locationArray;
	/**
	 * Next slot to hand out, kept per instance, so two providers walk the same shared list
	 * independently.
	 */
	private int locationArrayIndex = 0;
	
	static {
		
		locationArray = new Vector();
		
		// Step added to each later fix's timestamp: location2 gets +1000 ms and location8 gets
		// +7000 ms relative to the clock when the class loaded.
		int milliSecondsFromNow = 1000;
		
		Location location = new Location(LocationManager.GPS_PROVIDER);
		
		location.setLatitude(21.132727);
		location.setLongitude(79.061637);
		location.setAccuracy(10);
	    location.setTime(new Date().getTime()); //  Uses System time in Ms
		
		Location location2 = new Location(LocationManager.NETWORK_PROVIDER);
		location2.setLatitude(21.144495);
		location2.setLongitude(79.061294);
		location2.setAccuracy(12);
	    location2.setTime(new Date().getTime() + milliSecondsFromNow); //  Uses System time in Ms
	    
		Location location3 = new Location(LocationManager.GPS_PROVIDER);
		location3.setLatitude(21.146737);
		location3.setLongitude(79.063954);
		location3.setAccuracy(13);
	    location3.setTime(new Date().getTime() + milliSecondsFromNow * 2); //  Uses System time in Ms
	    
		Location location4 = new Location(LocationManager.NETWORK_PROVIDER);
		location4.setLatitude(21.146176);
		location4.setLongitude(79.068160);
		location4.setAccuracy(14);
	    location4.setTime(new Date().getTime() + milliSecondsFromNow * 3); //  Uses System time in Ms
	    
		Location location5 = new Location(LocationManager.GPS_PROVIDER);
		location5.setLatitude(21.145616);
		location5.setLongitude(79.073482);
		location5.setAccuracy(15);
	    location5.setTime(new Date().getTime() + milliSecondsFromNow * 4); //  Uses System time in Ms
	    
		Location location6 = new Location(LocationManager.NETWORK_PROVIDER);
		location6.setLatitude(21.141133);
		location6.setLongitude(79.073396);
		location6.setAccuracy(16);
	    location6.setTime(new Date().getTime() + milliSecondsFromNow * 5); //  Uses System time in Ms
	    
		Location location7 = new Location(LocationManager.GPS_PROVIDER);
		location7.setLatitude(21.138891);
		location7.setLongitude(79.071250);
		location7.setAccuracy(17);
	    location7.setTime(new Date().getTime() + milliSecondsFromNow * 6); //  Uses System time in Ms
	    
		Location location8 = new Location(LocationManager.GPS_PROVIDER);
		location8.setLatitude(21.135449);
		location8.setLongitude(79.068761);
		location8.setAccuracy(18);
	    location8.setTime(new Date().getTime() + milliSecondsFromNow * 7); //  Uses System time in Ms
	    
	    // Insertion order is delivery order: fix 1, fix 2, null, fixes 3 to 5, null, fixes 6 to 8.
	    // So the third and seventh callbacks of each cycle hand the listener null. The timestamps
	    // stay those set at class load and are not refreshed on later cycles.
	    locationArray.add(location);
	    locationArray.add(location2);
	    locationArray.add(null);
	    locationArray.add(location3);
	    locationArray.add(location4);
	    locationArray.add(location5);
	    locationArray.add(null);
	    locationArray.add(location6);
	    locationArray.add(location7);
	    locationArray.add(location8);
		
	}
	
	
	public TrailLocationProvider(Context context) {
		
		this.context = context;
		
		provider = "trail";
	}
	
	public String getLocationProvider() {
		
		return null;
	}
	

	/**
	 * Each call schedules exactly one delivery. A second call schedules another, and the listener
	 * is not kept or called again after that.
	 */
	public void setLocationListener(final LocationListener locationListener) {
		//delayed call to provide location
		schedulerHandler.postDelayed(new Runnable() {
		   public void run() {
			   locationListener.onLocationChanged(getLocationSequentially());
		   }
		}, TIME_OUT);
	}
	
	/**
	 * Checks for wrap-around before reading, not after. With ten slots, the 11th call sees index
	 * 10, resets it to 0 and returns the first fix again. Slots 2 and 6 return null.
	 */
	private Location getLocationSequentially() {
		
		if(locationArrayIndex >= locationArray.size()) {
			
			locationArrayIndex = 0;
		}
		
		Location location = (Location) locationArray.get(locationArrayIndex);
		
		locationArrayIndex++;
		
		return location;
	}
		
	public Location getLastKnownLocation() {
	
		return null;
	}
	
	public void setLocationTimeOut(long timeOut) {
		
	}

	public void removeLocationUpdateListener() {
		
	}

	public void setLocationServiceActions(LocationAsServiceListener locationAsServiceListener, long timeOut) {
		
	}

	public void removeLocationAsServiceListener() {
		
	}
	
}
