package com.syrelio.cordova_plugin_geolocation.database.settings;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * This class is used to create/ upgrade settings table and its columns in the
 * database.
 */
public class SettingsTable {

	/**
	 * Table name and column names of the settings table.
	 */
	public static final String TABLE_NAME = "settings";
	public static final String COLUMN_ID = "_id";
	/**
	 * No unique constraint exists on setting, so one setting can occupy several rows; readers
	 * order by _id and use the first.
	 */
	public static final String COLUMN_SETTING = "setting";
	/**
	 * Values of every type are stored as text; the typed getters convert them on read.
	 */
	public static final String COLUMN_VALUE = "value";

	/**
	 * Statement to create settings table.
	 */
	private static final String CREATE_TABLE = "create table "
			+ TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_SETTING
			+ " text, " + COLUMN_VALUE + " text)";

	/**
	 * Object for AppLogging class to enable logging. AppLogging class is a
	 * custom class for application specific logging.
	 */
	private static AppLogging appLogging = AppLogging.getInstance();

	/**
	 * Method to create settings table in the device's sqlite database.
	 * 
	 * @param database
	 *            The sqlite database in which the table needs to be created.
	 */
	public static void onCreate(SQLiteDatabase database) {
		appLogging.log(SettingsTable.class, Level.INFO,
				"Creating Settings Table - " + CREATE_TABLE);
		// The statement has no "if not exists", so this fails if the table already exists; it must
		// run only on a fresh database.
		database.execSQL(CREATE_TABLE);
	}

	/**
	 * Method to upgrade settings table.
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
		// No modifications to database yet
	}
}
