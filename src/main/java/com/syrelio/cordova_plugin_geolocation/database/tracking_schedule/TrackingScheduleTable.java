package com.syrelio.cordova_plugin_geolocation.database.tracking_schedule;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * This class is used to create/ upgrade tracking schedule table and its columns
 * in the database.
 */
public class TrackingScheduleTable {

	/**
	 * Table name and column names of the tracking schedule table.
	 */
	public static final String TABLE_NAME = "tracking_schedule";
	/**
	 * With SQLite AUTOINCREMENT, ids of deleted rows are not reused.
	 */
	public static final String COLUMN_ID = "_id";
	/**
	 * Day is a plain integer column; nothing in the schema bounds its range or makes it unique, so
	 * one day can have several rows.
	 */
	public static final String COLUMN_DAY = "day";
	/**
	 * Start and end times are split into hour and minute columns; for example 9:30 to 17:45 is
	 * stored as 9, 30, 17, 45.
	 */
	public static final String COLUMN_START_TIME_HOUR = "start_time_hour";
	public static final String COLUMN_START_TIME_MINUTE = "start_time_minute";
	public static final String COLUMN_END_TIME_HOUR = "end_time_hour";
	public static final String COLUMN_END_TIME_MINUTE = "end_time_minute";

	/**
	 * Statement to create tracking schedule table.
	 */
	private static final String CREATE_TABLE = "create table "
			+ TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_DAY
			+ " integer, " + COLUMN_START_TIME_HOUR + " integer, "
			+ COLUMN_START_TIME_MINUTE + " integer, " + COLUMN_END_TIME_HOUR
			+ " integer, " + COLUMN_END_TIME_MINUTE + " integer " + ")";


	/**
	 * Object for AppLogging class to enable logging. AppLogging class is a
	 * custom class for application specific logging.
	 */
	private static AppLogging appLogging = AppLogging.getInstance();

	/**
	 * Method to create tracking schedule table in the device's sqlite database.
	 * 
	 * @param database
	 *            The sqlite database in which the table needs to be created.
	 */
	public static void onCreate(SQLiteDatabase database) {
		// The full create statement is logged at INFO level before it runs.
		appLogging.log(TrackingScheduleTable.class, Level.INFO,
				"Creating Schedule Table - " + CREATE_TABLE);
		// Plain "create table" fails if the table already exists, so this must run only when the
		// database is first created.
		database.execSQL(CREATE_TABLE);
	}

	/**
	 * Method to upgrade tracking schedule table.
	 * 
	 * @param db
	 *            The sqlite database with version upgrade.
	 * @param oldVersion
	 *            The old sqlite database version.
	 * @param newVersion
	 *            The new sqlite database version.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}
}
