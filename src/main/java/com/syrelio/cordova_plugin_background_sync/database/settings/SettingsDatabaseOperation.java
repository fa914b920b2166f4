/*
 * Reads and writes name and value rows in the settings table through the content provider's
 * settings URI. Every method takes the Context per call and dereferences it, so a null context
 * throws the declared NullPointerException. Nothing here keeps setting names unique: insertSetting
 * adds a row even if one exists. For that reason the shared preferences wrapper checks
 * isSettingAvailable before choosing update or insert.
 */
package com.syrelio.cordova_plugin_background_sync.database.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_background_sync.database.AppContentProvider;

public class SettingsDatabaseOperation {

    /**
     * Sorting by _id ascending makes the oldest row win when a setting appears more than once. A
     * value that is empty or only whitespace comes back as null, the same as a missing setting;
     * other values are returned untrimmed.
     */
    public String getSetting(Context context, String setting) throws NullPointerException {
        String value = null;
        String selection = SettingsTable.COLUMN_SETTING + "=?";
        String[] selectionArgs = new String[]{setting};
        String sortOrder = SettingsTable.COLUMN_ID + " ASC";
        Cursor cursor = context.getContentResolver().query(AppContentProvider.SETTINGS_URI, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor
                            .getColumnIndex(SettingsTable.COLUMN_VALUE));
                    if (value != null && value.trim().equals("")) {
                        value = null;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Returns how many rows were inserted; existing names are not checked, so repeats become
     * duplicate rows.
     */
    public int insertSettings(Context context, ContentValues[] values) throws NullPointerException {
        return context.getContentResolver().bulkInsert(AppContentProvider.SETTINGS_URI, values);
    }

    public Uri insertSetting(Context context, String setting, String value) throws NullPointerException {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SettingsTable.COLUMN_SETTING, setting);
        contentValues.put(SettingsTable.COLUMN_VALUE, value);
        return context.getContentResolver().insert(AppContentProvider.SETTINGS_URI, contentValues);
    }

    /**
     * Updates every row with that name and returns the count, 0 when the setting is absent, so an
     * update alone never creates a setting.
     */
    public int updateSetting(Context context, String setting, String value) throws NullPointerException {
        String selection = SettingsTable.COLUMN_SETTING + "=?";
        String[] selectionArgs = new String[]{setting};
        ContentValues contentValues = new ContentValues();
        contentValues.put(SettingsTable.COLUMN_VALUE, value);
        return context.getContentResolver().update(AppContentProvider.SETTINGS_URI, contentValues, selection, selectionArgs);
    }

    /**
     * True when any row exists for the name, even if its value is blank and getSetting would
     * return null.
     */
    public boolean isSettingAvailable(Context context, String setting) throws NullPointerException {
        boolean isSettingAvailable = false;
        String selection = SettingsTable.COLUMN_SETTING + "=?";
        String[] selectionArgs = new String[]{setting};
        Cursor cursor = context.getContentResolver().query(AppContentProvider.SETTINGS_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    isSettingAvailable = true;
                }
            } finally {
                cursor.close();
            }
        }
        return isSettingAvailable;
    }

    /**
     * Deletes all rows with that name and returns how many there were.
     */
    public int deleteSetting(Context context, String setting) throws NullPointerException {
        String selection = SettingsTable.COLUMN_SETTING + "=?";
        String[] selectionArgs = new String[]{setting};
        return context.getContentResolver().delete(AppContentProvider.SETTINGS_URI, selection, selectionArgs);
    }

}
