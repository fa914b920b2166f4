/*
 * Loads a batch of queued requests from the local request queue, groups them by type into JSON
 * arrays and posts them to up to two endpoints named in the settings: one body with locations and
 * diagnostics, and one list of geofence alerts. Both posts report back to this object. success
 * reads the row numbers and codes in the reply and deletes the rows whose code the response-code
 * table allows, then tells the RequestQueueListener whether the sync finished or failed. A 401
 * reported while an "authorization" setting exists starts a token refresh through the inner
 * NetworkTokenResponse, which saves the new token and calls startSyncing again. Settings are read
 * on each call, so changes take effect on the next sync.
 */
package com.syrelio.cordova_plugin_geolocation.network_service;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrelio.cordova_plugin_geolocation.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.response_code.ResponseCodeDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.model.Request;
import com.syrelio.cordova_plugin_geolocation.model.ResponseCodeAction;
import com.syrelio.cordova_plugin_geolocation.model.auth.GAuthObject;
import com.syrelio.cordova_plugin_geolocation.model.auth.GData;
import com.syrelio.cordova_plugin_geolocation.network.NetworkCommunicator;
import com.syrelio.cordova_plugin_geolocation.network.NetworkError;
import com.syrelio.cordova_plugin_geolocation.network.NetworkListener;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.HttpUrl;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSyncNetworkService implements NetworkListener {

    private AppLogging appLogging = AppLogging.getInstance();

    private Context context;

    /**
     * The batch loaded by the latest startSyncing call; it is replaced on every call and read only
     * inside that method.
     */
    private ArrayList<Request> requests;

    /**
     * Guards the delete loop in success, so two replies handled by this instance never run their
     * row deletes at the same time.
     */
    private final Object waitLock = new Object();

    private RequestQueueListener requestQueueListener;

    private SettingsSharedPreferences settingsSharedPreferences;

    /**
     * Static and volatile, so every instance sees one shared value. communicationError sets it and
     * the NetworkTokenResponse callbacks clear it.
     */
    private static volatile boolean isTokenRefreshing;

    private static final String AUTHORIZATION = "Authorization";

    private static final String TAG_DIAGNOSTICS = "diagnostics";

    private static final String BASIC = "Basic";

    private static final String TAG_LOCATIONS = "locations";

    private static final String TAG_GEOFENCE_ALERTS = "geoFenceAlerts";

    /**
     * Key of the reply form whose entries carry "rno" and their own "code".
     */
    private static final String TAG_RESPONSE = "response";

    /**
     * Key of the reply form whose entries carry "rowNumber", with one "code" on the top-level
     * object.
     */
    private static final String TAG_RESULT = "results";


    /**
     * The listener may be null; every place that notifies it checks for null first.
     */
    public RequestSyncNetworkService(Context context, RequestQueueListener requestQueueListener) {
        this.context = context;
        settingsSharedPreferences = new SettingsSharedPreferences(context);
        this.requestQueueListener = requestQueueListener;
    }

    /**
     * Synchronized, so one call at a time per instance loads and sends a batch. Replies come back
     * through success and communicationError.
     */
    public synchronized void startSyncing() {

        // Both values fall back to the defaults in ApplicationConstants when the setting is
        // missing.
        int maxBatchSize = settingsSharedPreferences.getInt("maxBatchSize", ApplicationConstants.DEFAULT_MAX_BATCH_SIZE);
        int syncOrder = settingsSharedPreferences.getInt("syncOrder", ApplicationConstants.DEFAULT_SYNC_ORDER);

        // Any syncOrder other than 2 loads the queue in ascending order.
        boolean isDescending = false;

        // order = 2 is descending
        if (syncOrder == 2) {
            isDescending = true;
        }

        RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
        requests = requestQueueDatabaseOperation.getRequests(maxBatchSize, isDescending);

        // With nothing queued, the listener gets emptyQueue and no network call is made.
        if (requests == null || requests.size() == 0) {
            if(requestQueueListener!=null) {
                requestQueueListener.emptyQueue();
            }
            return;
        }

        JSONArray jsonArrayLocation = new JSONArray();
        JSONArray jsonArrayDiagnostic = new JSONArray();
        JSONArray jsonArrayGeofence = new JSONArray();

        // Each stored payload is parsed and tagged with its queue row id, so the reply can name
        // the rows to delete. Locations and diagnostics use "rno" and geofence alerts use
        // "rowNumber", the same keys success reads back. Example: row 5 of type location and row 6
        // of type geofenceAlert give locations [{...,"rno":5}] and geoFenceAlerts
        // [{...,"rowNumber":6}]. Rows of any other type go into neither body and stay queued.
        for (Request request : requests) {
            try {
                if (request.getRequestType().equals("location")) {
                    JSONObject requestObject = new JSONObject(request.getRequest());
                    requestObject.put("rno",
                            request.getDbRowId());
                    jsonArrayLocation.put(requestObject);
                } else if (request.getRequestType().equals("diagnostic")) {
                    JSONObject requestObject = new JSONObject(request.getRequest());
                    requestObject.put("rno",
                            request.getDbRowId());
                    jsonArrayDiagnostic.put(requestObject);
                }else if(request.getRequestType().equals("geofenceAlert")){
                    JSONObject requestObject = new JSONObject(request.getRequest());
                    requestObject.put("rowNumber",
                            request.getDbRowId());
                    jsonArrayGeofence.put(requestObject);
                }
            } catch (JSONException e) {
                // A single payload that fails to parse stops the whole batch before any post is
                // sent. The listener gets syncError and every row stays queued.
                appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Error while creating location array");
                appLogging.log(RequestSyncNetworkService.class, e);
                if (requestQueueListener != null) {
                    requestQueueListener.syncError();
                }
                return;
            }
        }

        // This object is built even when both arrays are empty, so the location post goes out
        // whenever a url is set. It is null only after a JSONException.
        JSONObject syncLocations = syncLocations(jsonArrayLocation, jsonArrayDiagnostic);

        // Null when the batch holds no geofence alerts, which skips the second post.
        JSONObject syncGeofenceAlerts = syncGeofenceAlertList(jsonArrayGeofence);

        // "headers" holds a JSON object of header pairs for the location post. "authorization"
        // holds a serialized GAuthObject, whose headers and token feed the geofence post and the
        // token refresh.
        String headersObject = settingsSharedPreferences.getString("headers", null);

        String newHeadersObject = settingsSharedPreferences.getString("authorization", null);

        appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Headers - " + (headersObject != null ? "present" : "absent"));

        appLogging.log(RequestSyncNetworkService.class, Level.INFO, "New Headers - " + (newHeadersObject != null ? "present" : "absent"));

        // May be null when the setting is missing or has no keys.
        HashMap<String, String> headers = getHeaders(headersObject);

        HashMap<String, String> newHeaders = getNewHeaders(newHeadersObject);

        String url = settingsSharedPreferences.getString("url", null);

        // Taken from the "url" field of the JSON stored under "geofence".
        String geofenceUrl = getGeofenceAlertURL();

        // A missing url or location body reports syncError here, but the geofence post below still
        // runs on its own. With no url and no geofence rows, the listener gets both syncError and
        // emptyQueue in one call.
        if (url != null && syncLocations != null) {

            NetworkCommunicator networkCommunicator = new NetworkCommunicator(context);
            networkCommunicator.setUrl(HttpUrl.parse(url));
            networkCommunicator.setHeaders(headers);
            networkCommunicator.setType("geofenceRequest");
            networkCommunicator.setJsonData(syncLocations.toString());
            networkCommunicator.setMethodType(NetworkCommunicator.MethodType.POST);
            networkCommunicator.setNetworkListener(RequestSyncNetworkService.this);
            networkCommunicator.execute();

        } else {
            if(requestQueueListener!=null) {
                requestQueueListener.syncError();
            }
        }

        // Without geofence rows or a geofence URL, the listener gets emptyQueue, even when the
        // location post above was sent.
        if (geofenceUrl != null && syncGeofenceAlerts != null) {

            NetworkCommunicator networkCommunicator = new NetworkCommunicator(context);
            networkCommunicator.setUrl(HttpUrl.parse(geofenceUrl));
            networkCommunicator.setHeaders(newHeaders);
            networkCommunicator.setType("locationRequest");
            // The wrapped object only decides whether this post is made; the body sent is the bare
            // alert array.
            networkCommunicator.setJsonArray(jsonArrayGeofence.toString());
            networkCommunicator.setMethodType(NetworkCommunicator.MethodType.POST);
            networkCommunicator.setNetworkListener(RequestSyncNetworkService.this);
            networkCommunicator.execute();

        } else {
            if(requestQueueListener!=null) {
                requestQueueListener.emptyQueue();
            }
        }

    }

    /**
     * Handles the reply of either post. A "response" array gives each entry's row from "rno" and
     * its own code. A "results" array gives the row from "rowNumber" and one code from the
     * top-level object, turned into a string. If a reply has both keys, the "results" entries
     * replace the "response" ones. Example: {"code":200,"results":[{"rowNumber":6}]} gives one
     * action for row 6 with code "200".
     */
    @Override
    public void success(String response, String headers) {

        AppLogging.getInstance().log(RequestSyncNetworkService.class, Level.INFO, "Response - " + response);

        ResponseCodeAction[] responseCodeActions = null;
        boolean validResponse = false;

        if (response != null) {
            // If parsing stops partway, entries already filled are kept and the rest stay null,
            // which the delete loop skips.
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has(TAG_RESPONSE)) {
                    JSONArray responseArray = responseObject.getJSONArray(TAG_RESPONSE);
                    if (responseArray != null) {
                        responseCodeActions = new ResponseCodeAction[responseArray.length()];
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject resObject = responseArray.getJSONObject(i);
                            if (resObject != null) {
                                responseCodeActions[i] = new ResponseCodeAction();
                                if (resObject.has("rno"))
                                    responseCodeActions[i].setRequestNo(resObject.getInt("rno"));
                                if (resObject.has("code"))
                                    responseCodeActions[i].setCode(resObject.getString("code"));
                                if(resObject.has("message"))
                                    responseCodeActions[i].setMessage(resObject.getString("message"));
                            }
                        }
                    }
                }

                if (responseObject.has(TAG_RESULT)) {
                    JSONArray responseArray = responseObject.getJSONArray(TAG_RESULT);
                    if (responseArray != null) {
                        responseCodeActions = new ResponseCodeAction[responseArray.length()];
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject resObject = responseArray.getJSONObject(i);
                            if (resObject != null) {
                                responseCodeActions[i] = new ResponseCodeAction();
                                if (resObject.has("rowNumber"))
                                    responseCodeActions[i].setRequestNo(resObject.getInt("rowNumber"));
                                if (responseObject.has("code")) {
                                    responseCodeActions[i].setCode(responseObject.getInt("code")+"");
                                }
                                if (resObject.has("message"))
                                    responseCodeActions[i].setMessage(resObject.getString("message"));
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                appLogging.log(RequestSyncNetworkService.class, e);
            }
        }

        synchronized (waitLock) {

            // validResponse is true whenever at least one entry was parsed, even if no row is
            // deleted. So syncDone means the reply was understood, not that rows were removed.
            if (responseCodeActions != null && responseCodeActions.length > 0) {
                validResponse = true;
                for (ResponseCodeAction responseCodeAction : responseCodeActions) {
                    ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(context);
                    // An entry left empty by a parse error deletes nothing.
                    boolean canDelete = responseCodeAction != null && responseCodeDatabaseOperation.canDelete(responseCodeAction.getCode());
                    if (canDelete) {
                        int rowId = responseCodeAction.getRequestNo();
                        RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
                        // Rows whose code is not deletable stay in the queue and are sent again in
                        // a later batch.
                        int noOfRowsDeleted = requestQueueDatabaseOperation.deleteRequest(rowId);
                        appLogging.log(RequestSyncNetworkService.class, Level.INFO,
                                "NoOfRowsDeleted - " + noOfRowsDeleted + " for row id - " + rowId);
                    }
                }
            }
        }
        // A null or unparseable reply, or one with no entries, ends in syncError.
        if (requestQueueListener != null) {
            if (validResponse) {
                requestQueueListener.syncDone();
            } else {
                requestQueueListener.syncError();
            }
        }
    }

    @Override
    public void communicationError(NetworkError networkError) {
        AppLogging.getInstance().log(RequestSyncNetworkService.class, Level.INFO, "Network Error - " + networkError);
        if (requestQueueListener != null) {
            // A 401 with stored authorization does not report syncError; it starts one token
            // refresh, and a successful refresh reruns startSyncing. The flag is static, so all
            // instances share one refresh at a time. A 401 with none is reported like any error.
            String newHeadersObject = settingsSharedPreferences.getString("authorization", null);
            if (networkError.getCode() == 401 && newHeadersObject != null) {
                // While a refresh is already running, a further 401 is dropped: no second refresh
                // starts and the listener is not called.
                if (!isTokenRefreshing) {
                    isTokenRefreshing = true;
                    refreshTokenRequest(newHeadersObject);
                }
            } else {
                requestQueueListener.syncError(networkError);
            }
        }
    }


    /**
     * Method to create the location request
     */
    private JSONObject syncLocations(JSONArray jsonArrayLocation, JSONArray jsonArrayDiagnostic) {
        // Both keys are always present, even when empty, e.g.
        // {"locations":[],"diagnostics":[{...}]}.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put(TAG_LOCATIONS, jsonArrayLocation);
            jsonObject.put(TAG_DIAGNOSTICS, jsonArrayDiagnostic);

        } catch (JSONException e) {
            appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Error while creating location request object");
            appLogging.log(RequestSyncNetworkService.class, e);
            if (requestQueueListener != null) {
                requestQueueListener.syncError();
            }
            return null;
        }

        appLogging.log(RequestSyncNetworkService.class, Level.INFO, "SyncLocations Request - " + jsonObject.toString());

        return jsonObject;
    }

    /**
     * Returns null for an empty list, and startSyncing reads that as "no geofence post".
     */
    private JSONObject syncGeofenceAlertList(JSONArray syncGeofenceAlerts) {
        JSONObject jsonObject = null;

        if (syncGeofenceAlerts.length() > 0) {
            jsonObject = new JSONObject();
            try {

                jsonObject.put(TAG_GEOFENCE_ALERTS, syncGeofenceAlerts);
            } catch (JSONException e) {
                appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Error while creating location request object");
                appLogging.log(RequestSyncNetworkService.class, e);
                if (requestQueueListener != null) {
                    requestQueueListener.syncError();
                }
                return null;
            }

            appLogging.log(RequestSyncNetworkService.class, Level.INFO, "SyncGeofenceAlerts Request - " + jsonObject.toString());
        }

        return jsonObject;
    }

    /**
     * Method to get geofence alert url
     */

    public String getGeofenceAlertURL() {
        // Null when settings are absent, the "geofence" value is missing or not valid JSON, or it
        // has no "url" field.
        String alertUrl = null;
        if (settingsSharedPreferences != null) {
            String geofenceSetting = settingsSharedPreferences.getString("geofence", null);
            if (geofenceSetting != null) {
                try {
                    JSONObject jsonObject = new JSONObject(geofenceSetting);
                    if (jsonObject.has("url")) {
                        alertUrl = jsonObject.getString("url");
                        appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Geofence Alert URL : " + alertUrl);
                    }
                } catch (JSONException e) {
                    appLogging.log(RequestSyncNetworkService.class, e);
                }
            }
        }

        return alertUrl;
    }

    /**
     * Posts the stored credentials to the URL in the stored auth object. The values are username,
     * password, imeiNumber and permissionInfo, sent as request parameters with that object's
     * headers passed through getHeaders. The reply goes to a NetworkTokenResponse, not to this
     * object, so it is never read as a sync reply.
     */
    public void refreshTokenRequest(String newHeadersObject) {
        if (newHeadersObject != null) {
            GAuthObject authObject = getAuthObject(newHeadersObject);
            String headersObject = authObject.getRequest().getHeaders().toString();
            appLogging.log(RequestSyncNetworkService.class, Level.INFO, "token headersObject - " + (headersObject != null ? "present" : "absent"));
            NetworkCommunicator networkCommunicator = new NetworkCommunicator(context);
            networkCommunicator.setUrl(HttpUrl.parse(authObject.getRequest().getUrl()));
            networkCommunicator.setHeaders(getHeaders(headersObject));
            networkCommunicator.setType("geofenceRequest");
            GData requestData = authObject.getRequest().getData();

            Gson gson1 = new GsonBuilder().create();
            // permissionInfo is a nested object, so Gson serializes it to a JSON string to fit the
            // string-valued parameter map.
            String json = gson1.toJson(authObject.getRequest().getData().getPermissionInfo());
            appLogging.log(RequestSyncNetworkService.class, Level.INFO, "token object - " + json);
            HashMap<String, String> requestDataObject = new HashMap<>();
            requestDataObject.put("username", requestData.getUsername());
            requestDataObject.put("password", requestData.getPassword());
            requestDataObject.put("imeiNumber", requestData.getImeiNumber());
            requestDataObject.put("permissionInfo", json);
            networkCommunicator.setRequestParameters(requestDataObject);
            networkCommunicator.setMethodType(NetworkCommunicator.MethodType.POST);
            networkCommunicator.setNetworkListener(new NetworkTokenResponse(newHeadersObject));
            networkCommunicator.execute();
        }
    }

    /**
     * Parses the stored authorization, replaces only its token and writes the whole object back
     * under "authorization". The other fields are written back as Gson read them.
     */
    public void saveToken(String newHeadersObject, String token) {
        appLogging.log(RequestSyncNetworkService.class, Level.INFO,
                "old geofence token before refresh - " + (newHeadersObject != null ? "present" : "absent"));
        GAuthObject authObject = getAuthObject(newHeadersObject);
        authObject.getRequest().getAuthorization().setToken(token);
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        settingsSharedPreferences.putString("authorization", new Gson().toJson(authObject));
        appLogging.log(RequestSyncNetworkService.class, Level.INFO, "save new refreshing geoence token");
    }

    /**
     * Turns a JSON object of header pairs into a map. An Authorization value of the form "Basic
     * user:pass" has the part after "Basic " Base64-encoded. Base64.DEFAULT ends the output with a
     * newline, which trim removes. Example: "Basic a:b" splits into ["", "a:b"], encodes to "YTpi"
     * and gives "Basic YTpi". A value without the prefix is kept as is and given the prefix, so
     * "xyz" becomes "Basic xyz". Returns null for null input or an object with no keys.
     */
    public HashMap<String, String> getHeaders(String headersObject) {
        JSONObject jsonObjectHeaders = null;
        HashMap<String, String> headers = null;
        if (headersObject != null) {
            try {
                jsonObjectHeaders = new JSONObject(headersObject);
                if (jsonObjectHeaders != null) {
                    Iterator<String> keysIterator = jsonObjectHeaders.keys();
                    if (keysIterator != null && keysIterator.hasNext()) {
                        headers = new HashMap<>();
                        do {
                            String key = keysIterator.next();
                            String value = jsonObjectHeaders.getString(key);
                            if (key.equals(AUTHORIZATION)) {
                                String[] values = value.split(BASIC + " ");
                                if (values != null && values.length > 1) {
                                    value = Base64.encodeToString(values[1].getBytes(), Base64.DEFAULT);
                                }
                                headers.put(key, BASIC + " " + value.trim());
                            } else {
                                headers.put(key, value);
                            }
                        } while (keysIterator.hasNext());
                    }
                }
            } catch (JSONException e) {
                appLogging.log(RequestSyncNetworkService.class, e);
                // A malformed header string reports syncError here; startSyncing still continues
                // with whatever this method returns.
                if (requestQueueListener != null) {
                    requestQueueListener.syncError();
                }
            }
        }
        return headers;
    }

    /**
     * Method to set the headers to the geofence alert request
     */

    private HashMap<String, String> getNewHeaders(String headersObject) {
        // Builds the geofence headers from the stored auth object's headers, serialized back to
        // JSON by getHeader. The raw token then goes under Authorization, with no Basic prefix,
        // and Content-Type is set to JSON. These two entries replace any stored headers of the
        // same name. Returns null only when the input is null.
        JSONObject jsonObjectHeaders = null;
        String header;
        HashMap<String, String> headers = null;
        if (headersObject != null) {
            try {

                header = getHeader(headersObject);

                jsonObjectHeaders = new JSONObject(header);
                if (jsonObjectHeaders != null) {
                    Iterator<String> keysIterator = jsonObjectHeaders.keys();
                    if (keysIterator != null && keysIterator.hasNext()) {
                        headers = new HashMap<>();
                        do {
                            String key = keysIterator.next();
                            String value = jsonObjectHeaders.getString(key);
                            headers.put(key, value);
                        } while (keysIterator.hasNext());
                    }
                }
            } catch (JSONException e) {
                appLogging.log(RequestSyncNetworkService.class, e);
                if (requestQueueListener != null) {
                    requestQueueListener.syncError();
                }
            }
            // Even when the stored headers fail to parse, the map still gets the token and
            // Content-Type.
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(AUTHORIZATION, getAuthToken(headersObject));
            headers.put("Content-Type", "application/json");
        }

        return headers;
    }

    /**
     * Private method to get the auth token from the request
     *
     * @param requestQueue - string
     */
    private String getAuthToken(String requestQueue) {
        // The token lives at request.authorization.token inside the stored object; saveToken
        // writes the same field.
        GAuthObject authObject = getAuthObject(requestQueue);
        return authObject.getRequest().getAuthorization().getToken();
    }

    /**
     * Private method to get the header from the request queue
     *
     * @param requestQueue -string
     */
    private String getHeader(String requestQueue) {
        // Gson writes the headers object back to JSON so getNewHeaders can walk its keys with
        // JSONObject.
        GAuthObject authObject = getAuthObject(requestQueue);
        Gson gson = new Gson();
        String header = gson.toJson(authObject.getRequest().getHeaders());
        return header;
    }

    /**
     * Private method to get the geofence authentication object
     *
     * @param requestQueue - string
     */
    private GAuthObject getAuthObject(String requestQueue) {
        // Gson fills GAuthObject fields from the JSON by name. Each helper that calls this parses
        // the string again, with no cached result.
        Gson gson = new Gson();
        GAuthObject authObject = gson.fromJson(requestQueue, GAuthObject.class);
        return authObject;
    }

    /**
     * Private method to get the Request from the object
     *
     * @param requestQueue - string
     */
    private GData getRequestObject(String requestQueue) {
        GAuthObject authObject = getAuthObject(requestQueue);
        return authObject.getRequest().getData();
    }

    /**
     * A separate listener for the token reply, so it is not parsed as a queue reply and can keep
     * the authorization string that saveToken rewrites.
     */
    private class NetworkTokenResponse implements NetworkListener {

        /**
         * The authorization string as it was when the 401 arrived; saveToken puts the new token
         * into this copy.
         */
        String newHeadersObject;

        NetworkTokenResponse(String newHeadersObject) {
            this.newHeadersObject = newHeadersObject;
        }

        @Override
        public void success(String response, String headers) {
            appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Token Response - " + response);
            // The token saved is the headers string passed to this callback, stored into the
            // "authorization" preference that getNewHeaders reads on the next sync. A reply without
            // one ends the sync as an error, as the batch would only get the same 401 again.
            // The flag is cleared before startSyncing so that a new 401 on the retried batch can
            // start another refresh.
            isTokenRefreshing = false;
            if (response != null && headers != null) {
                saveToken(newHeadersObject, headers);
                startSyncing();
            } else if (requestQueueListener != null) {
                requestQueueListener.syncError();
            }
        }

        @Override
        public void communicationError(NetworkError networkError) {
            // A failed refresh clears the shared flag and reports the refresh's own error, so the
            // batch stays queued for a later sync.
            appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Network Error - " + networkError);
            if(requestQueueListener!=null){
                isTokenRefreshing = false;
                requestQueueListener.syncError(networkError);
            }
        }
    }
}
