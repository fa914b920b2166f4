/*
 * Holds the integer codes for location providers and modes, an API key header name, distance and
 * time limits, shared-preference keys and log file locations used by the location classes.
 */
package com.syrelio.application_location_manager.utils;

import android.os.Environment;

import java.io.File;

public class ApplicationConstants {
	
	/**
	 * CentralLocationFinder hands these codes to LocationProviderFactory through
	 * providersSequence; CELL_ID_PROVIDER also goes with each of CellIDLocationFinder's service
	 * updates.
	 */
	public static final int GPS_PROVIDER = 0;
	public static final int NETWORK_PROVIDER = 1;
	public static final int PASSIVE_PROVIDER = 2;
	public static final int CELL_ID_PROVIDER = 3;
	public static final int MOCK_LOCATION_PROVIDER = 4;
	public static final int MLP_PROVIDER = 5;
	public static final int TRAIL_LOCATION_PROVIDER = 6;
	
	public static final int GPS_ONLY = 1;
	public static final int FUSED = 2;
	
	public final static String SECO_KEY_NAME = "X-API-Key";
	public final static String SECO_KEY_VALUE = "YOUR_API_KEY_PLACEHOLDER";
	
	public static int DEFAULT_RADIUS = 150;
	/**
	 * Computed once when the class loads: 150/2 gives 75, and assigning DEFAULT_RADIUS later
	 * leaves this at 75.
	 */
	public static int MAX_DISTANCE = DEFAULT_RADIUS/2;
	/**
	 * 1000*60*15 = 900000 ms, fifteen minutes; the product fits in int before it widens to long.
	 */
	public static long MAX_TIME = 1000*60*15;
	
	public static String SHARED_PREFERENCE_FILE = "LOCATION_GURU_PREFERENCE_FILE";
	public static String LOCATION_PARAMETERS_LAT = "LOCATION_PARAMETERS_LAT";
	public static String LOCATION_PARAMETERS_LON = "LOCATION_PARAMETERS_LON";
	public static String LOCATION_PARAMETERS_PROVIDER = "LOCATION_PARAMETERS_PROVIDER";
	public static String LOCATION_PENDING_ADDED = "LOCATION_PENDING_ADDED";
	/**
	 * Read once at class load and ends in the path separator, so a folder or file name can be
	 * appended straight on.
	 */
	public static String LOGS_DIR_PATH = Environment.getExternalStorageDirectory()+ File.separator ;
	public static String LOGS_FOLDER_NAME = ".logs";
	public static String LOGS_FILE_NAME = "Logs.log";
	
	public static boolean CONSIDER_DEVICE_TIME = false;
}
