/*
 * Offers a SharedPreferences-style typed get and put API on top of the settings table, storing
 * every value as a string. Each put turns its value into text and goes through putValue, which
 * updates the row when the key exists and inserts one otherwise. Each get reads through getValue,
 * which trims the stored text and treats blank as absent. It then parses the text and falls back
 * to the caller's default when the key is missing or the text does not parse. The Context given to
 * the constructor serves every database call.
 */
package com.syrelio.cordova_plugin_background_sync.database.settings;

import android.content.Context;
import android.net.Uri;

import com.syrelio.logging.AppLogging;

public class SettingsSharedPreferences {
    private static final String SETTINGS_BOOLEAN_VALUE_TRUE = "true";
    private static final String SETTINGS_BOOLEAN_VALUE_FALSE = "false";
    AppLogging appLogging = AppLogging.getInstance();
    private Context context;

    public SettingsSharedPreferences(Context context) {
        this.context = context;
    }

    public int putBoolean(String key, boolean value) {
        return putValue(key, value ? SETTINGS_BOOLEAN_VALUE_TRUE : SETTINGS_BOOLEAN_VALUE_FALSE);
    }

    /**
     * Only the exact text true or false changes the result, so a stored TRUE or 1 returns
     * defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getValue(key);
        if (value != null) {
            if (value.equals(SETTINGS_BOOLEAN_VALUE_TRUE)) {
                defaultValue = true;
            } else if (value.equals(SETTINGS_BOOLEAN_VALUE_FALSE)) {
                defaultValue = false;
            }
        }
        return defaultValue;
    }

    public int putString(String key, String value) {
        return putValue(key, value);
    }

    /**
     * A missing, null or blank value returns defaultValue; anything else comes back trimmed.
     */
    public String getString(String key, String defaultValue) {
        String value = getValue(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    public int putLong(String key, long value) {
        return putValue(key, String.valueOf(value));
    }

    /**
     * A parse failure, such as 4.5 stored by putDouble, is logged and the default is returned;
     * text from putInt parses fine, since 42 is also a valid long.
     */
    public long getLong(String key, long defaultValue) {
        String value = getValue(key);
        if (value != null) {
            try {
                defaultValue = Long.parseLong(value);
            } catch (Exception e) {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }
        return defaultValue;
    }

    public int putInt(String key, int value) {
        return putValue(key, String.valueOf(value));
    }

    /**
     * A value outside int range, such as 3000000000 from putLong, fails to parse, is logged and
     * returns the default.
     */
    public int getInt(String key, int defaultValue) {
        String value = getValue(key);
        if (value != null) {
            try {
                defaultValue = Integer.parseInt(value);
            } catch (Exception e) {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }
        return defaultValue;
    }

    public int putDouble(String key, double value) {
        return putValue(key, String.valueOf(value));
    }

    /**
     * Integer text such as 42 from putInt parses here as 42.0.
     */
    public double getDouble(String key, double defaultValue) {
        String value = getValue(key);
        if (value != null) {
            try {
                defaultValue = Double.parseDouble(value);
            } catch (Exception e) {
                appLogging.log(SettingsSharedPreferences.class, e);
            }

        }
        return defaultValue;
    }

    public int putFloat(String key, float value) {
        return putValue(key, String.valueOf(value));
    }

    public float getFloat(String key, float defaultValue) {
        String value = getValue(key);
        if (value != null) {
            try {
                defaultValue = Float.parseFloat(value);
            } catch (Exception e) {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }
        return defaultValue;
    }

    /**
     * Returns the number of rows updated when the key exists; otherwise it returns the new row id
     * from the insert URI, or -1 when the insert gives no URI. Both cases share one int, so a
     * result of 1 can mean either.
     */
    private int putValue(String key, String value) {
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
        if (settingsDatabaseOperation.isSettingAvailable(context, key)) {
            return settingsDatabaseOperation.updateSetting(context, key, value);
        } else {
            Uri uri = settingsDatabaseOperation.insertSetting(context, key, value);
            return (uri != null && uri.getLastPathSegment() != null) ? Integer.parseInt(uri.getLastPathSegment()) : -1;
        }
    }

    /**
     * Because of the trim, a stored value with padding, such as " 5 ", is parsed as 5.
     */
    private String getValue(String key) {
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
        String value = settingsDatabaseOperation.getSetting(context, key);
        if (value != null && !value.trim().equals("")) {
            return value.trim();
        }
        return null;
    }

    /**
     * Returns the count of rows removed, which can exceed 1 when the key has duplicate rows.
     */
    public int remove(String key) {
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
        return settingsDatabaseOperation.deleteSetting(context, key);
    }

    /**
     * True for a key stored with a blank value, even though the getters return their defaults for
     * it.
     */
    public boolean contains(String key) {
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
        return settingsDatabaseOperation.isSettingAvailable(context, key);
    }
}
