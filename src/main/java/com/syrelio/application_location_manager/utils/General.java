/*
 * Holds string keys for preference entries and a helper that gives the absolute gap between two
 * times.
 */
package com.syrelio.application_location_manager.utils;

public final class General {
	public static final String PREFERENCES_FILE = "PREFERENCES_FILE";
	public static final String LOGIN_EMP_ID = "LOGIN_EMP_ID";
	public static final String APPLICATION_BASE_URL = "APPLICATION_BASE_URL";
	public static final String APPLICATION_TODAYS_END_TIME ="APPLICATION_TODAYS_END_TIME";
	public static final String BATTERY_STATE= "BATTERY_STATE";
	
	public static final String APPLICATION_TOMORROWS_START_TIME ="APPLICATION_TOMORROWS_START_TIME";
   public static final String LOGIN_USER_NAME= "LOGIN_USER_NAME";
   public static final String LOGIN_USER_PASSWORD= "LOGIN_USER_PASSWORD";

   
	/**
     * Returns time difference from source and destination
     *
     * @param sourceTime
     * @param destTime
     * @return long
     */
    public static long getTimeDifference(long sourceTime, long destTime) {
        // The absolute value makes argument order irrelevant: (1000, 4000) and (4000, 1000) both
        // give 3000. Callers pass milliseconds from Location.getTime() and
        // System.currentTimeMillis().
        return Math.abs(sourceTime - destTime);
    }
}
