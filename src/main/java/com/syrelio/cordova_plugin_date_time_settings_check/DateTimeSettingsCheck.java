/*
 * Cordova plugin entry point that answers JavaScript calls asking whether the device sets
 * date/time and time zone automatically, and that can open the system date settings. execute maps
 * the action name to a private handler. That handler calls DateTimeSettings with the host activity
 * and reports through the call's CallbackContext: a JSON object whose "value" holds the boolean on
 * success, or the exception message on failure. All of this runs on the thread that called
 * execute; nothing is handed to a thread pool.
 */
package com.syrelio.cordova_plugin_date_time_settings_check;

import android.content.ActivityNotFoundException;
import android.provider.Settings;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateTimeSettingsCheck extends CordovaPlugin {

    private static final String METHOD_IS_DATE_TIME_AUTO = "isDateTimeAuto";
    private static final String METHOD_IS_TIME_ZONE_AUTO = "isTimeZoneAuto";
    private static final String METHOD_DISPLAY_DATE_TIME_SETTINGS = "displayDateTimeSettings";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A null or unrecognized action falls through to false, which tells Cordova the action was
        // not handled.
        if (action != null) {
            if (action.equals(METHOD_IS_DATE_TIME_AUTO)) {
                isDateTimeAuto(callbackContext);
                return true;
            }
            if (action.equals(METHOD_IS_TIME_ZONE_AUTO)) {
                isTimeZoneAuto(callbackContext);
                return true;
            }
            if (action.equals(METHOD_DISPLAY_DATE_TIME_SETTINGS)) {
                displayDateTimeSettings(callbackContext);
                return true;
            }
        }
        return false;
    }

    private void isDateTimeAuto(CallbackContext callbackContext) {
        try {
            boolean result = DateTimeSettings.isDateTimeSettingsAuto(cordova.getActivity());
            JSONObject jsonObject = new JSONObject();
            // The result is wrapped as {"value": true} or {"value": false} rather than sent as a
            // bare boolean.
            jsonObject.put("value", result);
            callbackContext.success(jsonObject);
        } catch (Settings.SettingNotFoundException | NullPointerException | JSONException ex) {
            // A missing setting, a null activity or a JSON failure all reach JavaScript as just
            // the exception's message text, which can be null.
            callbackContext.error(ex.getMessage());
        }
    }

    private void isTimeZoneAuto(CallbackContext callbackContext) {
        try {
            boolean result = DateTimeSettings.isTimeZoneSettingsAuto(cordova.getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", result);
            callbackContext.success(jsonObject);
        } catch (Settings.SettingNotFoundException | NullPointerException | JSONException ex) {
            callbackContext.error(ex.getMessage());
        }
    }

    /**
     * Only a missing settings activity is reported, as an error carrying its message; a successful
     * launch sends no result.
     */
    private void displayDateTimeSettings(CallbackContext callbackContext) {
        try {
            DateTimeSettings.displayDateTimeSettings(cordova.getActivity());
        } catch (ActivityNotFoundException ex) {
            callbackContext.error(ex.getMessage());
        }
    }
}
