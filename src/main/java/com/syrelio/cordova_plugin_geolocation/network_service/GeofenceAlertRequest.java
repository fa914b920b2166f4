package com.syrelio.cordova_plugin_geolocation.network_service;

import android.content.Context;

import com.syrelio.cordova_plugin_geolocation.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.model.GeofenceAlert;
import com.syrelio.cordova_plugin_geolocation.model.Request;
import com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that queues geofence alert requests to the server.
 */
public class GeofenceAlertRequest {

    /**
     * Type tag stored with each queued row to mark it as a geofence alert.
     */
    private static final String TAG_REQUEST_TYPE = "geofenceAlert";


    private static final String TAG_FENCE_ID = "fenceId";
    private static final String TAG_GEOFENCE_ID = "geofenceUid";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_TIME = "timestamp";
    private static final String TAG_EVENT = "event";
    private static final String TAG_EVENT_TYPE = "eventType";
    private static final String TAG_CACHED = "cached";

    /**
     * Represents the identityId {@link String} value
     */
    private static final String TAG_IDENTITY_ID = "identityId";

    /**
     * Represents the employeeId {@link String} value
     */
    private static final String TAG_EMPLOYEE_ID = "employeeId";

    /**
     * Represents the employeeUid {@link String} value
     */
    private static final String TAG_EMPLOYEE_UID = "employeeUid";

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
    public GeofenceAlertRequest(Context context) {
        this.context = context;
    }

    /**
     * Method that inserts the geofence alert request into the request queue and schedules its sync.
     *
     * @param geofenceAlert {@link GeofenceAlert} object that holds details.
     * @return Result of the queue insert, or -1 if nothing was inserted.
     */
    public synchronized int syncGeofenceAlertRequest(GeofenceAlert geofenceAlert) {
        // Stays -1 when the alert is null or its JSON build fails.
        int primaryKey = -1;

        /*
        Checking if the model is not null.
         */
        if (geofenceAlert != null) {
            /*
            Fetching the alert time.
             */
            long requestTime = geofenceAlert.getTime();

            /*
            Generating the GeofenceAlert json Object.
             */
            JSONObject geofenceAlertJsonObject = getGeofenceAlertJsonObject(geofenceAlert);
            /*
            Checking if the json object is null.
             */
            if (geofenceAlertJsonObject != null) {
                // The queued row's time is the alert's own time, not the insert time. The alarm
                // below uses the current clock instead.
                RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
                /*
                Inserting geofence alert request to request queue.
                 */
                primaryKey = requestQueueDatabaseOperation.insertRequest(geofenceAlertJsonObject.toString(), requestTime, Request.SYNC_STATUS.UNSYNCED.ordinal(), TAG_REQUEST_TYPE);

                ApplicationUtils.cancelReceiverAlarm(context, RequestSyncReceiver.class);

                // Each insert cancels and resets the alarm to 500 ms from now. For example, a
                // clock reading of 2,000 ms sets it for 2,500 ms.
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
        JSONObject extrasJson = null;
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        String extras = settingsSharedPreferences.getString(TAG_EXTRAS, null);

        appLogging.log(GeofenceAlertRequest.class, Level.INFO, "Extras - " + extras);

        if (extras != null) {
            try {
                extrasJson = new JSONObject(extras);
            } catch (JSONException e) {
                appLogging.log(GeofenceAlertRequest.class, e);
            }
        }

        return extrasJson;
    }

    /**
     * Method that builds the json object for the geofence alert request.
     *
     * @param geofenceAlert {@link GeofenceAlert} object that holds details.
     * @return The geofence alert {@link JSONObject}, or null on a json error.
     */
    public JSONObject getGeofenceAlertJsonObject(GeofenceAlert geofenceAlert) {
        // Precondition: geofenceAlert must not be null, or the first getter call throws
        // NullPointerException.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put(TAG_FENCE_ID, geofenceAlert.getFenceId());
            jsonObject.put(TAG_LATITUDE, geofenceAlert.getLatitude());
            jsonObject.put(TAG_LONGITUDE, geofenceAlert.getLongitude());
            jsonObject.put(TAG_ADDRESS, geofenceAlert.getAddress());
            // The timestamp is sent as a string here, for example a time of 1234 becomes "1234".
            // The other request types send a number.
            jsonObject.put(TAG_TIME, "" + geofenceAlert.getTime());
            // event and eventType must be decimal integer strings. Otherwise Integer.parseInt
            // throws NumberFormatException, which is not caught here and reaches the caller.
            jsonObject.put(TAG_EVENT, Integer.parseInt(geofenceAlert.getEvent()));
            jsonObject.put(TAG_EVENT_TYPE, Integer.parseInt(geofenceAlert.getEventType()));
            jsonObject.put(TAG_CACHED, geofenceAlert.isCached());
            jsonObject.put(TAG_GEOFENCE_ID, geofenceAlert.getGeofenceId());

            JSONObject extras = getExtras();

            // An empty or partial extras object still enters this branch. A key missing among
            // "identity", "employeeid" and "employeeUid" leaves its field out of the alert.
            if (extras != null) {
                jsonObject.put(TAG_IDENTITY_ID, extras.opt("identity"));
                jsonObject.put(TAG_EMPLOYEE_ID, extras.opt("employeeid"));
                jsonObject.put(TAG_EMPLOYEE_UID, extras.opt("employeeUid"));
            }

        } catch (JSONException e) {
            appLogging.log(GeofenceAlertRequest.class, e);
            jsonObject = null;
        }

        return jsonObject;
    }

}
