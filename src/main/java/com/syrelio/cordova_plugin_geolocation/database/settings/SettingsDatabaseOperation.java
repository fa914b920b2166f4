package com.syrelio.cordova_plugin_geolocation.database.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;

/**
 * This class provides methods to get/ set database data in the setting key/
 * value format.
 */
public class SettingsDatabaseOperation {

	/**
	 * Gets a value interpreted as string for a given setting in the settings
	 * table.
	 * 
	 * @param context
	 *            The database context.
	 * @param setting
	 *            The setting to query.
	 * @return Value for the setting or null
	 * @throws NullPointerException
	 *             Exception thrown when context is null.
	 */
	public String getSetting(Context context, String setting)
			throws NullPointerException {
		/* Query the database for the key. */
		String selection = SettingsTable.COLUMN_SETTING + "=?";
		// The setting is bound as a selection argument, not joined into the SQL, so quotes or
		// other characters in it are matched literally.
		String[] selectionArgs = new String[] { setting };

		/* Order by id ascending. */
		final String sortOrder = SettingsTable.COLUMN_ID + " ASC";

		// The table has no unique constraint on setting, so several rows may match; ordering by
		// ascending _id makes the oldest row win.
		Cursor cursor = context.getContentResolver().query(
				AppContentProvider.SETTINGS_URI, null, selection,
				selectionArgs, sortOrder);

		String value = null;
		// A null cursor is treated like a missing setting, so the method returns null.
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					/* Only the first matching row is used. */
					cursor.moveToFirst();
					value = cursor.getString(cursor
							.getColumnIndex(SettingsTable.COLUMN_VALUE));
					// A blank or whitespace-only stored value is reported as null, so callers
					// cannot tell it from an absent setting; for example "  " yields null.
					if ((null != value) && (value.trim().equals(""))) {
						value = null;
					}
				}
			} finally {
				// Closing in finally releases the cursor even if reading the column throws.
				cursor.close();
			}
		}
		return value;
	}

	/**
	 * Adds a setting to the settings table.
	 * 
	 * @param context
	 *            The database context.
	 * @param setting
	 *            The setting to add.
	 * @param value
	 *            Value for the setting to add.
	 * @return the Uri URI of the inserted row, null if it failed.
	 * @throws NullPointerException
	 *             Exception thrown when context is null.
	 */
	public Uri insertSetting(Context context, String setting, String value)
			throws NullPointerException {
		ContentValues contentValues = new ContentValues();
		// No check for an existing row is made, so inserting the same setting twice leaves two
		// rows; getSetting then reads the one with the lower _id.
		contentValues.put(SettingsTable.COLUMN_SETTING, setting);
		contentValues.put(SettingsTable.COLUMN_VALUE, value);

		Uri uri = context.getContentResolver().insert(
				AppContentProvider.SETTINGS_URI, contentValues);

		return uri;
	}

	/**
	 * Adds settings to the settings table in the provided database context.
	 * 
	 * @param context
	 *            The database context.
	 * @param values
	 *            ContentValues array with each array element representing a row
	 *            which has column names matching the couple settings table
	 *            column names of setting and value.
	 * @return Number of settings inserted.
	 * @throws NullPointerException
	 *             Exception thrown when context is null.
	 */
	public int insertSettings(Context context, ContentValues values[])
			throws NullPointerException {
		// Each element must use the setting and value column names as keys; duplicates are not
		// checked here either.
		int numberOfSettings = context.getContentResolver().bulkInsert(
				AppContentProvider.SETTINGS_URI, values);

		return numberOfSettings;
	}

	/**
	 * Updates an existing setting.
	 * 
	 * @param context
	 *            The database context.
	 * @param setting
	 *            The setting to add.
	 * @param value
	 *            Value for the setting.
	 * @return Number of settings updated which will match number of settings
	 *         matching passed setting in the database, and should be ideally 1
	 *         or 0 if it failed.
	 * @throws NullPointerException
	 *             Exception thrown when context is null.
	 */
	public int updateSetting(Context context, String setting, String value)
			throws NullPointerException {
		// Every row matching the setting gets the new value, so duplicate rows stay equal to each
		// other.
		String where = SettingsTable.COLUMN_SETTING + "=?";
		String[] selectionArgs = new String[] { setting };
		ContentValues contentValues = new ContentValues();
		contentValues.put(SettingsTable.COLUMN_VALUE, value);

		// Returns 0 when no row matches; this method never inserts a missing setting.
		int rowsUpdated = context.getContentResolver().update(
				AppContentProvider.SETTINGS_URI, contentValues, where,
				selectionArgs);

		return rowsUpdated;
	}

	/**
	 * Checks if a setting exists in settings table.
	 * 
	 * @param context
	 *            The database context.
	 * @param setting
	 *            The setting to check.
	 * @return true if setting exists and false otherwise.
	 * @throws NullPointerException
	 *             Exception thrown when context is null.
	 */
	public boolean isSettingAvailable(Context context, String setting)
			throws NullPointerException {
		String selection = SettingsTable.COLUMN_SETTING + "=?";
		String[] selectionArgs = new String[] { setting };
		boolean isAvailable = false;

		Cursor cursor = context.getContentResolver().query(
				AppContentProvider.SETTINGS_URI, null, selection,
				selectionArgs, null);

		if (cursor != null) {
			try {
				// Existence is judged by row count alone, so a row whose value is null or blank
				// still counts even though getSetting returns null for it.
				int rowCount = cursor.getCount();
				if (rowCount > 0)
					isAvailable = true;
			} finally {
				cursor.close();
			}
		}
		return isAvailable;
	}

	/**
	 * Deletes a setting from settings table.
	 * 
	 * @param context
	 *            The database context.
	 * @param setting
	 *            The setting to delete.
	 * @return Number of settings deleted, with success being atleast 1 though
	 *         there could be more.
	 * @throws NullPointerException
	 *             Exception thrown when context is null.
	 */
	public int deleteSetting(Context context, String setting)
			throws NullPointerException {
		String where = SettingsTable.COLUMN_SETTING + "=?";
		String[] selectionArgs = new String[] { setting };

		// All rows with this setting are removed, so the count can exceed 1 when duplicates exist.
		int numberOfSettings = context.getContentResolver().delete(
				AppContentProvider.SETTINGS_URI, where, selectionArgs);

		return numberOfSettings;
	}

	/**
	 * Deletes all settings from settings table.
	 * 
	 * @param context
	 *            The database context.
	 * @return Number of settings deleted, with success being atleast 1 though
	 *         there could be more.
	 * @throws NullPointerException
	 *             Exception thrown when context is null.
	 */
	public int clearSettings(Context context) throws NullPointerException {
		// A null selection and null arguments remove every row in the settings table.
		int numberOfSettings = context.getContentResolver().delete(
				AppContentProvider.SETTINGS_URI, null, null);

		return numberOfSettings;
	}

}
