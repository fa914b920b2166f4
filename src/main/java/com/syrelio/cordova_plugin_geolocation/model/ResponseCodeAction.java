/*
 * Plain bean like the background sync plugin's class of the same name, with message where that
 * class has errorMessage; the code is text, not an int.
 */
package com.syrelio.cordova_plugin_geolocation.model;

/**
 * A response code and whether a request answered with it may be deleted from the queue.
 */
public class ResponseCodeAction {

    private String code;
    private boolean canDelete;
    private int requestNo;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public int getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(int requestNo) {
        this.requestNo = requestNo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
