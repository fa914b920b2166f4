/*
 * Offers a typed key/value API, shaped like Android's SharedPreferences, stored as strings in the
 * settings table. Each put turns its value into a string and passes it to putValue, which updates
 * the key if a row exists and inserts one otherwise. Each get reads through getValue, which treats
 * blank as missing and trims the rest, then parses the string. A missing or unparsable value falls
 * back to the caller's default. Each database access makes a new SettingsDatabaseOperation and
 * uses the Context given to the constructor.
 */
package com.syrelio.cordova_plugin_logging.database.settings;

import android.content.Context;
import android.net.Uri;

import com.syrelio.logging.AppLogging;

public class SettingsSharedPreferences
{
    private AppLogging appLogging = AppLogging.getInstance();

    private Context context;

    /**
     * Booleans are stored as these exact lowercase strings. getBoolean compares case-sensitively,
     * so a stored "TRUE" or "1" yields the default.
     */
    private static final String SETTINGS_BOOLEAN_VALUE_TRUE = "true";
    private static final String SETTINGS_BOOLEAN_VALUE_FALSE = "false";

    public SettingsSharedPreferences(Context context)
    {
        this.context = context;
    }

    /**
     * Returns the same result as putValue: rows updated, the new row id, or -1.
     */
    public int putBoolean(String key, boolean value)
    {
        String settingValue = SETTINGS_BOOLEAN_VALUE_FALSE;

        if (value)
        {
            settingValue = SETTINGS_BOOLEAN_VALUE_TRUE;
        }

        return putValue(key, settingValue);
    }

    /**
     * Any value other than "true" or "false" after trimming leaves defaultValue in place. No error
     * is logged in that case.
     */
    public boolean getBoolean(String key, boolean defaultValue)
    {
        String settingValue = getValue(key);
        boolean value = defaultValue;

        if (settingValue != null)
        {
            if (settingValue.equals(SETTINGS_BOOLEAN_VALUE_TRUE))
            {
                value = true;
            }
            else if (settingValue.equals(SETTINGS_BOOLEAN_VALUE_FALSE))
            {
                value = false;
            }
        }

        return value;
    }

    public int putString(String key, String value)
    {
        return putValue(key, value);
    }

    /**
     * Non-blank values come back trimmed and blank ones give defaultValue. For example, "  a "
     * reads as "a" and "   " reads as the default.
     */
    public String getString(String key, String defaultValue)
    {
        String result = getValue(key);

        if (result == null)
        {
            result = defaultValue;
        }

        return result;
    }

    public int putLong(String key, long value)
    {
        return putValue(key, String.valueOf(value));
    }

    public long getLong(String key, long defaultValue)
    {
        String settingValue = getValue(key);
        long value = defaultValue;

        if (settingValue != null)
        {
            // An unparsable value such as "12.5" or "abc" is logged and the default is kept.
            try
            {
                value = Long.parseLong(settingValue);
            }
            catch (Exception e)
            {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }

        return value;
    }

    public int putInt(String key, int value)
    {
        return putValue(key, String.valueOf(value));
    }

    public int getInt(String key, int defaultValue)
    {
        String settingValue = getValue(key);
        int value = defaultValue;

        if (settingValue != null)
        {
            // A value outside the int range, such as "3000000000", fails Integer.parseInt here, so
            // it is logged and the default is returned.
            try
            {
                value = Integer.parseInt(settingValue);
            }
            catch (Exception e)
            {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }

        return value;
    }

    public int putDouble(String key, double value)
    {
        return putValue(key, String.valueOf(value));
    }

    public double getDouble(String key, double defaultValue)
    {
        String settingValue = getValue(key);
        double value = defaultValue;

        if (settingValue != null)
        {
            // Double.parseDouble accepts every string that String.valueOf writes, including "NaN"
            // and "Infinity", so putDouble followed by getDouble round-trips.
            try
            {
                value = Double.parseDouble(settingValue);
            }
            catch (Exception e)
            {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }

        return value;
    }

    public int putFloat(String key, float value)
    {
        return putValue(key, String.valueOf(value));
    }

    public float getFloat(String key, float defaultValue)
    {
        String settingValue = getValue(key);
        float value = defaultValue;

        if (settingValue != null)
        {
            try
            {
                value = Float.parseFloat(settingValue);
            }
            catch (Exception e)
            {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }

        return value;
    }

    /**
     * Returns the number of updated rows when the key exists. Otherwise it returns the new row id
     * taken from the inserted Uri, or -1 when no Uri or segment comes back. Example: a first put
     * of "x" that inserts row 7 returns 7, and a second put of "x" updates one row and returns 1.
     */
    private int putValue(String key, String value)
    {
        int result;
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
        // Update the setting if it exists, otherwise insert it
        if (settingsDatabaseOperation.isSettingAvailable(context, key))
        {
            result = settingsDatabaseOperation.updateSetting(context, key, value);
        }
        else
        {
            Uri insertedRowUri = settingsDatabaseOperation.insertSetting(context, key, value);

            if (insertedRowUri != null && insertedRowUri.getLastPathSegment() != null)
            {
                // The last path segment of the Uri is read as the new row's id.
                result = Integer.parseInt(insertedRowUri.getLastPathSegment());
            }
            else
            {
                result = -1;
            }
        }

        return result;
    }

    /**
     * getSetting already maps blank values to null. The trim here also strips surrounding
     * whitespace from non-blank values, so the typed parsers see no padding.
     */
    private String getValue(String key)
    {
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();

        String value = settingsDatabaseOperation.getSetting(context, key);

        if (value != null)
        {
            if (value.trim().equals(""))
            {
                value = null;
            }
            else
            {
                value = value.trim();
            }
        }

        return value;
    }

    /**
     * Deletes every row with this key and returns the count, which is 0 if the key was absent.
     */
    public int remove(String key)
    {
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();

        return settingsDatabaseOperation.deleteSetting(context, key);
    }

    /**
     * True for any stored row, even one whose value is blank and so reads back as the default.
     */
    public boolean contains(String key)
    {
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();

        return settingsDatabaseOperation.isSettingAvailable(context, key);
    }
}
