/*
 * Extends Location with app-side data: battery state, address, a primary id, an analysis delay and
 * a sync status that starts as "NOT SYNCED". It can render the coordinates and that data as one
 * log-style line.
 */
package com.syrelio.application_location_manager.utils.base;

import android.location.Location;

import java.util.Date;

public class LocalizedLocation extends Location{
	
	private String battery_stat;
	
	private String address;

	private String showString;
		
	private long delayForAnalysis;
	
	private int primaryID;
	
	/**
	 * Stays "NOT SYNCED" until setSyncStat replaces it. getShowString prints whatever string is
	 * stored here.
	 */
	private String syncStat = "NOT SYNCED";
		
	public LocalizedLocation(String provider) {
		super(provider);
	}

	public LocalizedLocation(Location dest) {
		super(dest);
	}
	
	public String getBattery_stat() {
		return battery_stat;
	}

	public void setBattery_stat(String battery_stat) {
		this.battery_stat = battery_stat;
	}

	/**
	 * Rebuilds the text from current values on every call, overwriting showString. An unset
	 * battery_stat prints as "null", and the time is formatted in the device's default locale and
	 * time zone.
	 */
	public String getShowString() {
		
		showString = "Location Received :: : Provider : " + this.getProvider()
					+ " : Latitude : " + this.getLatitude()
					+ " : Longitude : " + this.getLongitude()
					+ " : Accuracy : " + this.getAccuracy()
					+ " : Time : " + new Date(this.getTime()).toLocaleString()
					+ " : BATTERY STATE :" + battery_stat
					+ " : SYNCED STATE :" + syncStat;
		
		return showString;
	}

	public long getDelayForAnalysis() {
		return delayForAnalysis;
	}

	public void setDelayForAnalysis(long delayForAnalysis) {
		this.delayForAnalysis = delayForAnalysis;
	}
	
	/**
	 * Copies only latitude, longitude, provider and time. Accuracy, altitude, speed, bearing and
	 * extras on this object keep their old values, unlike the copy constructor, which takes every
	 * field of the source.
	 */
	public void setLocationToLocal(Location location) {
				
		this.setLatitude(location.getLatitude());
		this.setLongitude(location.getLongitude());
		this.setProvider(location.getProvider());
		this.setTime(location.getTime());
	}

	public int getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(int primaryID) {
		this.primaryID = primaryID;
	}

	public void setSyncStat(String syncStat) {
		this.syncStat = syncStat;
	}

	public String getSyncStat() {
		return syncStat;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
}
