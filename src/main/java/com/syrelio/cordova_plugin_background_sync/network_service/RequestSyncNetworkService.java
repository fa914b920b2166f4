/*
 * Sends one batch of queued requests to the configured URL and removes the rows the server's reply
 * allows to be removed. startSyncing reads the batch size, headers and URL from shared settings,
 * wraps each queued request with its row id as "rno", and posts the whole batch through
 * NetworkCommunicator with this object as the callback. success maps each "rno" in the reply back
 * to the batch kept in requestQueues and deletes the row when the code permits it. Every outcome
 * ends in one RequestQueueListener call, such as emptyQueue, syncDone or syncError, except when a
 * request fails JSON building, where no listener is called.
 */
package com.syrelio.cordova_plugin_background_sync.network_service;

import android.content.Context;
import android.util.Base64;

import com.syrelio.cordova_plugin_background_sync.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.response_code.ResponseCodeDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.model.RequestQueue;
import com.syrelio.cordova_plugin_background_sync.model.ResponseCodeAction;
import com.syrelio.cordova_plugin_background_sync.network.NetworkCommunicator;
import com.syrelio.cordova_plugin_background_sync.network.NetworkError;
import com.syrelio.cordova_plugin_background_sync.network.NetworkListener;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationConstants;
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

    private static final String AUTHORIZATION = "Authorization";
    private static final String BASIC = "Basic";
    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;
    private RequestQueueListener requestQueueListener;
    private SettingsSharedPreferences settingsSharedPreferences;
    private Object waitLock;
    /**
     * Batch from the latest startSyncing call. success matches reply rows only against this list,
     * so a later call replaces what an earlier reply is matched with.
     */
    private ArrayList<RequestQueue> requestQueues;

    public RequestSyncNetworkService(Context context, RequestQueueListener requestQueueListener){
        this.context = context;
        settingsSharedPreferences = new SettingsSharedPreferences(context);
        this.requestQueueListener = requestQueueListener;
    }

    public synchronized void startSyncing(){

        // Falls back to DEFAULT_MAX_BATCH_SIZE when no size has been stored.
        int maxBatchSize = settingsSharedPreferences.getInt("maxBatchSize", ApplicationConstants.DEFAULT_MAX_BATCH_SIZE);
        RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
        requestQueues = requestQueueDatabaseOperation.getRequests(maxBatchSize, false);

        // With nothing queued, no network call is made and the listener only hears emptyQueue.
        if(requestQueues == null || requestQueues.size() == 0){
            if(requestQueueListener != null)
                requestQueueListener.emptyQueue();
            return;
        }

        JSONArray reqJSONArray = new JSONArray();
        for(RequestQueue requestQueue : requestQueues){
            try {
                // Each stored request string must be a JSON object. It gains "rno" holding its row
                // id as text, so rows 5 and 7 give {"request":[{...,"rno":"5"},{...,"rno":"7"}]}
                // once wrapped below.
                JSONObject jsonObject = new JSONObject(requestQueue.getRequest());
                jsonObject.put("rno", requestQueue.getDbRowId()+"");
                reqJSONArray.put(jsonObject);
            } catch (JSONException e) {
                appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Error while creating request objects");
                appLogging.log(RequestSyncNetworkService.class, e);
                // One unparsable request drops the whole batch, and the listener is not called.
                return;
            }
        }

        JSONObject reqJSONObject = new JSONObject();
        try {
            reqJSONObject.put("request", reqJSONArray);
        } catch (JSONException e) {
            appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Error while creating request object");
            appLogging.log(RequestSyncNetworkService.class, e);
            return;
        }

        String headersJSONStr = settingsSharedPreferences.getString("headers", null);
        // Header values may carry credentials, so only their presence is logged
        appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Headers - " + (headersJSONStr != null ? "set" : null));

        // Stays null when no headers setting exists or it is an empty object such as "{}", so the
        // communicator then gets null headers.
        HashMap<String, String> headers = null;
        try {
            if (headersJSONStr != null) {
                JSONObject headersJSONObject = new JSONObject(headersJSONStr);
                if (headersJSONObject != null) {
                    Iterator<String> headerIterator = headersJSONObject.keys();
                    if (headerIterator != null && headerIterator.hasNext()) {

                        headers = new HashMap<>();
                        for (; headerIterator.hasNext(); ) {
                            String key = headerIterator.next();
                            String value = headersJSONObject.getString(key);

                            // Only the exact key "Authorization" is rewritten; other headers pass
                            // through unchanged. For "Basic user:pass" the part after "Basic " is
                            // Base64-encoded; flag 0 is Base64.DEFAULT, whose trailing newline
                            // trim removes, giving "Basic " plus the encoded text. A value without
                            // "Basic " leaves split with one element, so "xyz" becomes "Basic
                            // xyz".
                            if (key.equals(AUTHORIZATION)) {
                                // Base64-encode the credentials that follow the "Basic " prefix
                                String[] temp = value.split(BASIC + " ");
                                if (temp != null && temp.length > 1) {
                                    value = Base64.encodeToString(temp[1].getBytes(), 0);
                                }
                                value = BASIC + " " + value.trim();
                                headers.put(key, value);
                            } else
                                headers.put(key, value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed headers string reports syncError, and the batch is not sent without
            // its headers.
            appLogging.log(RequestSyncNetworkService.class, e);
            if(requestQueueListener != null)
                requestQueueListener.syncError();
            return;
        }

        String url = settingsSharedPreferences.getString("url", null);

        // No stored URL means no request is sent, and the listener gets syncError.
        if(url != null) {

            HashMap<String, String> requestParameters = new HashMap<>();
            // The whole batch travels as the text of a single POST parameter named "breq".
            requestParameters.put("breq", reqJSONObject.toString());

            NetworkCommunicator networkCommunicator = new NetworkCommunicator(context, requestQueueListener);
            networkCommunicator.setUrl(HttpUrl.parse(url));
            networkCommunicator.setHeaders(headers);
            networkCommunicator.setRequestParameters(requestParameters);
            networkCommunicator.setMethodType(NetworkCommunicator.MethodType.POST);
            // Results come back through success or communicationError below.
            networkCommunicator.setNetworkListener(this);
            networkCommunicator.execute();
        }else if(requestQueueListener != null){
            requestQueueListener.syncError();
        }
    }

    @Override
    public void success(RequestQueue requestQueue, String response, String headersJSONStr) {
        AppLogging.getInstance().log(RequestSyncNetworkService.class, Level.INFO, "Response - " + response);
        boolean hasResponse = false;
        ResponseCodeAction[] responseCodeActions = null;
        try{
            if(response != null) {
                JSONObject resJSONObject = new JSONObject(response);
                if (resJSONObject.has("res")) {
                    JSONArray resJSONArray = resJSONObject.getJSONArray("res");
                    if (resJSONArray != null) {
                        // The array is created before its entries are read, so it survives a later
                        // parse error with only the earlier entries filled.
                        responseCodeActions = new ResponseCodeAction[resJSONArray.length()];
                        for (int i = 0; i < resJSONArray.length(); i++) {
                            JSONObject resJSON = resJSONArray.getJSONObject(i);
                            if (resJSON != null) {
                                responseCodeActions[i] = new ResponseCodeAction();
                                if (resJSON.has("rno")) {
                                    responseCodeActions[i].setRequestNo(resJSON.getInt("rno"));
                                }
                                if (resJSON.has("code")) {
                                    responseCodeActions[i].setCode(resJSON.getString("code"));
                                }
                                if (resJSON.has("message")) {
                                    responseCodeActions[i].setErrorMessage(resJSON.getString("message"));
                                }
                            }
                        }
                    }
                }
            }
        }catch (JSONException e){
            // A parse error is only logged. Entries filled before it are still processed, and if
            // none were created the call ends in syncError.
            appLogging.log(RequestSyncNetworkService.class, e);
        }

        waitLock = new Object();
        synchronized (waitLock) {
            if (responseCodeActions != null && responseCodeActions.length > 0) {
                // Set whenever the reply had at least one entry, even if no rno matched and no row
                // was deleted, so that case still reports syncDone. A null body, a missing or
                // empty "res", or a parse error before the array exists leads to syncError.
                hasResponse = true;
                for (ResponseCodeAction responseCodeAction : responseCodeActions) {
                    for (RequestQueue rq : requestQueues) {
                        // Matches against the batch stored by the latest startSyncing. An rno not
                        // in that batch, or an entry left empty by a parse error, is ignored.
                        if (responseCodeAction != null && responseCodeAction.getRequestNo() == rq.getDbRowId()) {

                            ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(context);
                            // Whether a row may go depends on its request type and the returned
                            // code. Rows that cannot be deleted stay in the queue table.
                            boolean canDeleteRequest = responseCodeDatabaseOperation.canDelete(
                                    rq.getRequestType(), responseCodeAction.getCode());

                            if (canDeleteRequest) {
                                int rowID = rq.getDbRowId();
                                RequestQueueDatabaseOperation requestQueueDatabaseOperation =
                                        new RequestQueueDatabaseOperation(context);
                                int noOfRowsDeleted = requestQueueDatabaseOperation.deleteRequest(rowID);
                                appLogging.log(RequestSyncNetworkService.class, Level.INFO,
                                        "NoOfRowsDeleted - " + noOfRowsDeleted + " for row id - " + rowID);
                            }
                        }
                    }
                }
            }
            waitLock = null;
        }

        if (requestQueueListener != null) {
            if (hasResponse)
                requestQueueListener.syncDone();
            else
                requestQueueListener.syncError();
        }
    }

    @Override
    public void communicationError(RequestQueue requestQueue, NetworkError networkError) {
        AppLogging.getInstance().log(RequestSyncNetworkService.class, Level.INFO, "Network Error - " + networkError);
        if(requestQueueListener != null){
            requestQueueListener.syncError(networkError);
        }
    }
}
