/*
 * Groups the response-code actions that apply to one request type, kept as a plain string. It
 * holds data only, with getters, setters and a toString that lists the array's elements.
 */
package com.syrelio.cordova_plugin_background_sync.model;

import java.util.Arrays;

public class RequestResponseCode {

    private String requestType;
    private ResponseCodeAction[] responseCodeActions;

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public ResponseCodeAction[] getResponseCodeActions() {
        return responseCodeActions;
    }

    public void setResponseCodeActions(ResponseCodeAction[] responseCodeActions) {
        this.responseCodeActions = responseCodeActions;
    }

    @Override
    public String toString() {
        return "RequestResponseCode{" +
                "requestType='" + requestType + '\'' +
                ", responseCodeActions=" + Arrays.toString(responseCodeActions) +
                '}';
    }
}
