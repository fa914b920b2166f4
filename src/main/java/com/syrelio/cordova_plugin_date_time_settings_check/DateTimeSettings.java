/*
 * Reads the device's two automatic date/time switches from global settings and opens the system
 * date settings screen. Each public check reads one integer from Settings.Global through the given
 * context's content resolver. It reports true only when that integer equals AUTO. A setting that
 * is absent surfaces to the caller as SettingNotFoundException.
 */
package com.syrelio.cordova_plugin_date_time_settings_check;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class DateTimeSettings {
    /**
     * Stored value meaning the automatic time or time zone switch is on; any other stored value,
     * such as 0 or 2, makes both checks return false.
     */
    public static int AUTO = 1;
    public static int NOT_AUTO = 0;
    public static String TAG = DateTimeSettings.class.getSimpleName();

    public static boolean isDateTimeSettingsAuto(Context context) throws Settings.SettingNotFoundException {
        int value = getDateTimeSettings(context);
        Log.v(TAG, "isDateTimeSettingsAuto - " + value);
        if (value == AUTO) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTimeZoneSettingsAuto(Context context) throws Settings.SettingNotFoundException {
        int value = getTimeZoneSettings(context);
        Log.v(TAG, "isTimeZoneSettingsAuto - " + value);
        if (value == AUTO) {
            return true;
        } else {
            return false;
        }
    }

    private static int getDateTimeSettings(Context context) throws Settings.SettingNotFoundException {
        int result = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
        Log.v(TAG, "getDateTimeSettings - " + result);
        return result;
    }

    private static int getTimeZoneSettings(Context context) throws Settings.SettingNotFoundException {
        int result = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);
        Log.v(TAG, "getTimeZoneSettings - " + result);
        return result;
    }

    public static void displayDateTimeSettings(Context context) throws ActivityNotFoundException {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an activity.
        // SINGLE_TOP stops a second copy launching when the settings screen is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

    }
}
