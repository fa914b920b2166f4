/*
 * Plain mutable holder for one satellite reading: three int counts named event, found and fixed,
 * plus a timestamp string, each with a getter and setter, and a toString that prints all four for
 * logging.
 */
package com.syrelio.application_location_manager.fused_location_components.model;

public class GpsSatelliteModel 
{
	private int satelliteEvent;
	private int satelliteFound;
	private int satelliteFixed;
	/**
	 * The timestamp is kept as a String rather than a Date, so it is stored and printed exactly as
	 * the caller formatted it.
	 */
	private String timestamp;
	public int getSatelliteEvent() 
	{
		return satelliteEvent;
	}
	public void setSatelliteEvent(int satelliteEvent) 
	{
		this.satelliteEvent = satelliteEvent;
	}
	public int getSatelliteFound() 
	{
		return satelliteFound;
	}
	public void setSatelliteFound(int satelliteFound) 
	{
		this.satelliteFound = satelliteFound;
	}
	public int getSatelliteFixed() 
	{
		return satelliteFixed;
	}
	public void setSatelliteFixed(int satelliteFixed) 
	{
		this.satelliteFixed = satelliteFixed;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	@Override
	public String toString() 
	{
		return "GpsSatelliteModel{" +
				"satelliteEvent=" + satelliteEvent +
				", satelliteFound=" + satelliteFound +
				", satelliteFixed=" + satelliteFixed +
				", timestamp='" + timestamp + '\'' +
				'}';
	}
}
