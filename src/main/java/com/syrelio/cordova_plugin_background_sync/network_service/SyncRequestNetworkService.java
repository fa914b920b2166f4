/*
 * Sends the rows of a stored request queue to the server in batches and removes the rows the
 * server's reply allows removing. startSyncing reads one batch, groups it by entity ID and starts
 * one POST NetworkCommunicator per group, each reporting to a NetworkResponse listener. That
 * listener parses the reply, asks ResponseCodeDatabaseOperation whether the row may go, then
 * deletes the row, its response-code rows and its attachment files. A 401 on an authorized row
 * starts a token refresh; NetworkTokenResponse stores the new token and calls startSyncing again.
 * The static isTokenRefreshing flag is shared by every instance and holds back new sends while a
 * refresh runs, and waitLock serializes the delete steps of one instance's callbacks.
 */
package com.syrelio.cordova_plugin_background_sync.network_service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrelio.cordova_plugin_background_sync.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.response_code.ResponseCodeDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.database.token.AuthorizationDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.model.RequestQueue;
import com.syrelio.cordova_plugin_background_sync.model.ResponseCodeAction;
import com.syrelio.cordova_plugin_background_sync.model.auth.AuthObject;
import com.syrelio.cordova_plugin_background_sync.model.auth.Data;
import com.syrelio.cordova_plugin_background_sync.network.NetworkCommunicator;
import com.syrelio.cordova_plugin_background_sync.network.NetworkError;
import com.syrelio.cordova_plugin_background_sync.network.NetworkListener;
import com.syrelio.logging.AppLogging;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.HttpUrl;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRequestNetworkService {
    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;
    private RequestQueueListener requestQueueListener;
    /**
     * Replaced on each startSyncing call; in this class it is read only inside that call.
     */
    private ArrayList<RequestQueue> requestQueues;

    /**
     * Row limit for one batch when no "maxBatchSize" setting is stored.
     */
    private static final int PARALLEL_THREADS = 30;
    private static final String AUTHORIZATION = "Authorization";
    private static final String BASIC = "Basic";
    /**
     * Static, so one refresh pauses sending for every instance; set by the first qualifying 401
     * and cleared by either NetworkTokenResponse callback.
     */
    public static volatile boolean isTokenRefreshing = false;
    /**
     * Instance lock, so the can-delete check and the deletes of one row are not interleaved with
     * another callback of this instance.
     */
    private final Object waitLock = new Object();

    /**
     * The listener may be null; every callback checks it before use.
     */
    public SyncRequestNetworkService(Context context, RequestQueueListener requestQueueListener) {
        this.context = context;
        this.requestQueueListener = requestQueueListener;
    }

    /**
     * Returns once the communicators are started; results arrive later through NetworkResponse,
     * one callback per request. Being synchronized, a startSyncing call made from a token-refresh
     * callback waits for any run already in progress.
     */
    public synchronized void startSyncing() {
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        int maxBatchSize = settingsSharedPreferences.getInt("maxBatchSize", PARALLEL_THREADS);
        RequestQueueDatabaseOperation queueDatabaseOperation = new RequestQueueDatabaseOperation(context);
        requestQueues = queueDatabaseOperation.getRequests(maxBatchSize, true);
        if (requestQueues != null && requestQueues.size() != 0) {
            boolean isAnyRequestDone = false;

            // Maps each entity ID to its rows in queue order, so one entity's requests travel
            // together in one communicator.
            HashMap<String, ArrayList<RequestQueue>> requests = new HashMap<>();

            // Example: rows A1, B1, A2 give A -> [A1, A2] and B -> [B1], so two communicators are
            // started.
            for (RequestQueue requestQueue : requestQueues) {
                if (!requests.containsKey(requestQueue.getEntityID())) {
                    ArrayList<RequestQueue> queue = new ArrayList<>();
                    queue.add(requestQueue);
                    requests.put(requestQueue.getEntityID(), queue);
                } else {
                    requests.get(requestQueue.getEntityID()).add(requestQueue);
                }
            }
            // HashMap order, so groups are not started in queue order.
            for (String entityID : requests.keySet()) {
                ArrayList<RequestQueue> requestQueueList = requests.get(entityID);

                appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Request to sync - " + requestQueueList.size());

                // Read once per group, so a refresh started by an early reply skips the groups not
                // yet sent, and their rows stay queued.
                if (!isTokenRefreshing) {
                    NetworkCommunicator networkCommunicator = new NetworkCommunicator(context, requestQueueListener);
                    NetworkListener networkListener = new SyncRequestNetworkService.NetworkResponse();
                    networkCommunicator.setNetworkListener(networkListener);
                    networkCommunicator.addToRequestQueue(requestQueueList);
                    networkCommunicator.setMethodType(NetworkCommunicator.MethodType.POST);
                    networkCommunicator.execute();
                    isAnyRequestDone = true;
                } else {
                    appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Sync Request queue stops due to token Refreshing - " + isTokenRefreshing);
                }
            }

            // Reached only when every group was skipped for a refresh; reported once, not once per
            // group.
            if (!isAnyRequestDone) {
                appLogging.log(SyncRequestNetworkService.class, Level.INFO, "No requests done");
                if (requestQueueListener != null) {
                    requestQueueListener.syncError();
                }
            }
        } else {
            // A null or empty batch is reported as an empty queue, not as an error.
            if (requestQueueListener != null) {
                requestQueueListener.emptyQueue();
            }
        }
    }

    /**
     * Inner class, so it shares the outer instance's context, listener and waitLock.
     */
    public class NetworkResponse implements NetworkListener {

        @Override
        public void success(RequestQueue requestQueue, String response, String headersObject) {
            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Response - " + response);
            ResponseCodeAction responseCodeAction = null;

            boolean isDeleted = false;
            if (response != null) {
                try {
                    responseCodeAction = new ResponseCodeAction();
                    JSONObject prop = new JSONObject(response);

                    if (prop.has("code"))
                        responseCodeAction.setCode(prop.getString("code"));

                    if (prop.has("status"))
                        responseCodeAction.setErrorMessage(prop.getString("status"));
                } catch (JSONException e) {
                    appLogging.log(SyncRequestNetworkService.class, e);
                }

                synchronized (waitLock) {
                    if (responseCodeAction != null) {
                        isDeleted = true;
                        ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(context);
                        // The decision is made per row and per code by the database layer.
                        boolean canDelete = responseCodeDatabaseOperation.canDelete(requestQueue.getDbRowId(), responseCodeAction.getCode());

                        if (canDelete) {
                            RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
                            int noOfRowsDeleted = requestQueueDatabaseOperation.deleteRequest(requestQueue.getDbRowId());
                            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "NoOfRowsDeleted - " + noOfRowsDeleted + " for row id - " + requestQueue.getDbRowId());

                            // A fresh instance is used to clear this row's response-code entries
                            // after the request row is gone.
                            responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(context);
                            int noOfResponseCodesRowsDeleted = responseCodeDatabaseOperation.delete(requestQueue.getDbRowId());
                            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "NoOfResponseCodesRowsDeleted - " + noOfResponseCodesRowsDeleted + " for row id - " + requestQueue.getDbRowId());

                            //delete file images
                            deleteFormImages(requestQueue);
                        }
                    }
                }
            }

            // A null body is the only case reported as an error here.
            if (requestQueueListener != null)
                if (isDeleted)
                    requestQueueListener.syncDone();
                else
                    requestQueueListener.syncError();
        }

        @Override
        public void communicationError(RequestQueue requestQueue, NetworkError networkError) {
            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Network Error - " + networkError);
            if (requestQueueListener != null) {
                // A 409 goes through the same canDelete check as a success and sends no callback.
                // Any later 401 during a refresh is dropped, and its row stays queued for the next
                // startSyncing. A 401 on a row with no authorization is reported like any other
                // error.
                if (networkError.getCode() == 409) {
                    // The int code is turned into text inside deleteEntryFromDB before the check.
                    deleteEntryFromDB(requestQueue, networkError.getCode());
                } else if (networkError.getCode() == 401 && requestQueue.getAuthorization() != null) {
                    // The flag is set before the refresh call, so callbacks that arrive afterwards
                    // see it and do not start a second refresh.
                    if (!isTokenRefreshing) {
                        isTokenRefreshing = true;
                        refreshTokenRequest(requestQueue);
                    }
                } else {
                    requestQueueListener.syncError(networkError);
                }

            }
        }
    }

    /**
     * Does nothing for a row without authorization. Otherwise it rebuilds the login call from the
     * stored authorization JSON: URL, headers, and username, password, imeiNumber and
     * permissionInfo as POST parameters. The new token is handled by NetworkTokenResponse, which
     * keeps the username.
     */
    public void refreshTokenRequest(RequestQueue requestQueue) {
        if (requestQueue.getAuthorization() != null) {
            AuthObject queueHeader = getAuthObject(requestQueue);

            // getHeaders expects this text to be a JSON object.
            String headersObject = queueHeader.getRequest().getHeaders().toString();
            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "token headersObject - " + (headersObject != null));
            NetworkCommunicator networkCommunicator = new NetworkCommunicator(context, requestQueueListener);
            networkCommunicator.setUrl(HttpUrl.parse(queueHeader.getRequest().getUrl()));
            // May be null when the header JSON has no keys or fails to parse; in the failure case
            // syncError is already reported, yet the refresh request still goes out.
            HashMap<String, String> headers = getHeaders(headersObject);
            networkCommunicator.setHeaders(headers);

            Data mData = queueHeader.getRequest().getData();

            Gson gson = new GsonBuilder().create();
            // permissionInfo is sent as one JSON string value, because the parameter map holds
            // only strings.
            String permissionInfoObject = gson.toJson(queueHeader.getRequest().getData().getPermissionInfo());
            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "token object - " + permissionInfoObject);
            HashMap<String, String> requestDataObject = new HashMap<>();

            requestDataObject.put("username", mData.getUsername());
            requestDataObject.put("password", mData.getPassword());
            requestDataObject.put("imeiNumber", mData.getImeiNumber());
            requestDataObject.put("permissionInfo", permissionInfoObject);

            networkCommunicator.setRequestParameters(requestDataObject);

            networkCommunicator.setMethodType(NetworkCommunicator.MethodType.POST);
            networkCommunicator.setNetworkListener(new NetworkTokenResponse(mData.getUsername()));
            networkCommunicator.execute();
        }
    }

    /**
     * Copies each top-level key of the JSON object text into a map. Example: {"X-A":"1","X-B":"2"}
     * gives two entries, while "{}" or a null input gives null, not an empty map.
     */
    private HashMap<String, String> getHeaders(String headersObject) {
        HashMap<String, String> headers = null;
        if (headersObject != null) {
            try {
                JSONObject jsonObjectHeaders = new JSONObject(headersObject);

                if (jsonObjectHeaders != null) {
                    Iterator<String> headerIterator = jsonObjectHeaders.keys();

                    // The hasNext check before the do-while keeps the first next() call from
                    // running on an empty iterator.
                    if (headerIterator != null && headerIterator.hasNext()) {
                        headers = new HashMap<>();
                        String newKey;
                        String newValue;
                        do {
                            newKey = headerIterator.next();
                            newValue = jsonObjectHeaders.getString(newKey);
                            headers.put(newKey, newValue);
                        } while (headerIterator.hasNext());
                    }
                }
            } catch (JSONException exception) {
                appLogging.log(SyncRequestNetworkService.class, exception);
                if (requestQueueListener != null) {
                    requestQueueListener.syncError();
                }
            }
        }
        return headers;
    }

    /**
     * The stored authorization must be JSON in the shape of AuthObject; a null string gives null.
     */
    private AuthObject getAuthObject(RequestQueue requestQueue) {
        Gson gson = new Gson();
        return gson.fromJson(requestQueue.getAuthorization(), AuthObject.class);
    }

    private Data getRequestObject(RequestQueue requestQueue) {
        AuthObject queueHeader = getAuthObject(requestQueue);
        return queueHeader.getRequest().getData();
    }

    /**
     * Keeps the username from refreshTokenRequest, because the reply callback does not carry it.
     */
    private class NetworkTokenResponse implements NetworkListener {

        String userName;

        NetworkTokenResponse(String userName) {
            this.userName = userName;
        }

        @Override
        public void success(RequestQueue requestQueue, String response, String headersObject) {
            // The token comes from the reply's headers; a body with no headers counts as a
            // failure.
            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Token Response - " + (response != null));
            // The response headers are what gets stored as the token. A reply without them ends
            // the sync as an error and frees the queue for the next one.
            isTokenRefreshing = false;
            if (response != null && headersObject != null) {
                AuthorizationDatabaseOperation mAuthorizationDatabaseOperation = new AuthorizationDatabaseOperation(context);
                // Updates the stored token for this user and returns the number of rows changed.
                // Example: on the first refresh for a user no row exists, 0 comes back, and the
                // token is inserted instead.
                int temp = mAuthorizationDatabaseOperation.updateToken(context, userName, headersObject);
                appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Token updated successfully - " + temp);

                if (temp < 1) {
                    int result = mAuthorizationDatabaseOperation.insertToken(context, userName, headersObject);
                    appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Token inserted successfully - " + result);
                }
                // The flag is cleared above, before startSyncing, which would otherwise skip
                // every group.
                startSyncing();
            } else if (requestQueueListener != null) {
                requestQueueListener.syncError();
            }
        }

        /**
         * The flag is cleared together with the error report, so the next startSyncing can send
         * again.
         */
        @Override
        public void communicationError(RequestQueue requestQueue, NetworkError networkError) {
            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Network Error - " + networkError);
            if (requestQueueListener != null) {
                isTokenRefreshing = false;
                requestQueueListener.syncError(networkError);
            }
        }
    }

    /**
     * The same check and deletes as the success path, but without deleting attachments and without
     * a listener callback. Example: code 409 is checked as "409".
     */
    private void deleteEntryFromDB(RequestQueue requestQueue, int code) {
        synchronized (waitLock) {
            ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(context);
            boolean canDelete = responseCodeDatabaseOperation.canDelete(requestQueue.getDbRowId(), code + "");

            if (canDelete) {
                RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
                int noOfRowsDeleted = requestQueueDatabaseOperation.deleteRequest(requestQueue.getDbRowId());
                appLogging.log(SyncRequestNetworkService.class, Level.INFO, "NoOfRowsDeleted - " + noOfRowsDeleted + " for row id - " + requestQueue.getDbRowId());

                responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(context);
                int noOfResponseCodesRowsDeleted = responseCodeDatabaseOperation.delete(requestQueue.getDbRowId());
                appLogging.log(SyncRequestNetworkService.class, Level.INFO, "NoOfResponseCodesRowsDeleted - " + noOfResponseCodesRowsDeleted + " for row id - " + requestQueue.getDbRowId());

            }
        }
    }

    /**
     * Attachment paths come from the stored request JSON: "filePath" in each "formUpdate" entry,
     * or else "path" in each "file" entry; only one of the two arrays is used. An entry without
     * the key throws, which stops the loop and keeps the remaining files.
     */
    private void deleteFormImages(RequestQueue requestQueue) {
        if (requestQueue.getRequest() != null) {
            try {
                JSONObject jsonRequestObject = new JSONObject(requestQueue.getRequest());
                if (jsonRequestObject.has("formUpdate")) {
                    JSONArray jsonArray = jsonRequestObject.getJSONArray("formUpdate");

                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String filePath = jsonArray.getJSONObject(i).getString("filePath");
                            File mFileDelete = new File(filePath);
                            appLogging.log(NetworkCommunicator.class, Level.INFO, "Deleting already synced attachment - " + mFileDelete.exists() + "=>" + filePath);
                            if (mFileDelete.exists()) {
                                // The return value of delete is not checked; the following log
                                // line shows the outcome through exists().
                                mFileDelete.delete();
                                appLogging.log(NetworkCommunicator.class, Level.INFO, "Deleted already synced attachment - " + mFileDelete.exists() + "=>" + filePath);
                            }
                        }
                    }
                } else if (jsonRequestObject.has("file")) {
                    JSONArray jsonArray = jsonRequestObject.getJSONArray("file");

                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String filePath = jsonArray.getJSONObject(i).getString("path");
                            File mFileDelete = new File(filePath);
                            appLogging.log(NetworkCommunicator.class, Level.INFO, "Deleting already synced attachment - " + mFileDelete.exists() + "=>" + filePath);
                            if (mFileDelete.exists()) {
                                mFileDelete.delete();
                                appLogging.log(NetworkCommunicator.class, Level.INFO, "Deleted already synced attachment - " + mFileDelete.exists() + "=>" + filePath);
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // Logged under the NetworkCommunicator class, like the other lines of this method.
                appLogging.log(NetworkCommunicator.class, Level.ERROR, "Error while deleting already synced attachment");
                appLogging.log(NetworkCommunicator.class, e);
            }
        }
    }
}
