/*
 * Wraps ContentResolver calls on AppContentProvider.URI_SETTINGS, so every read and write of
 * key/value settings goes through the provider rather than through the database directly. Each
 * keyed method binds the key as the argument of a "setting=?" selection. The class keeps no state,
 * so callers pass the Context on every call. Inserts do not check for an existing key, so a caller
 * that wants one row per key must test isSettingAvailable first, as
 * SettingsSharedPreferences.putValue does.
 */
package com.syrelio.cordova_plugin_logging.database.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_logging.database.AppContentProvider;
import com.syrelio.logging.AppLogging;

public class SettingsDatabaseOperation
{
    private AppLogging appLogging = AppLogging.getInstance();

    public SettingsDatabaseOperation()
    {

    }

    /**
     * Returns the value of the lowest-_id row whose setting equals the key. It returns null when
     * no row matches, when the cursor is null, or when the stored value is blank. Example: rows
     * (3, "mode", "  ") and (5, "mode", "x") give null, because the ascending sort puts id 3 first
     * and its value trims to empty.
     */
    public String getSetting(Context context, String setting) throws NullPointerException
    {
        String settingValue = null;
        // Which columns need to be returned
        String[] projection = null;
        // Selection criteria
        String selection = SettingsTable.COLUMN_SETTING + "=?";
        // Selection arguments
        String[] selectionArgs = {setting};
        // Define a sortOrder
        String sortOrder = SettingsTable.COLUMN_ID + " ASC";

        Cursor cursor = context.getContentResolver().query(AppContentProvider.URI_SETTINGS, projection, selection, selectionArgs,
                sortOrder);

        if(cursor != null)
        {
            // The finally block closes the cursor even if moving or reading a column throws.
            try
            {
                if(cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    // A null projection returns all columns, so the value column is present and
                    // getColumnIndex finds it.
                    settingValue = cursor.getString(cursor.getColumnIndex(SettingsTable.COLUMN_VALUE));

                    if(settingValue != null)
                    {
                        if(settingValue.trim().equals(""))
                        {
                            settingValue = null;
                        }
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return settingValue;
    }

    /**
     * Returns the number of rows the provider reports as inserted. No check for existing keys is
     * made here.
     */
    public int insertSettings(Context context, ContentValues[] contentValues) throws NullPointerException
    {
        return context.getContentResolver().bulkInsert(AppContentProvider.URI_SETTINGS, contentValues);
    }

    /**
     * Adds a new row without looking for the key. SettingsSharedPreferences.putValue reads the new
     * row id from the last segment of the returned Uri.
     */
    public Uri insertSetting(Context context, String setting, String value) throws NullPointerException
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put(SettingsTable.COLUMN_SETTING, setting);
        contentValues.put(SettingsTable.COLUMN_VALUE, value);

        return context.getContentResolver().insert(AppContentProvider.URI_SETTINGS, contentValues);
    }

    /**
     * Changes the value on every row matching the key and returns how many changed. A result of 0
     * means the key was absent, and nothing is inserted in that case.
     */
    public int updateSetting(Context context, String setting, String value) throws NullPointerException
    {
        String selection = SettingsTable.COLUMN_SETTING + "=?";
        String[] selectionArgs = {setting};

        ContentValues contentValues = new ContentValues();
        contentValues.put(SettingsTable.COLUMN_VALUE, value);

        return context.getContentResolver().update(AppContentProvider.URI_SETTINGS, contentValues, selection, selectionArgs);
    }

    /**
     * True when at least one row matches the key, whatever its value. A null cursor counts as not
     * available.
     */
    public boolean isSettingAvailable(Context context, String setting) throws NullPointerException
    {
        boolean isSettingAvailable = false;
        // Which columns need to be returned
        String projection[] = null;
        // Selection criteria
        String selection = SettingsTable.COLUMN_SETTING + "=?";
        // Selection arguments
        String[] selectionArgs = {setting};

        Cursor cursor = context.getContentResolver().query(AppContentProvider.URI_SETTINGS, projection, selection, selectionArgs, null);

        if(cursor != null)
        {
            try
            {
                if(cursor.getCount() > 0)
                {
                    isSettingAvailable = true;
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return isSettingAvailable;
    }

    /**
     * Removes all rows for the key and returns the count, so 0 means no row had it.
     */
    public int deleteSetting(Context context, String setting) throws NullPointerException
    {
        // Selection criteria
        String selection = SettingsTable.COLUMN_SETTING + "=?";
        // Selection arguments
        String[] selectionArgs = {setting};

        return context.getContentResolver().delete(AppContentProvider.URI_SETTINGS, selection, selectionArgs);
    }

    /**
     * A null selection matches every row, so this empties the settings table and returns the
     * number of rows removed.
     */
    public int clearSettings(Context context) throws NullPointerException
    {
        return context.getContentResolver().delete(AppContentProvider.URI_SETTINGS, null, null);
    }
}
