package com.syrelio.cordova_plugin_geolocation.network_service;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.google.gson.Gson;
import com.syrelio.application_location_manager.fused_location_components.model.GpsSatelliteModel;
import com.syrelio.cordova_plugin_geolocation.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.model.Request;
import com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that queues location requests to the server.
 */
public class LocationRequest {


    /**
     * Represents the location {@link String} value
     */
    private static final String TAG_REQUEST_TYPE = "location";

    /**
     * Represents the coords {@link String} value
     */
    private static final String TAG_COORDS = "coords";

    /**
     * Represents the latitude {@link String} value
     */
    private static final String TAG_LATITUDE = "latitude";

    /**
     * Represents the longitude {@link String} value
     */
    private static final String TAG_LONGITUDE = "longitude";

    /**
     * Represents the accuracy {@link String} value
     */
    private static final String TAG_ACCURACY = "accuracy";

    /**
     * Represents the altitude {@link String} value
     */
    private static final String TAG_ALTITUDE = "altitude";

    /**
     * Represents the bearing {@link String} value
     */
    private static final String TAG_BEARING = "bearing";

    /**
     * Represents the speed {@link String} value
     */
    private static final String TAG_SPEED = "speed";

    /**
     * Represents the provider {@link String} value
     */
    private static final String TAG_PROVIDER = "provider";

    /**
     * Represents the timestamp {@link String} value
     */
    private static final String TAG_TIMESTAMP = "timestamp";

    /**
     * Represents the isMockLocation {@link String} value
     */
    private static final String TAG_IS_MOCK_LOCATION = "isMockLocation";

    /**
     * Represents the battery {@link String} value
     */
    private static final String TAG_BATTERY = "battery";

    /**
     * Represents the level {@link String} value
     */
    private static final String TAG_LEVEL = "level";

    /**
     * Represents the chargingStatus {@link String} value
     */
    private static final String TAG_CHARGING_STATUS = "chargingStatus";

    /**
     * Represents the odometer {@link String} value
     */
    private static final String TAG_ODOMETER = "odometer";

    /**
     * Represents the validity {@link String} value
     */
    private static final String TAG_VALIDITY = "validity";

    /**
     * Represents the timezone {@link String} value
     */
    private static final String TAG_TIMEZONE = "timezone";

    /**
     * Represents the locationId {@link String} value
     */
    private static final String TAG_LOCATION_ID = "locationId";

    /**
     * Represents the lastLocationId {@link String} value
     */
    private static final String TAG_LAST_LOCATION_ID = "lastLocationId";

    /**
     * Represents the referenceLocationId {@link String} value
     */
    private static final String TAG_REFERENCE_LOCATION_ID = "referenceLocationId";

    /**
     * Represents the distanceLastLocation {@link String} value
     */
    private static final String TAG_DISTANCE_FROM_LAST_LOCATION = "distanceLastLocation";

    /**
     * Represents the distanceReferenceLocation {@link String} value
     */
    private static final String TAG_DISTANCE_FROM_REFERENCE_LOCATION = "distanceReferenceLocation";

    /**
     * Represents the isReferenceLocation {@link String} value
     */
    private static final String TAG_IS_REFERENCE_LOCATION = "isReferenceLocation";

    /**
     * Represents the distanceReference {@link String} value
     */
    private static final String TAG_DISTANCE_REFERENCE = "distanceReference";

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

    /**
     * Type tags and keys above make up the wire format; renaming any of them changes the payload
     * the server receives.
     */
    private AppLogging appLogging = AppLogging.getInstance();

    private Context context;

    /**
     * Constructor
     *
     * @param context {@link Context} object.
     */
    public LocationRequest(Context context) {
        this.context = context;
    }

    /**
     * Method that inserts the location request into the request queue and schedules its sync.
     *
     * @param location {@link GeoLocation} object that holds details.
     */
    public synchronized void syncLocationRequest(GeoLocation location) {

        /*
        Checking if the model is not null.
         */
        if (location != null) {
            /*
            Fetching the current system time.
             */
            long requestTime = System.currentTimeMillis();

            /*
            Generating the Location json Object.
             */
            JSONObject locationJsonObject = getLocationJsonObject(location);
            /*
            Checking if the json object is null.
             */
            if (locationJsonObject != null) {
                // requestTime is the queue time, not the location fix time, which travels
                // separately in coords.timestamp. The insert result is not used, unlike the other
                // request types.
                RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
                /*
                Inserting location request to request queue.
                 */
                requestQueueDatabaseOperation.insertRequest(locationJsonObject.toString(), requestTime, Request.SYNC_STATUS.UNSYNCED.ordinal(), TAG_REQUEST_TYPE);

                // Cancel then reschedule, so the sync runs about 500 ms after the most recent
                // queued location.
                ApplicationUtils.cancelReceiverAlarm(context, RequestSyncReceiver.class);

                ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, System.currentTimeMillis() + 500);

            }
        }
    }

    /**
     * Method to get the Extras set in SharedPreferences
     *
     * @return Returns {@link JSONObject} containing the Extras or null.
     */
    private JSONObject getExtras() {
        // Returns null when the key is missing or the stored string is not valid JSON. The parse
        // error is only logged.
        JSONObject extrasJson = null;
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        String extras = settingsSharedPreferences.getString(TAG_EXTRAS, null);

        appLogging.log(LocationRequest.class, Level.INFO, "Extras - " + extras);

        if (extras != null) {
            try {
                extrasJson = new JSONObject(extras);
            } catch (JSONException e) {
                appLogging.log(LocationRequest.class, e);
            }
        }

        return extrasJson;
    }

    /**
     * Method that builds the json object for the location request.
     *
     * @param location {@link Location} object that holds details.
     * @return The location {@link JSONObject}, or null if coords are empty or on a json error.
     */
    public JSONObject getLocationJsonObject(Location location) {
        // Precondition: location must not be null. Any Location is accepted, but battery,
        // odometer, distance, satellite and extras fields are added only for a GeoLocation.
        JSONObject jsonObject = null;

        try {

            JSONObject coords = new JSONObject();

            // org.json rejects NaN or infinite doubles with a JSONException, so such a coordinate
            // makes the whole method return null.
            coords.put(TAG_LATITUDE, location.getLatitude());
            coords.put(TAG_LONGITUDE, location.getLongitude());

            // Optional readings are left out when the Location lacks them, rather than being sent
            // as 0.
            if (location.hasAccuracy()) coords.put(TAG_ACCURACY, location.getAccuracy());
            if (location.hasSpeed()) coords.put(TAG_SPEED, location.getSpeed());
            if (location.hasBearing()) coords.put(TAG_BEARING, location.getBearing());
            if (location.hasAltitude()) coords.put(TAG_ALTITUDE, location.getAltitude());

            // A null provider removes the key instead of writing a JSON null.
            coords.put(TAG_PROVIDER, location.getProvider());
            coords.put(TAG_TIMESTAMP, location.getTime());

            // isFromMockProvider exists only from API 18, so on older devices the isMockLocation
            // key is absent.
            if (Build.VERSION.SDK_INT >= 18) {
                coords.put(TAG_IS_MOCK_LOCATION, location.isFromMockProvider());
            }

            jsonObject = new JSONObject();

            if (coords.length() > 0) {
                jsonObject.put(TAG_COORDS, coords);
            } else {
                appLogging.log(LocationRequest.class, Level.INFO, "Coords json is empty, so not proceeding.");
                // A null result here makes syncLocationRequest skip the insert and the alarm.
                return null;
            }

            // A plain Location gets only the coords block, with no extras or satellite fields.
            if (location instanceof GeoLocation) {
                GeoLocation geoLocation = (GeoLocation) location;

                JSONObject battery = new JSONObject();

                // Each battery field is included only when present. The battery block itself is
                // attached only when it has at least one field.
                if (geoLocation.hasBatteryLevel()) battery.put(TAG_LEVEL, geoLocation.getBatteryLevel());
                if (geoLocation.hasBatteryChargingStatus()) battery.put(TAG_CHARGING_STATUS, geoLocation.getBatteryChargingStatus());

                JSONObject distanceReference = new JSONObject();

                distanceReference.put(TAG_LOCATION_ID, geoLocation.getLocationId());
                distanceReference.put(TAG_LAST_LOCATION_ID, geoLocation.getLastLocationId());
                distanceReference.put(TAG_REFERENCE_LOCATION_ID, geoLocation.getReferenceId());
                distanceReference.put(TAG_DISTANCE_FROM_LAST_LOCATION, geoLocation.getDistanceFromLastLocation());
                distanceReference.put(TAG_DISTANCE_FROM_REFERENCE_LOCATION, geoLocation.getDistanceFromReferencePoint());
                distanceReference.put(TAG_IS_REFERENCE_LOCATION, geoLocation.isReferencePoint());

                if (battery.length() > 0) jsonObject.put(TAG_BATTERY, battery);

                jsonObject.put(TAG_ODOMETER, geoLocation.getOdometer());
                jsonObject.put(TAG_VALIDITY, geoLocation.getLocationValidity());

                if (distanceReference.length() > 0) jsonObject.put(TAG_DISTANCE_REFERENCE, distanceReference);

                // Satellite data comes from shared preferences at build time, not from this
                // location, so it reflects the latest stored status.
                SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);

                // Any exception while reading or parsing the status falls back to zeros, so the
                // location is still queued.
                try {
                    String satelliteStatus = settingsSharedPreferences.getString(ApplicationConstants.SATELLITE_STATUS, null);

                    appLogging.log(LocationRequest.class, Level.INFO, "Fetch Satellite Status from Shared Preferences - " + satelliteStatus);

                    // When no status is stored, the satellite keys are left out, while a null
                    // model or an error writes 0.
                    if (satelliteStatus != null) {
                        Gson gson = new Gson();
                        GpsSatelliteModel gpsSatelliteModel = gson.fromJson(satelliteStatus, GpsSatelliteModel.class);

                        if (gpsSatelliteModel != null) {
                            jsonObject.put(TAG_SATELLITE_EVENT, gpsSatelliteModel.getSatelliteEvent());
                            jsonObject.put(TAG_SATELLITE_FOUND, gpsSatelliteModel.getSatelliteFound());
                            jsonObject.put(TAG_SATELLITE_FIXED, gpsSatelliteModel.getSatelliteFixed());
                        } else {
                            appLogging.log(LocationRequest.class, Level.DEBUG, "getLocationJsonObject() => satellite model - null");

                            jsonObject.put(TAG_SATELLITE_EVENT, 0);
                            jsonObject.put(TAG_SATELLITE_FOUND, 0);
                            jsonObject.put(TAG_SATELLITE_FIXED, 0);
                        }

                    } else {
                        appLogging.log(LocationRequest.class, Level.DEBUG, "getLocationJsonObject() => preferences satellite status - null");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    appLogging.log(LocationRequest.class, Level.DEBUG, "getLocationJsonObject() => ERROR in Catch Block");
                    appLogging.log(LocationRequest.class, exception);

                    jsonObject.put(TAG_SATELLITE_EVENT, 0);
                    jsonObject.put(TAG_SATELLITE_FOUND, 0);
                    jsonObject.put(TAG_SATELLITE_FIXED, 0);
                }

                JSONObject extras = getExtras();

                // An empty extras object is skipped, so the "extras" key appears only when it has
                // entries.
                if (extras != null && extras.length() > 0) {
                    appLogging.log(LocationRequest.class, Level.DEBUG, "getLocationJsonObject() => Adding Extras added in Location - " + extras.toString());

                    jsonObject.put(TAG_EXTRAS, extras);
                } else {
                    appLogging.log(LocationRequest.class, Level.DEBUG, "getLocationJsonObject() => No Extras added in Location");
                }
            }

        } catch (JSONException e) {
            // Any JSONException discards the whole payload, so a partial location is never queued.
            appLogging.log(LocationRequest.class, e);
            jsonObject = null;
        }

        return jsonObject;
    }

}
