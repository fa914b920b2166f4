/*
 * Cordova plugin that routes JavaScript geolocation actions, such as configuration, location
 * lookup, tracking control, sync and saving geofences or credentials, to a GeolocationParser. For
 * each call, execute builds a new parser with the host activity and a ParserListener wrapping that
 * call's CallbackContext. Results then flow from the parser through the listener back to
 * JavaScript. Every action except getLocation runs the parser on Cordova's thread pool;
 * getLocation runs on the thread that invoked execute. No parser or listener is kept between
 * calls.
 */
package com.syrelio.cordova_plugin_geolocation;

import android.content.res.Resources;

import com.syrelio.cordova_plugin_geolocation.plugin_logic.GeolocationParser;
import com.syrelio.cordova_plugin_geolocation.plugin_logic.GeolocationParserListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geolocation extends CordovaPlugin {

    private static final String METHOD_IS_LOCATION_SERVICE_RUNNING = "isLocationServiceRunning";
    private static final String METHOD_TRIGGER_LOCATION_SERVICE = "triggerLocationService";
    private static final String METHOD_CONFIGURE = "configure";
    private static final String METHOD_GET_LOCATION = "getLocation";
    private static final String METHOD_START_TRACKING = "startTracking";
    private static final String METHOD_STOP_TRACKING = "stopTracking";
    private static final String METHOD_IS_IGNORING_BATTERY_OPTIMIZATION = "isIgnoringBatteryOptimizations";
    private static final String METHOD_TRACKING_ON_EVENT = "trackingOnEvent";
    private static final String METHOD_TRIGGER_SYNC = "triggerSync";
    private static final String METHOD_SAVE_GEOFENCE_LIST = "saveGeofenceList";
    private static final String METHOD_SAVE_AUTHENTICATION_DETAILS = "saveAuthenticationDetails";

    /**
     * Returns true once a handler is scheduled, before the parser has produced anything; the
     * answer arrives later through ParserListener. A null or unknown action returns false, so
     * Cordova treats it as not handled.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action != null) {
            if (action.equals(METHOD_CONFIGURE)) {
                // The work is handed to the thread pool so it does not run on the thread Cordova
                // calls execute on. args and callbackContext are final so the anonymous Runnable
                // can capture them.
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.configure(args);
                    }
                });
                return true;
            }
            if (action.equals(METHOD_TRIGGER_SYNC)) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.triggerSync();
                    }
                });
                return true;
            }
            // Unlike every other action, getLocation builds and calls the parser directly on the
            // calling thread, so anything slow inside it holds up that thread.
            if (action.equals(METHOD_GET_LOCATION)) {
                GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                geolocationParser.getLocation(args);
                return true;
            }
            if (action.equals(METHOD_START_TRACKING)) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.startTracking();;
                    }
                });
                return true;
            }
            if (action.equals(METHOD_STOP_TRACKING)) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.stopTracking();
                    }
                });
                return true;
            }
            if (action.equals(METHOD_IS_LOCATION_SERVICE_RUNNING)) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.isTrackingServiceRunning();
                    }
                });
                return true;
            }
            if (action.equals(METHOD_TRIGGER_LOCATION_SERVICE)) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.triggerTracking();
                    }
                });
                return true;
            }
            if (action.equals(METHOD_IS_IGNORING_BATTERY_OPTIMIZATION)) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.isIgnoringBatteryOptimizations();
                    }
                });
                return true;
            }
            if (action.equals(METHOD_TRACKING_ON_EVENT)) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.trackingOnEvent(args);
                    }
                });
                return true;
            }
            if (action.equals(METHOD_SAVE_GEOFENCE_LIST)) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Resources activityRes = cordova.getActivity().getResources();
                        // Looks up the id of the app's drawable named "icon" in the activity's
                        // package and passes it to the parser along with the list. getIdentifier
                        // returns 0 when no such drawable exists, and that 0 is passed on
                        // unchanged.
                        int backResId = activityRes.getIdentifier("icon", "drawable",
                                cordova.getActivity().getPackageName());

                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.saveGeofenceList(args, backResId);
                    }
                });
                return true;
            }
            if (action.equals(METHOD_SAVE_AUTHENTICATION_DETAILS)) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.saveAuthenticationDetails(args);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Turns parser outcomes into Cordova PluginResults for the single call that created it.
     * Results are sent with Cordova's default of not keeping the callback open.
     */
    private class ParserListener implements GeolocationParserListener{

        /**
         * Set once from execute; each listener serves only the call it was built for.
         */
        private CallbackContext callbackContext;

        ParserListener(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void successCallback(JSONObject jsonObject) {
            // Starts as a bare OK so a null object still resolves the call, just with no payload.
            // A non-null object replaces it as the message.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            if (jsonObject != null) {
                pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            }
            callbackContext.sendPluginResult(pluginResult);
        }

        @Override
        public void errorCallback(JSONObject error) {
            // Sends nothing when no callback context was given; otherwise the error object becomes
            // the ERROR payload as is.
            if (callbackContext != null) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, error);
                callbackContext.sendPluginResult(pluginResult);
            }
        }
    }
}
