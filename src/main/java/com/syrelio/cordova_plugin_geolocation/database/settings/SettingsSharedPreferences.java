package com.syrelio.cordova_plugin_geolocation.database.settings;

import android.content.Context;
import android.net.Uri;

import com.syrelio.logging.AppLogging;

/**
 * Class used to emulate android shared preferences when saving settings in the
 * settings table.
 */
public class SettingsSharedPreferences {
	/* Values for boolean types expected to be saved as string in the database */
	private static final String SETTINGS_BOOLEAN_VALUE_TRUE = "true";
	/**
	 * Booleans are stored as these exact lowercase strings; getBoolean compares them
	 * case-sensitively, so "True" or "1" falls back to the default.
	 */
	private static final String SETTINGS_BOOLEAN_VALUE_FALSE = "false";

	/**
	 * Object for AppLogging class to enable logging. AppLogging class is a
	 * custom class for application specific logging.
	 */
	private AppLogging appLogging = AppLogging.getInstance();

	/* The application context. */
	private Context context;

	/**
	 * Constructor for SettingsSharedPreferences class.
	 * 
	 * @param context
	 *            The application context.
	 */
	public SettingsSharedPreferences(Context context) {
		// Every read and write goes through this context's content resolver for the life of the
		// object.
		this.context = context;
	}

	/**
	 * Saves a setting value with boolean value type.
	 * 
	 * @param setting
	 *            The setting whose boolean value needs to be saved.
	 * @param val
	 *            The boolean value to save.
	 * @return Number of settings updated when the setting already exists,
	 *         otherwise the id of the inserted row or -1 if the insert failed.
	 */
	public int putBoolean(String setting, boolean val) {
		String value = null;
		if (val) {
			value = SETTINGS_BOOLEAN_VALUE_TRUE;
		} else {
			value = SETTINGS_BOOLEAN_VALUE_FALSE;
		}

		return putValue(setting, value);
	}

	/**
	 * Gets a setting value saved as boolean value type.
	 * 
	 * @param setting
	 *            The setting whose boolean value needs to be retrieved.
	 * @param defaultVal
	 *            The boolean value to return if nothing is found saved as
	 *            setting or if the value is not in true/false format.
	 * @return The boolean value saved corresponding to passed setting or the
	 *         default value.
	 */
	public boolean getBoolean(String setting, boolean defaultVal) {
		String value = getValue(setting);
		if (value != null) {
			// Only an exact "true" or "false" overrides the default; any other text leaves
			// defaultVal unchanged.
			if (value.equals(SETTINGS_BOOLEAN_VALUE_TRUE)) {
				defaultVal = true;
			} else if (value.equals(SETTINGS_BOOLEAN_VALUE_FALSE)) {
				defaultVal = false;
			}
		}
		return defaultVal;
	}

	/**
	 * Saves a setting value with string value type.
	 * 
	 * @param setting
	 *            The setting whose string value needs to be saved.
	 * @param value
	 *            The string value to save.
	 * @return Number of settings updated when the setting already exists,
	 *         otherwise the id of the inserted row or -1 if the insert failed.
	 */
	public int putString(String setting, String value) {
		return putValue(setting, value);
	}

	/**
	 * Gets a setting value saved as string value type.
	 * 
	 * @param setting
	 *            The setting whose string value needs to be retrieved.
	 * @param defaultVal
	 *            The string value to return if nothing is found saved as
	 *            setting.
	 * @return The string value saved corresponding to passed setting or the
	 *         default value.
	 */
	public String getString(String setting, String defaultVal) {
		String value = getValue(setting);
		// getValue has already turned blank values into null, so a saved empty string comes back
		// as defaultVal, not "".
		if (value == null) {
			value = defaultVal;
		}

		return value;
	}

	/**
	 * Saves a setting value with long value type.
	 * 
	 * @param setting
	 *            The setting whose long value needs to be saved.
	 * @param value
	 *            The long value to save.
	 * @return Number of settings updated when the setting already exists,
	 *         otherwise the id of the inserted row or -1 if the insert failed.
	 */
	public int putLong(String setting, long value) {
		// String.valueOf writes decimal text that Long.parseLong reads back; for example -42 is
		// stored as "-42".
		return putValue(setting, String.valueOf(value));
	}

	/**
	 * Gets a setting value saved as long value type.
	 * 
	 * @param setting
	 *            The setting whose long value needs to be retrieved.
	 * @param defaultVal
	 *            The long value to return if nothing is found saved as setting.
	 * @return The long value saved corresponding to passed setting or the
	 *         default value.
	 */
	public long getLong(String setting, long defaultVal) {
		long storedValue = defaultVal;

		String value = getValue(setting);
		if (value != null) {
			try {
				// Unparseable text is logged and the default returned instead of throwing; for
				// example "12.5" read as a long gives defaultVal.
				storedValue = Long.parseLong(value);
			} catch (Exception e) {
				appLogging.log(SettingsSharedPreferences.class, e);
			}
		}
		return storedValue;
	}

	/**
	 * Saves a setting value with integer value type.
	 * 
	 * @param setting
	 *            The setting whose integer value needs to be saved.
	 * @param value
	 *            The integer value to save.
	 * @return Number of settings updated when the setting already exists,
	 *         otherwise the id of the inserted row or -1 if the insert failed.
	 */
	public int putInt(String setting, int value) {
		return putValue(setting, String.valueOf(value));
	}

	/**
	 * Gets a setting value saved as integer value type.
	 * 
	 * @param setting
	 *            The setting whose int value needs to be retrieved.
	 * @param defaultVal
	 *            The int value to return if nothing is found saved as setting.
	 * @return The integer value saved corresponding to passed setting or the
	 *         default value.
	 */
	public int getInt(String setting, int defaultVal) {
		int storedValue = defaultVal;

		String value = getValue(setting);
		if (value != null) {
			try {
				// Values outside int range fail to parse here; for example "3000000000" saved by
				// putLong yields defaultVal when read with getInt.
				storedValue = Integer.parseInt(value);
			} catch (Exception e) {
				appLogging.log(SettingsSharedPreferences.class, e);
			}
		}
		return storedValue;
	}

	/**
	 * Saves a setting value with double value type.
	 * 
	 * @param setting
	 *            The setting whose double value needs to be saved.
	 * @param value
	 *            The double value to save.
	 * @return Number of settings updated when the setting already exists,
	 *         otherwise the id of the inserted row or -1 if the insert failed.
	 */
	public int putDouble(String setting, double value) {
		// Double text such as "1.0E10", "NaN" or "Infinity" is accepted by Double.parseDouble, so
		// these values round-trip.
		return putValue(setting, String.valueOf(value));
	}

	/**
	 * Gets a setting value saved as double value type.
	 * 
	 * @param setting
	 *            The setting whose double value needs to be retrieved.
	 * @param defaultVal
	 *            The double value to return if nothing is found saved as
	 *            setting.
	 * @return The double value saved corresponding to passed setting or the
	 *         default value.
	 */
	public double getDouble(String setting, double defaultVal) {
		double storedValue = defaultVal;

		String value = getValue(setting);
		if (value != null) {
			try {
				storedValue = Double.parseDouble(value);
			} catch (Exception e) {
				appLogging.log(SettingsSharedPreferences.class, e);
			}
		}
		return storedValue;
	}

	/**
	 * Saves a setting value with float value type.
	 * 
	 * @param setting
	 *            The setting whose float value needs to be saved.
	 * @param value
	 *            The float value to save.
	 * @return Number of settings updated when the setting already exists,
	 *         otherwise the id of the inserted row or -1 if the insert failed.
	 */
	public int putFloat(String setting, float value) {
		return putValue(setting, String.valueOf(value));
	}

	/**
	 * Gets a setting value saved as float value type.
	 * 
	 * @param setting
	 *            The setting whose float value needs to be retrieved.
	 * @param defaultVal
	 *            The float value to return if nothing is found saved as setting.
	 * @return The float value saved corresponding to passed setting or the
	 *         default value.
	 */
	public float getFloat(String setting, float defaultVal) {
		float storedValue = defaultVal;

		String value = getValue(setting);
		if (value != null) {
			try {
				// A value saved with putDouble can be read here, but it is narrowed to float
				// precision.
				storedValue = Float.parseFloat(value);
			} catch (Exception e) {
				appLogging.log(SettingsSharedPreferences.class, e);
			}
		}
		return storedValue;
	}

	/**
	 * Helper method used to save the passed setting and value in the settings
	 * table.
	 * 
	 * @param setting
	 *            The setting to save.
	 * @param value
	 *            The value to save.
	 * @return Number of settings updated when the setting is already present in
	 *         the settings table, otherwise the id of the inserted row or -1 if
	 *         the insert failed.
	 */
	private int putValue(String setting, String value) {
		// A new instance per call is enough because SettingsDatabaseOperation keeps no state.
		SettingsDatabaseOperation settingsDatabase = new SettingsDatabaseOperation();
		int rowsAffected = 0;

		// An existing setting is updated and the match count returned; a new one is inserted and a
		// number from the returned URI is returned, so the int means different things in the two
		// branches.
		if (settingsDatabase.isSettingAvailable(context, setting)) {
			rowsAffected = settingsDatabase.updateSetting(context, setting,
					value);
		} else {
			Uri rowUri = settingsDatabase.insertSetting(context, setting, value);
			if (rowUri != null) {
				if (rowUri.getLastPathSegment() != null) {
					// The last path segment of the returned URI is parsed as an int.
					rowsAffected = Integer.parseInt(rowUri.getLastPathSegment());
				} else {
					// -1 signals that the returned URI had no path segment.
					rowsAffected = -1;
				}
			} else {
				// -1 signals that the insert returned no URI.
				rowsAffected = -1;
			}
		}

		return rowsAffected;
	}

	/**
	 * Helper method used to fetch the value column for a particular setting.
	 * 
	 * @param setting
	 *            The setting whose value needs to be retrieved.
	 * @return Saved value for the setting or null.
	 */
	private String getValue(String setting) {
		SettingsDatabaseOperation settingsDatabase = new SettingsDatabaseOperation();
		String value = settingsDatabase.getSetting(context, setting);
		// Values are trimmed on read, so " 5 " parses as 5 and "true " matches "true".
		if ((null != value) && !(value.trim().equals(""))) {
			value = value.trim();
		} else {
			value = null;
		}
		return value;
	}

	/**
	 * Method used to remove a setting from the settings table.
	 * 
	 * @param setting
	 *            The setting to remove.
	 * @return Number of settings deleted, with success being atleast 1 though
	 *         there could be more.
	 */
	public int remove(String setting) {
		SettingsDatabaseOperation settingsDatabase = new SettingsDatabaseOperation();

		// Every row with this setting is deleted, duplicates included.
		return settingsDatabase.deleteSetting(context, setting);
	}

	/**
	 * Method used to check if a setting is present in the settings table.
	 * 
	 * @param setting
	 *            The setting to check.
	 * @return true if the setting is present and false otherwise.
	 */
	public boolean contains(String setting) {
		SettingsDatabaseOperation settingsDatabase = new SettingsDatabaseOperation();

		// This reports a setting as present even when its value is blank, while the getters treat
		// such a value as missing.
		return settingsDatabase.isSettingAvailable(context, setting);
	}
}
