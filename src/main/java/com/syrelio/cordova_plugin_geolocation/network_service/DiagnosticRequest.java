package com.syrelio.cordova_plugin_geolocation.network_service;

import android.content.Context;

import com.google.gson.Gson;
import com.syrelio.application_location_manager.fused_location_components.model.GpsSatelliteModel;
import com.syrelio.cordova_plugin_geolocation.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.model.Diagnostics;
import com.syrelio.cordova_plugin_geolocation.model.Request;
import com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that queues diagnostic requests to the server.
 */
public class DiagnosticRequest {

    /**
     * Type tag stored with each queued row, so the sync side can tell diagnostic payloads apart
     * from location and geofence ones.
     */
    private static final String TAG_REQUEST_TYPE = "diagnostic";
    /**
     * Represents the batteryOptimize {@link String} value
     */
    private static final String TAG_BATTERY_OPTIMIZE = "batteryOptimize";

    /**
     * Represents the highAccuracy {@link String} value
     */
    private static final String TAG_HIGH_ACCURACY = "highAccuracy";

    /**
     * Represents the network {@link String} value
     */
    private static final String TAG_NETWORK = "network";

    /**
     * Represents the locationProvider {@link String} value
     */
    private static final String TAG_LOCATION_PROVIDER = "locationProvider";

    /**
     * Represents the timestamp {@link String} value
     */
    private static final String TAG_TIMESTAMP = "timestamp";

    /**
     * Represents the locationFound {@link String} value
     */
    private static final String TAG_LOCATION_FOUND = "locationFound";

    /**
     * Represents the AirplaneMode {@link String} value
     */
    private static final String TAG_AIRPLANE_MODE = "airplaneMode";

    /**
     * Represents the DeviceShutDownEvent {@link String} value
     */
    private static final String TAG_DEVICE_SHUTDOWN = "deviceSwitchedOff";

    /**
     * Represents the StoragePermission {@link String} value
     */
    private static final String TAG_PERMISSION_STORAGE = "storagePermission";

    /**
     * Represents the LocationPermission {@link String} value
     */
    private static final String TAG_PERMISSION_LOCATION = "locationPermission";

    /**
     * Represents the gpsStatus {@link String} value
     */
    private static final String TAG_GPS_STATUS = "gpsStatus";

    /**
     * Represents the satelliteEvent {@link String} value
     */
    private static final String TAG_SATELLITE_EVENT = "satelliteEvent";

    /**
     * Represents the satelliteFound {@link String} value
     */
    private static final String TAG_SATELLITE_FOUND = "satelliteFound";

    /**
     * Represents the satelliteFixed {@link String} value
     */
    private static final String TAG_SATELLITE_FIXED = "satelliteFixed";

    /**
     * Represents the Extras {@link String} value
     */
    private static final String TAG_EXTRAS = "extras";

    private AppLogging appLogging = AppLogging.getInstance();

    private Context context;

    /**
     * Constructor
     *
     * @param context {@link Context} object.
     */
    public DiagnosticRequest(Context context) {
        this.context = context;
    }

    /**
     * Method that inserts the diagnostics request into the request queue and schedules its sync.
     *
     * @param diagnostics {@link Diagnostics} object that holds details.
     * @return Result of the queue insert, or -1 if nothing was inserted.
     */
    public synchronized int syncDiagnosticRequest(Diagnostics diagnostics) {
        // Stays -1 when diagnostics is null or the JSON build fails. Otherwise it holds whatever
        // insertRequest returns.
        int primaryKey = -1;

        /*
        Checking if the model is not null.
         */
        if (diagnostics != null) {
            /*
            Fetching the current system time.
             */
            long requestTime = System.currentTimeMillis();
            /*
            Generating the diagnostics json Object.
             */
            JSONObject diagnosticsJsonObject = getDiagnosticsJsonObject(diagnostics);
            /*
            Checking if the json object is null.
             */
            if (diagnosticsJsonObject != null) {
                // synchronized locks only this instance, so two separate DiagnosticRequest objects
                // can still insert at the same time.
                RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
                /*
                Inserting diagnostics request to request queue.
                 */
                primaryKey = requestQueueDatabaseOperation.insertRequest(diagnosticsJsonObject.toString(), requestTime, Request.SYNC_STATUS.UNSYNCED.ordinal(), TAG_REQUEST_TYPE);

                // The sync alarm is cancelled and set again on every insert, so each new row moves
                // the sync trigger to 500 ms after the latest insert.
                ApplicationUtils.cancelReceiverAlarm(context, RequestSyncReceiver.class);

                // Uses a fresh clock reading rather than requestTime. For example, a reading of
                // 1,000,000 ms sets the alarm for 1,000,500 ms.
                ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, System.currentTimeMillis() + 500);

            }
        }

        return primaryKey;
    }

    /**
     * Method to get the Extras set in SharedPreferences
     *
     * @return Returns {@link JSONObject} containing the Extras or null.
     */
    private JSONObject getExtras() {
        // Returns null when the key is missing or the stored string is not valid JSON. A parse
        // error is logged and otherwise ignored.
        JSONObject extrasJson = null;
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        String extras = settingsSharedPreferences.getString(TAG_EXTRAS, null);

        appLogging.log(DiagnosticRequest.class, Level.INFO, "Extras - " + extras);

        if (extras != null) {
            try {
                extrasJson = new JSONObject(extras);
            } catch (JSONException e) {
                appLogging.log(DiagnosticRequest.class, e);
            }
        }

        return extrasJson;
    }

    /**
     * Method that builds the json object for the diagnostics request.
     *
     * @param diagnostics {@link Diagnostics} object that holds details.
     * @return The diagnostics {@link JSONObject}, or null on a json error.
     */
    public JSONObject getDiagnosticsJsonObject(Diagnostics diagnostics) {
        // Precondition: diagnostics must not be null, or the first getter call throws
        // NullPointerException. syncDiagnosticRequest checks for null before calling this.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();

            // With org.json, a null Object value removes the key, so any getter that returns null
            // leaves its field out of the payload.
            jsonObject.put(TAG_BATTERY_OPTIMIZE, diagnostics.getBatteryOptimize());
            jsonObject.put(TAG_HIGH_ACCURACY, diagnostics.getHighAccuracy());
            jsonObject.put(TAG_NETWORK, diagnostics.getNetwork());
            jsonObject.put(TAG_LOCATION_PROVIDER, diagnostics.getLocationProvider());
            jsonObject.put(TAG_TIMESTAMP, diagnostics.getRequestTime());
            jsonObject.put(TAG_LOCATION_FOUND, diagnostics.getLocationFound());
            jsonObject.put(TAG_AIRPLANE_MODE, diagnostics.getAirPlaneMode());
            jsonObject.put(TAG_DEVICE_SHUTDOWN, diagnostics.getDeviceShutDownEvent());
            jsonObject.put(TAG_PERMISSION_STORAGE, diagnostics.getStoragePermission());
            jsonObject.put(TAG_PERMISSION_LOCATION, diagnostics.getLocationPermission());
            jsonObject.put(TAG_GPS_STATUS, diagnostics.getGpsStatus());

            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);

            // This inner catch takes any exception, including Gson parse errors. Bad satellite
            // data then becomes zeros instead of dropping the whole request. A JSONException
            // thrown from inside this catch still reaches the outer catch.
            try {
                String satelliteStatus = settingsSharedPreferences.getString(ApplicationConstants.SATELLITE_STATUS, null);

                appLogging.log(DiagnosticRequest.class, Level.INFO, "Fetch Satellite Status from Shared Preferences - " + satelliteStatus);

                // When no status is stored, the three satellite keys are left out entirely. A null
                // model or a parse failure writes them as 0 instead.
                if (satelliteStatus != null) {
                    Gson gson = new Gson();
                    GpsSatelliteModel gpsSatelliteModel = gson.fromJson(satelliteStatus, GpsSatelliteModel.class);

                    // Gson returns null for empty input, so an empty stored string lands in the
                    // zero branch.
                    if (gpsSatelliteModel != null) {
                        jsonObject.put(TAG_SATELLITE_EVENT, gpsSatelliteModel.getSatelliteEvent());
                        jsonObject.put(TAG_SATELLITE_FOUND, gpsSatelliteModel.getSatelliteFound());
                        jsonObject.put(TAG_SATELLITE_FIXED, gpsSatelliteModel.getSatelliteFixed());
                    } else {
                        appLogging.log(DiagnosticRequest.class, Level.DEBUG, "getLocationJsonObject() => satellite model - null");

                        jsonObject.put(TAG_SATELLITE_EVENT, 0);
                        jsonObject.put(TAG_SATELLITE_FOUND, 0);
                        jsonObject.put(TAG_SATELLITE_FIXED, 0);
                    }

                } else {
                    appLogging.log(DiagnosticRequest.class, Level.DEBUG, "getLocationJsonObject() => preferences satellite status - null");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                appLogging.log(DiagnosticRequest.class, Level.DEBUG, "getLocationJsonObject() => ERROR in Catch Block");
                appLogging.log(DiagnosticRequest.class, exception);

                jsonObject.put(TAG_SATELLITE_EVENT, 0);
                jsonObject.put(TAG_SATELLITE_FOUND, 0);
                jsonObject.put(TAG_SATELLITE_FIXED, 0);
            }

            JSONObject extras = getExtras();

            // An empty extras object is not attached, so the "extras" key appears only when it has
            // at least one entry.
            if (extras != null && extras.length() > 0) {
                appLogging.log(DiagnosticRequest.class, Level.DEBUG, "getDiagnosticsJsonObject() => Adding Extras added in Diagnostics - " + extras.toString());

                jsonObject.put(TAG_EXTRAS, extras);
            } else {
                appLogging.log(DiagnosticRequest.class, Level.DEBUG, "getDiagnosticsJsonObject() => No Extras added in Diagnostics");
            }

        } catch (JSONException e) {
            // Returns null rather than a partly filled object, so the caller queues nothing.
            appLogging.log(DiagnosticRequest.class, e);
            jsonObject = null;
        }

        return jsonObject;
    }
}
