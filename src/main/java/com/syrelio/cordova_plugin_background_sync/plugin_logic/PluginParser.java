/*
 * Validates the JSON argument arrays of plugin calls, turns them into model objects, stores them
 * through the request-queue, response-code, authorization and settings helpers, and reports each
 * outcome to a PluginParserListener. configure() saves global settings and per-request-type
 * response-code rules. addRequest(JSONArray) queues a request under a request type. syncRequest()
 * queues a request that carries its own URL, headers, authorization, entity id and response-code
 * rules. After a successful insert, the matching receiver alarm is scheduled at the current time,
 * and triggerSync() schedules both receivers. Validation stops at the first failed check and sends
 * an error built by sendError(), so nothing is stored for a rejected call.
 */
package com.syrelio.cordova_plugin_background_sync.plugin_logic;

import android.content.ContentValues;
import android.content.Context;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.syrelio.cordova_plugin_background_sync.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.response_code.ResponseCodeDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.database.token.AuthorizationDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.model.Configuration;
import com.syrelio.cordova_plugin_background_sync.model.RequestQueue;
import com.syrelio.cordova_plugin_background_sync.model.RequestResponseCode;
import com.syrelio.cordova_plugin_background_sync.model.ResponseCodeAction;
import com.syrelio.cordova_plugin_background_sync.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_background_sync.receiver.SyncRequestReceiver;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only addRequest(JSONArray) and configure() are synchronized, so calls to those two on the same
 * parser run one at a time; syncRequest(), triggerSync() and getPendingRequests() take no lock.
 */
public class PluginParser {

    /**
     * Its only use is as the first argument to RequestQueueDatabaseOperation.getPendingRequests in
     * getPendingRequests().
     */
    private static final int PARALLEL_THREADS = 100;

    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Used for the database and preference helpers and for alarm scheduling; the two scheduling
     * methods return false when it is null.
     */
    private Context context;
    /**
     * May be null: every callback is guarded, so with no listener the results and errors are
     * dropped silently.
     */
    private PluginParserListener pluginParserListener;

    public PluginParser(Context context, PluginParserListener pluginParserListener) {
        this.context = context;
        this.pluginParserListener = pluginParserListener;
    }

    /**
     * Connectivity is checked before anything is scheduled, so without a network neither receiver
     * is scheduled and the caller gets ERROR_INTERNET_UNAVAILABLE.
     */
    public void triggerSync() {
        appLogging.log(PluginParser.class, Level.INFO, "Trigger background sync called");
        boolean isInternetAvailable = ApplicationUtils.isInternetAvailable(context);
        if (isInternetAvailable) {
            // The && short-circuits, so when the first scheduling returns false the second is not
            // attempted. Both fail only on a null context, so either both receivers are scheduled
            // or neither is.
            if(startSyncService() && startSyncRequestService()) {
                if(pluginParserListener!=null) {
                    pluginParserListener.successCallback(new JSONObject());
                }
            } else {
                sendError(ApplicationConstants.ERROR_TRIGGER_SYNC_FAILED, ApplicationConstants.ERROR_MESSAGE_TRIGGER_SYNC_FAILED);
            }
        } else{
            sendError(ApplicationConstants.ERROR_INTERNET_UNAVAILABLE, ApplicationConstants.ERROR_MESSAGE_INTERNET_UNAVAILABLE);
        }
    }

    /**
     * Schedules RequestSyncReceiver with the current time as the trigger time, and returns false
     * only when there is no context.
     */
    private boolean startSyncService() {
        if(context!=null) {
            long currentTime = System.currentTimeMillis();
            appLogging.log(PluginParser.class, Level.INFO, "Scheduling request sync receiver - " + ApplicationUtils
                    .getDateInUnderstandableFormat(currentTime));
            ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, currentTime);
            return true;
        }
        return false;
    }

    /**
     * Needs a non-null context because it calls getApplicationContext() directly. The pending rows
     * are returned to the caller as a Gson JSON array string, and a null result from the database
     * helper is reported as "[]" rather than as an error.
     */
    public void getPendingRequests() {
        RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context.getApplicationContext());
        ArrayList<RequestQueue> requestQueues = requestQueueDatabaseOperation.getPendingRequests(
                PARALLEL_THREADS, true);
        if(requestQueues!=null){
            appLogging.log(PluginParser.class,Level.INFO,"queueSize"+requestQueues.size());
            if(pluginParserListener!=null) {
                Gson gson=new Gson();
                int queueSize = requestQueues.size();
                String requestsInJSON = gson.toJson(requestQueues);
                pluginParserListener.successCallback(requestsInJSON);
            }

        }else if(pluginParserListener!=null){
            appLogging.log(PluginParser.class,Level.INFO,"Empty Queues");
            pluginParserListener.successCallback(new Gson().toJson(new ArrayList<>()));
        }
    }

    /**
     * Expects [requestObject, requestType, requestTime], where requestObject is a JSON object or
     * array, requestType is a string and requestTime is a positive long. The checks run in order:
     * presence of each element, then time, then object content. Because isNull() is also true past
     * the end of the array, a one-element array such as [{"a":1}] fails with
     * ERROR_REQUEST_TYPE_REQUIRED.
     */
    public synchronized void addRequest(JSONArray jsonArray) {
        appLogging.log(PluginParser.class, Level.INFO, "Received JSON array for adding request - " +
                jsonArray);
        if(jsonArray!=null && jsonArray.length()>0) {
            try {
                if(jsonArray.isNull(0)) {
                    sendError(ApplicationConstants.ERROR_REQUEST_OBJECT_REQUIRED, ApplicationConstants.ERROR_MESSAGE_REQUEST_OBJECT_REQUIRED);
                    return;
                }
                if(jsonArray.isNull(1)){
                    sendError(ApplicationConstants.ERROR_REQUEST_TYPE_REQUIRED, ApplicationConstants.ERROR_MESSAGE_REQUEST_TYPE_REQUIRED);
                    return;
                }
                if(jsonArray.isNull(2)){
                    sendError(ApplicationConstants.ERROR_REQUEST_TIME_REQUIRED, ApplicationConstants.ERROR_MESSAGE_REQUEST_TIME_REQUIRED);
                    return;
                }
                // Only a JSONObject or JSONArray gives a non-empty string. A string or number in
                // the first position leaves requestObject empty, and it is rejected below with
                // ERROR_INVALID_REQUEST_OBJECT.
                Object jsonObject = jsonArray.get(0);
                String requestObject = "";
                if(jsonObject instanceof JSONObject) {
                    appLogging.log(PluginParser.class, Level.INFO, "Received JSON object in 1st parameter - " +
                            requestObject);
                    requestObject = jsonObject.toString();
                } else if(jsonObject instanceof JSONArray) {
                    appLogging.log(PluginParser.class, Level.INFO, "Received JSON Array in 1st parameter - " +
                            requestObject);
                    requestObject = jsonObject.toString();
                }

                appLogging.log(PluginParser.class, Level.INFO, "Received JSON object in 1st parameter - " +
                        requestObject);
                String requestType  = jsonArray.getString(1);
                appLogging.log(PluginParser.class, Level.INFO, "Received JSON object in 2nd parameter - " +
                        requestType);
                // A value that cannot be read as a long throws a JSONException, which the catch
                // below reports.
                long requestTime  = jsonArray.getLong(2);
                appLogging.log(PluginParser.class, Level.INFO, "Received JSON object in 3rd parameter - " +
                        requestTime);

                // The time is checked before the object content, so [\"text\", \"t\", 0] reports
                // ERROR_INVALID_REQUEST_TIME, not the object error.
                if(requestTime<=0){
                    sendError(ApplicationConstants.ERROR_INVALID_REQUEST_TIME, ApplicationConstants.ERROR_MESSAGE_INVALID_REQUEST_TIME);
                    return;
                }
                if(requestObject.length()==0){
                    sendError(ApplicationConstants.ERROR_INVALID_REQUEST_OBJECT, ApplicationConstants.ERROR_MESSAGE_INVALID_REQUEST_OBJECT);
                    return;
                }
                // The overload rejects blank strings again after trimming. A requestType of "  "
                // passes the isNull check above but fails there, so the caller sees
                // ERROR_SAVING_REQUEST rather than a type error.
                boolean addRequest = addRequest(requestObject, requestType, requestTime);

                if(!addRequest){
                    sendError(ApplicationConstants.ERROR_SAVING_REQUEST, ApplicationConstants.ERROR_MESSAGE_SAVING_REQUEST);
                    return;
                }
            } catch (JSONException e) {
                appLogging.log(PluginParser.class, Level.ERROR, "Error while parsing addRequest() data");
                appLogging.log(PluginParser.class, e);
                sendError(ApplicationConstants.ERROR_INVALID_JSON, e.getMessage());
                return;
            }
            // The receiver is scheduled only after the request row is stored, and the boolean it
            // returns is not checked here.
            startSyncService();
            if(pluginParserListener!=null) {
                pluginParserListener.successCallback(new JSONObject());
            }
        } else {
            sendError(ApplicationConstants.ERROR_INVALID_JSON, ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
        }
    }

    /**
     * Returns the row id from insertRequest, or -1 without touching the database when entityId is
     * null, requestObject or requestUrl is blank, or requestTime is not positive. headers and
     * authorization may be null.
     */
    private int addRequest(String entityId, String requestObject, long requestTime, String requestUrl,
                           String headers, String authorization) {

        int addedRowId = -1;
        if(entityId != null && requestObject!=null && !requestObject.trim().equals("")
                && requestUrl!=null && !requestUrl.trim().equals("") && requestTime>0){

            RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
            addedRowId = requestQueueDatabaseOperation.insertRequest(entityId, requestObject, requestTime,
                    requestUrl, headers, authorization);
            appLogging.log(PluginParser.class, Level.INFO, "Request Object inserted at row id - "+addedRowId);
       }
        return addedRowId;
    }

    /**
     * Returns true only when every argument passes the blank and time checks and the insert
     * returns a row id above zero.
     */
    private boolean addRequest(String requestObject, String requestType, long requestTime) {
        if((requestObject!=null && !requestObject.trim().equals("")) && (requestType!=null
                && !requestType.trim().equals(""))
                && requestTime>0) {
            RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
            int addedRowId = requestQueueDatabaseOperation.insertRequest(requestObject, requestType, requestTime);
            appLogging.log(PluginParser.class, Level.INFO, "Request Object inserted at row id - "+addedRowId);
            if(addedRowId>0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects the first array element to be an object with a required "url", a required non-empty
     * "rtpResponseCodes" array, and optional "retryTime", "maxBatchSize" and "headers". The whole
     * Configuration is built and validated before saveConfiguration() writes anything.
     */
    public synchronized void configure(JSONArray jsonArray) {
        AuthorizationDatabaseOperation dbOperation=new AuthorizationDatabaseOperation(context);
        // This runs before any validation, so the authorization table is emptied on every call,
        // including calls that end in an error.
        dbOperation.clearTable();
        appLogging.log(PluginParser.class, Level.INFO, "Received JSON array for configuration - " + jsonArray);
        if(jsonArray!=null && jsonArray.length()>0) {
            try {
                // If the first element is not an object, this throws a JSONException and the call
                // is reported as ERROR_INVALID_JSON through the catch.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                appLogging.log(PluginParser.class, Level.INFO, "Received JSON object - " + jsonObject);
                if(jsonObject!=null && jsonObject.length()>0) {
                    Configuration configuration = new Configuration();

                    if(!jsonObject.has("url")){
                        sendError(ApplicationConstants.ERROR_URL_REQUIRED, ApplicationConstants.ERROR_MESSAGE_URL_REQUIRED);
                        return;
                    } else {
                        String url = jsonObject.getString("url");
                        // URLUtil.isValidUrl checks the string's scheme prefix. A string with an
                        // unrecognised scheme, or with none, is rejected here.
                        boolean isValidUrl = URLUtil.isValidUrl(url);
                        if(!isValidUrl) {
                            sendError(ApplicationConstants.ERROR_INVALID_URL, ApplicationConstants.ERROR_MESSAGE_INVALID_URL);
                            return;
                        }
                        configuration.setUrl(url);
                    }

                    if(!jsonObject.has("rtpResponseCodes")){
                        sendError(ApplicationConstants.ERROR_RTP_RESPONSE_CODES_REQUIRED, ApplicationConstants.ERROR_MESSAGE_RTP_RESPONSE_CODES_REQUIRED);
                        return;
                    } else {
                        // Expected shape: [{"typeA": [{"code": "401", "delete": true}, {"code":
                        // "500", "delete": false}]}, ...]. Each entry maps one request type to its
                        // list of code actions.
                        JSONArray rtpResponseCodes = jsonObject.getJSONArray("rtpResponseCodes");
                        if(rtpResponseCodes==null || rtpResponseCodes.length()==0){
                            sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
                            return;
                        }
                        RequestResponseCode[] requestResponseCodes = new RequestResponseCode[rtpResponseCodes.length
                                ()];
                        for(int countRtpResponseCodes =0;countRtpResponseCodes <rtpResponseCodes.length();
                            countRtpResponseCodes ++) {
                            JSONObject rtpResponseCode = rtpResponseCodes.getJSONObject
                                    (countRtpResponseCodes );
                            // An empty entry such as {} has no request type to use, so it is
                            // rejected rather than skipped.
                            if(rtpResponseCode==null || rtpResponseCode.length()==0) {
                                sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
                                return;
                            }
                            requestResponseCodes[countRtpResponseCodes ] = new RequestResponseCode();
                            Iterator<String> requestTypes = rtpResponseCode.keys();
                            if(requestTypes==null) {
                                sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
                                return;
                            }
                            // only the first request type of each entry is used
                            while (requestTypes.hasNext()) {
                                String requestType  = requestTypes.next();
                                if(requestType!=null && !requestType.trim().isEmpty()) {
                                    requestResponseCodes[countRtpResponseCodes ].setRequestType(requestType);
                                } else {
                                    sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
                                    return;
                                }
                                // The value under the request type must be an array. Any other
                                // value throws, and the catch reports it as ERROR_INVALID_JSON.
                                JSONArray rtpResponseCodeJSONArray = rtpResponseCode.getJSONArray(requestType);

                                if(rtpResponseCodeJSONArray==null || rtpResponseCodeJSONArray.length()==0) {
                                    sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
                                    return;
                                }
                                ResponseCodeAction[] responseCodeActions = new ResponseCodeAction[
                                        rtpResponseCodeJSONArray.length()];
                                for(int countResponseCodeJSONArray=0;countResponseCodeJSONArray<rtpResponseCodeJSONArray
                                             .length();countResponseCodeJSONArray++) {
                                    JSONObject rtpResponseCodeJSONObject = rtpResponseCodeJSONArray.getJSONObject
                                            (countResponseCodeJSONArray);
                                    if(rtpResponseCodeJSONObject==null || rtpResponseCodeJSONObject.length()==0) {
                                        sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
                                        return;
                                    }
                                    responseCodeActions[countResponseCodeJSONArray] = new ResponseCodeAction();

                                    // A missing "code" and a null "code" are told apart: the first
                                    // gives ERROR_CODE_REQUIRED and the second gives
                                    // ERROR_INVALID_CODE. The same split applies to "delete"
                                    // below.
                                    if(!rtpResponseCodeJSONObject.has("code")){
                                        sendError(ApplicationConstants.ERROR_CODE_REQUIRED, ApplicationConstants.ERROR_MESSAGE_CODE_REQUIRED);
                                        return;
                                    } else {
                                        if(rtpResponseCodeJSONObject.isNull("code")) {
                                            sendError(ApplicationConstants.ERROR_INVALID_CODE, ApplicationConstants.ERROR_MESSAGE_INVALID_CODE);
                                            return;
                                        }
                                        String code = rtpResponseCodeJSONObject.getString("code");
                                        responseCodeActions[countResponseCodeJSONArray].setCode(code);
                                    }
                                    if(!rtpResponseCodeJSONObject.has("delete")){
                                        sendError(ApplicationConstants.ERROR_DELETE_REQUIRED, ApplicationConstants.ERROR_MESSAGE_DELETE_REQUIRED);
                                        return;
                                    } else {
                                        if(rtpResponseCodeJSONObject.isNull("delete")){
                                            sendError(ApplicationConstants.ERROR_INVALID_DELETE_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_DELETE_VALUE);
                                            return;
                                        }
                                        // A non-boolean "delete" value that cannot be read as a
                                        // boolean throws, and the catch reports it as
                                        // ERROR_INVALID_JSON.
                                        boolean canDelete =  rtpResponseCodeJSONObject.getBoolean("delete");
                                        responseCodeActions[countResponseCodeJSONArray].setCanDelete(canDelete);
                                    }
                                    // The same array reference is assigned on every pass. By the
                                    // end of the loop it holds one action per element of the
                                    // type's list.
                                    requestResponseCodes[countRtpResponseCodes ].setResponseCodeActions(
                                            responseCodeActions);
                                }
                                break;
                            }// end of inner while loop
                        }// end of outer for loop
                        // Every slot is filled at this point, because each loop pass either fills
                        // its slot or returns with an error.
                        configuration.setRequestResponseCodes(requestResponseCodes);
                    }// end of else
                    // An absent retryTime uses the default, while a null value is an error. A
                    // present value must be above zero and at least MIN_RETRY_TIME. For example, 0
                    // gives ERROR_INVALID_RETRY_TIME, and a positive value below the minimum gives
                    // ERROR_RETRY_TIME_TOO_FREQUENT.
                    long retryTime = ApplicationConstants.DEFAULT_RETRY_TIME;
                    if(jsonObject.has("retryTime")){
                        if(!jsonObject.isNull("retryTime")) {
                            retryTime = jsonObject.getLong("retryTime");
                            if(retryTime<=0) {
                                sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME, ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
                                return;
                            } else if(retryTime<ApplicationConstants.MIN_RETRY_TIME) {
                                sendError(ApplicationConstants.ERROR_RETRY_TIME_TOO_FREQUENT, ApplicationConstants.ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT);
                                return;
                            }
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME, ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
                            return;
                        }

                    }
                    configuration.setRetryTime(retryTime);
                    // An absent maxBatchSize uses the default. A present value must lie between 1
                    // and MAX_BATCH_SIZE_LIMIT inclusive: 0 gives ERROR_INVALID_MAX_BATCH_SIZE,
                    // and a value above the limit gives ERROR_MAX_BATCH_SIZE_LIMIT_EXCEEDS.
                    int maxBatchSize = ApplicationConstants.DEFAULT_MAX_BATCH_SIZE;
                    if(jsonObject.has("maxBatchSize")){
                        if(!jsonObject.isNull("maxBatchSize")) {
                            maxBatchSize = jsonObject.getInt("maxBatchSize");
                            if (maxBatchSize < 1) {
                                sendError(ApplicationConstants.ERROR_INVALID_MAX_BATCH_SIZE, ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_BATCH_SIZE);
                                return;
                            }
                            if(maxBatchSize>ApplicationConstants.MAX_BATCH_SIZE_LIMIT) {
                                sendError(ApplicationConstants.ERROR_MAX_BATCH_SIZE_LIMIT_EXCEEDS, ApplicationConstants.ERROR_MESSAGE_MAX_BATCH_SIZE_LIMIT_EXCEEDS);
                                return;
                            }
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_MAX_BATCH_SIZE, ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_BATCH_SIZE);
                            return;
                        }
                    }
                    configuration.setMaxBatchSize(maxBatchSize);
                    // Headers are optional, but if the key is present its value must be a
                    // non-empty object. It is stored as its JSON text, and when absent the
                    // configuration's headers stay unset, so saveConfiguration skips them.
                    if(jsonObject.has("headers")) {
                        if(!jsonObject.isNull("headers")) {
                            JSONObject headers = jsonObject.getJSONObject("headers");
                            if(headers==null || headers.keys()==null || headers.length()==0) {
                                sendError(ApplicationConstants.ERROR_INVALID_HEADERS, ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                                return;
                            }
                            configuration.setHeaders(headers.toString());
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_HEADERS, ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                            return;
                        }
                    }
                    appLogging.log(PluginParser.class, Level.INFO, "Parsed Configuration - " + configuration);
                    boolean saved = saveConfiguration(configuration);
                    if(!saved){
                        sendError(ApplicationConstants.ERROR_SAVING_CONFIGURATION, ApplicationConstants.ERROR_MESSAGE_SAVING_CONFIGURATION);
                        return;
                    }
                } else{
                    sendError(ApplicationConstants.ERROR_INVALID_JSON, ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
                    return;
                }
            } catch (JSONException e) {
                appLogging.log(PluginParser.class, Level.ERROR, "Error while parsing configure() json");
                appLogging.log(PluginParser.class, e);
                sendError(ApplicationConstants.ERROR_INVALID_JSON, e.getMessage());
                return;
            }
            // Reached only when parsing and saving both succeeded; every failure above has already
            // returned after sending an error.
            if(pluginParserListener!=null) {
                pluginParserListener.successCallback(new JSONObject());
            }
        } else {
            sendError(ApplicationConstants.ERROR_INVALID_JSON, ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
        }
    }

    /**
     * Writes url, retryTime, maxBatchSize and, when set, headers to settings, treating a result
     * below 1 as a failed write. It stops at the first failure and leaves any earlier writes in
     * place. It then replaces the stored response-code rules and returns true only if it reaches
     * the end.
     */
    private boolean saveConfiguration(Configuration configuration) {
        boolean isSaved = false;
        if(configuration!=null) {
            SettingsSharedPreferences
                    settingsSharedPreferences = new SettingsSharedPreferences(context);
            String key = "url";

            int savedRowId = settingsSharedPreferences.putString(key, configuration
                    .getUrl());
            if(savedRowId<1) {
                return isSaved;
            }
            long retryTime = configuration.getRetryTime();
            savedRowId = settingsSharedPreferences.putLong("retryTime",
                    retryTime);
            if(savedRowId<1) {
                return isSaved;
            }
            int maxBatchSize = configuration.getMaxBatchSize();
            savedRowId = settingsSharedPreferences.putInt("maxBatchSize",
                    maxBatchSize);
            if(savedRowId<1) {
                return isSaved;
            }
            if(configuration.getHeaders()!=null) {
                savedRowId = settingsSharedPreferences.putString("headers",
                        configuration.getHeaders());
                if(savedRowId<1) {
                    return isSaved;
                }
            }
            RequestResponseCode[] requestResponseCodes = configuration.getRequestResponseCodes();
            // A configuration with no rules returns false. configure() always supplies at least
            // one, because it rejects an empty rtpResponseCodes array.
            if(requestResponseCodes!=null && requestResponseCodes.length>0) {
                ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation
                        (context);
                // The rules of an earlier configure are replaced.
                responseCodeDatabaseOperation.clearData(false);
                // Each request type gets one batch insert. The inserted count is only logged, so
                // it does not affect the returned result.
                for(int i=0;i<requestResponseCodes.length;i++) {
                    ResponseCodeAction[] responseCodeActions = requestResponseCodes[i]
                            .getResponseCodeActions();
                    String requestType = requestResponseCodes[i].getRequestType();
                    if(responseCodeActions==null || responseCodeActions.length<=0) {
                        return isSaved;
                    }
                    ContentValues[] contentValues = new ContentValues[responseCodeActions.length];
                    for(int j=0;j<responseCodeActions.length;j++) {
                        contentValues[j] = new ContentValues();
                        // These rows are keyed by request_type, making them rules for every
                        // request of that type. saveResponseCodes() keys its rows by
                        // request_queue_id instead.
                        contentValues[j].put("request_type", requestType);
                        contentValues[j].put("response_code",
                                responseCodeActions[j].getCode());
                        contentValues[j].put("delete_request",
                                responseCodeActions[j].isCanDelete());
                    }
                    int noOfRowsUpdated = responseCodeDatabaseOperation.insertValues(contentValues);
                    appLogging.log(PluginParser.class, Level.INFO, "No. of response code actions inserted - " +
                            noOfRowsUpdated);
                }
            } else {
                return isSaved;
            }
            isSaved = true;
        }
        return isSaved;
    }

    /**
     * Sends {"code": errorCode, "message": errorMessage} to errorCallback. A failure while filling
     * the object is only logged, and the callback is still sent with whatever was put. With no
     * listener, nothing is built or sent.
     */
    private void sendError(int errorCode, String errorMessage){
        if(pluginParserListener!=null) {
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("code", errorCode);
                errorJson.put("message", errorMessage);
            } catch (JSONException e) {
                appLogging.log(PluginParser.class, Level.ERROR, "Exception while setting json object in plugin result");
                appLogging.log(PluginParser.class, e);
            }
            pluginParserListener.errorCallback(errorJson);
        }
    }

    /**
     * Expects [requestObject, requestUrl, requestTime, responseCodes, headers or null,
     * authorization or null, entityId]. Headers and authorization are optional, and the entity id
     * is required. Since isNull() is true past the end, a four-element array with valid values
     * passes the optional slots and then fails with ERROR_ENTITY_ID_REQUIRED.
     */
    public void syncRequest(JSONArray jsonArray) {
        appLogging.log(PluginParser.class, Level.INFO, "Received JSON array for adding request - " +
                jsonArray);
        if(jsonArray!=null && jsonArray.length()>0) {
            try {
                if(jsonArray.isNull(0)) {
                    sendError(ApplicationConstants.ERROR_REQUEST_OBJECT_REQUIRED, ApplicationConstants.ERROR_MESSAGE_REQUEST_OBJECT_REQUIRED);
                    return;
                }
                if(jsonArray.isNull(1)){
                    sendError(ApplicationConstants.ERROR_REQUEST_URL_REQUIRED, ApplicationConstants.ERROR_MESSAGE_REQUEST_URL_REQUIRED);
                    return;
                }
                if(jsonArray.isNull(2)){
                    sendError(ApplicationConstants.ERROR_REQUEST_TIME_REQUIRED, ApplicationConstants.ERROR_MESSAGE_REQUEST_TIME_REQUIRED);
                    return;
                }
                if(jsonArray.isNull(3)) {
                    sendError(ApplicationConstants.ERROR_RESPONSE_CODES_REQUIRED, ApplicationConstants.ERROR_MESSAGE_RESPONSE_CODES_REQUIRED);
                    return;
                }
                Object jsonObject = jsonArray.get(0);
                String requestObject = "";
                if(jsonObject instanceof JSONObject) {
                    appLogging.log(PluginParser.class, Level.INFO, "Received JSON object in 1st parameter - " +
                            requestObject);
                    requestObject = jsonObject.toString();
                } else if(jsonObject instanceof JSONArray) {
                    appLogging.log(PluginParser.class, Level.INFO, "Received JSON Array in 1st parameter - " +
                            requestObject);
                    requestObject = jsonObject.toString();
                }
                if(requestObject.length()==0) {
                    sendError(ApplicationConstants.ERROR_INVALID_REQUEST_OBJECT, ApplicationConstants.ERROR_MESSAGE_INVALID_REQUEST_OBJECT);
                    return;
                }
                String requestUrl  = jsonArray.getString(1);
                appLogging.log(PluginParser.class, Level.INFO, "Received JSON object in 2nd parameter - " +
                        requestUrl);
                // A blank URL gets the same required-URL error as a null one, before URL syntax is
                // checked.
                if(requestUrl.trim().isEmpty()) {
                    sendError(ApplicationConstants.ERROR_REQUEST_URL_REQUIRED, ApplicationConstants.ERROR_MESSAGE_REQUEST_URL_REQUIRED);
                    return;
                }
                boolean isValidUrl = URLUtil.isValidUrl(requestUrl);
                if(!isValidUrl) {
                    sendError(ApplicationConstants.ERROR_INVALID_URL, ApplicationConstants.ERROR_MESSAGE_INVALID_URL);
                    return;
                }
                long requestTime  = jsonArray.getLong(2);
                appLogging.log(PluginParser.class, Level.INFO, "Received JSON object in 3rd parameter - " +
                        requestTime);

                if(requestTime<=0){
                    sendError(ApplicationConstants.ERROR_INVALID_REQUEST_TIME, ApplicationConstants.ERROR_MESSAGE_INVALID_REQUEST_TIME);
                    return;
                }
                // This must be a JSON array; any other value throws and is reported through the
                // catch as ERROR_INVALID_JSON.
                JSONArray jsonArrayResponseCodes  = jsonArray.getJSONArray(3);
                appLogging.log(PluginParser.class, Level.INFO, "Received JSON array in 4th parameter - " +
                        jsonArrayResponseCodes);
                if(jsonArrayResponseCodes.length()==0) {
                    sendError(ApplicationConstants.ERROR_RESPONSE_CODES_REQUIRED, ApplicationConstants.ERROR_MESSAGE_RESPONSE_CODES_REQUIRED);
                    return;
                }
                String headers = null;
                // An absent or null headers slot leaves headers null. A present one must be a
                // non-empty object, which is stored as its JSON text.
                if(!jsonArray.isNull(4)) {
                    JSONObject headersJSONObject  = jsonArray.getJSONObject(4);
                    appLogging.log(PluginParser.class, Level.INFO, "Received JSON array in 5th parameter - " +
                            headersJSONObject);
                    if(headersJSONObject==null || headersJSONObject.keys()==null
                            || headersJSONObject.length()==0) {
                        sendError(ApplicationConstants.ERROR_INVALID_HEADERS, ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                        return;
                    }
                    headers = headersJSONObject.toString();
                }
                String authorization = null;
                // Authorization follows the same rule as headers, but failures are reported with
                // ERROR_INVALID_AUTHORIZATION.
                if(!jsonArray.isNull(5)) {
                    JSONObject authorizationJSONObject = jsonArray.getJSONObject(5);
                    appLogging.log(PluginParser.class, Level.INFO, "Received JSON array in 6th parameter - " +
                            authorizationJSONObject);
                    if(authorizationJSONObject==null || authorizationJSONObject.keys()==null
                            || authorizationJSONObject.length()==0) {
                        sendError(ApplicationConstants.ERROR_INVALID_AUTHORIZATION, ApplicationConstants.ERROR_MESSAGE_INVALID_AUTHORIZATION);
                        return;
                    }
                    authorization = authorizationJSONObject.toString();
                }
                String entityId = null;
                if(jsonArray.isNull(6)) {
                    appLogging.log(PluginParser.class, Level.INFO, "EntityId missing in received JSON array in 7th parameter");
                    sendError(ApplicationConstants.ERROR_ENTITY_ID_REQUIRED, ApplicationConstants.ERROR_MESSAGE_ENTITY_ID_REQUIRED);
                    return;
                } else {
                    // An empty string counts as missing, so "" gives the same
                    // ERROR_ENTITY_ID_REQUIRED as null.
                    String task  = jsonArray.getString(6);
                    appLogging.log(PluginParser.class, Level.INFO, "Received JSON array in 7th parameter - " +
                            task);
                    if(task==null || task.length()==0){
                        sendError(ApplicationConstants.ERROR_ENTITY_ID_REQUIRED, ApplicationConstants.ERROR_MESSAGE_ENTITY_ID_REQUIRED);
                        return;
                    }
                    entityId = task;
                }
                ResponseCodeAction[] responseCodeActions = new ResponseCodeAction[jsonArrayResponseCodes
                        .length()];
                // Each element maps one response code to its delete flag. For example, [{"401":
                // true}, {"500": false}] gives two actions: 401 with delete true and 500 with
                // delete false.
                for(int countResponseCodes=0;countResponseCodes<jsonArrayResponseCodes.length();countResponseCodes++) {
                    JSONObject responseCodeJSONObject = jsonArrayResponseCodes.getJSONObject(countResponseCodes);
                    if(responseCodeJSONObject==null || responseCodeJSONObject.length()==0) {
                        sendError(ApplicationConstants.ERROR_INVALID_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RESPONSE_CODES);
                        return;
                    }
                    Iterator<String> responseCodes = responseCodeJSONObject.keys();
                    if(responseCodes==null) {
                        sendError(ApplicationConstants.ERROR_INVALID_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_INVALID_RESPONSE_CODES);
                        return;
                    }

                    // only the first response code of each entry is used
                    if (responseCodes.hasNext()) {
                        String responseCode  = responseCodes.next();
                        if(responseCode==null) {
                            sendError(ApplicationConstants.ERROR_CODE_REQUIRED_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_RESPONSE_CODES_REQUIRED);
                            return;
                        }
                        if(responseCode.trim().isEmpty()){
                            sendError(ApplicationConstants.ERROR_INVALID_CODE, ApplicationConstants.ERROR_MESSAGE_INVALID_CODE);
                            return;
                        }
                        // A code whose value is JSON null is rejected with
                        // ERROR_INVALID_DELETE_VALUE before the flag is read.
                        if(responseCodeJSONObject.isNull(responseCode)) {
                            sendError(ApplicationConstants.ERROR_INVALID_DELETE_VALUE, ApplicationConstants.ERROR_MESSAGE_INVALID_DELETE_VALUE);
                            return;
                        }
                        if(!responseCodeJSONObject.has(responseCode)) {
                            sendError(ApplicationConstants.ERROR_DELETE_REQUIRED_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_DELETE_REQUIRED_RESPONSE_CODES);
                            return;
                        }
                        // A value that cannot be read as a boolean throws, and the catch reports
                        // it as ERROR_INVALID_JSON.
                        boolean canDelete = responseCodeJSONObject.getBoolean(responseCode);
                        responseCodeActions[countResponseCodes] = new ResponseCodeAction();
                        responseCodeActions[countResponseCodes].setCode(responseCode);
                        responseCodeActions[countResponseCodes].setCanDelete(canDelete);
                    }
                }
                // The request row is inserted first because its row id is the foreign key that
                // saveResponseCodes() writes into every response-code row.
                int addedRowId = addRequest(entityId, requestObject, requestTime, requestUrl, headers,
                        authorization);
                boolean saved = false;
                if(addedRowId>0) {
                    saved = saveResponseCodes(responseCodeActions, addedRowId);
                    if(!saved) {
                        sendError(ApplicationConstants.ERROR_SAVING_RESPONSE_CODES, ApplicationConstants.ERROR_MESSAGE_SAVING_RESPONSE_CODES);
                        return;
                    }
                } else{
                    sendError(ApplicationConstants.ERROR_SAVING_REQUEST, ApplicationConstants.ERROR_MESSAGE_SAVING_REQUEST);
                    return;
                }
            } catch (JSONException e) {
                appLogging.log(PluginParser.class, Level.ERROR, "Error while parsing addRequest() data");
                appLogging.log(PluginParser.class, e);
                sendError(ApplicationConstants.ERROR_INVALID_JSON, e.getMessage());
                return;
            }
            // Only SyncRequestReceiver is scheduled here, whereas addRequest(JSONArray) schedules
            // RequestSyncReceiver.
            startSyncRequestService();
            if(pluginParserListener!=null) {
                pluginParserListener.successCallback(new JSONObject());
            }
        } else {
            sendError(ApplicationConstants.ERROR_INVALID_JSON, ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
        }
    }

    /**
     * Works like startSyncService() but schedules SyncRequestReceiver, and returns false only when
     * there is no context.
     */
    private boolean startSyncRequestService() {
        if(context!=null) {
            long currentTime = System.currentTimeMillis();
            appLogging.log(PluginParser.class, Level.INFO, "Scheduling sync request receiver - " + ApplicationUtils
                    .getDateInUnderstandableFormat(currentTime));
            ApplicationUtils.scheduleReceiverAlarm(context, SyncRequestReceiver.class, currentTime);
            return true;
        }
        return false;
    }

    /**
     * Inserts one row per action, tied to the queued request by request_queue_id. It succeeds only
     * if the inserted count equals the number of actions: three actions with two rows inserted
     * returns false. A null array or a non-positive row id returns false without touching the
     * database.
     */
    private boolean saveResponseCodes(ResponseCodeAction[] responseCodeActions, int addedRowId) {
        boolean isSaved = false;
        if(responseCodeActions !=null && addedRowId>0) {
            int noOfResponseCodeActions = responseCodeActions.length;
            ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(
                    context);
            ContentValues[] contentValues = new ContentValues[noOfResponseCodeActions];
            for(int i=0;i<noOfResponseCodeActions;i++) {
                ResponseCodeAction responseCodeAction = responseCodeActions[i];
                contentValues[i] = new ContentValues();
                contentValues[i].put("request_queue_id", addedRowId);
                contentValues[i].put("response_code", responseCodeAction.getCode());
                contentValues[i].put("delete_request", responseCodeAction.isCanDelete());
            }
            int noOfRowsInserted = responseCodeDatabaseOperation.insertValues(contentValues);
            if(noOfRowsInserted==noOfResponseCodeActions) {
                isSaved = true;
            }
        }
        return isSaved;
    }
}
