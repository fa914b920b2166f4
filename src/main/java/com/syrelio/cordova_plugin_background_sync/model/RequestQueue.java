/*
 * Plain data holder for one queued HTTP request: its row id, target URL and headers, JSON body,
 * and the authorization JSON that NetworkCommunicator uses to look up a token.
 */
package com.syrelio.cordova_plugin_background_sync.model;

/**
 * One row of the request queue. getPendingRequests sends it to JavaScript as Gson JSON, so the
 * field names are what JavaScript sees.
 */
public class RequestQueue {

    /**
     * Row id in the queue table, so a callback's row can be traced back to its stored record.
     */
    private int dbRowId;
    private String entityID;
    private String requestType;
    /**
     * Sent unchanged as the application/json body in queue mode.
     */
    private String request;
    private long requestTime;
    /**
     * Parsed with HttpUrl.parse when the row is sent; text that does not parse fails the row with
     * IO_ERROR "Invalid url" before any network call.
     */
    private String requestUrl;
    /**
     * A JSON object of header names to values, or null for none.
     */
    private String requestHeaders;
    /**
     * Authorization JSON in AuthObject's shape, whose request.data.username selects the token;
     * null sends no Authorization header.
     */
    private String authorization;

    public int getDbRowId() {
        return dbRowId;
    }

    public void setDbRowId(int dbRowId) {
        this.dbRowId = dbRowId;
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
