/*
 * Holds one stored request: a database row id, the request text, its time, an int sync status and
 * a type string, with plain accessors and a one-line toString.
 */
package com.syrelio.cordova_plugin_geolocation.model;

public class Request {

    private int dbRowId;
    private String request;
    private long requestTime;
    /**
     * Kept as an int; nothing in this class converts it to or from SYNC_STATUS.
     */
    private int syncStatus;
    private String requestType;

    public int getDbRowId() {
        return dbRowId;
    }

    public void setDbRowId(int dbRowId) {
        this.dbRowId = dbRowId;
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

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setRequestType(String requestType){
        this.requestType = requestType;
    }

    public String getRequestType(){
        return  requestType;
    }

    /**
     * The constants are declared UNSYNCED, SYNCING, SYNCED, giving ordinal() values 0, 1 and 2;
     * reordering them changes those numbers.
     */
    public enum SYNC_STATUS{
        UNSYNCED,
        SYNCING,
        SYNCED
    }

    @Override
    public String toString() {
        // Unlike request, requestType is printed without quotes, so a null type shows as
        // requestType=null.
        return "Request{" +
                "dbRowId=" + dbRowId +
                ", request='" + request + '\'' +
                ", requestTime=" + requestTime +
                ", syncStatus=" + syncStatus +
                ", requestType=" + requestType +
                '}';
    }
}
