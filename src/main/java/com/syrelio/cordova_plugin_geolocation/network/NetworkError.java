package com.syrelio.cordova_plugin_geolocation.network;

/**
 * A failed request: the HTTP status of a non-2xx reply, or IO_ERROR when no reply came.
 */
public class NetworkError {

    public static final int IO_ERROR = -1;

    private int code;
    private String message;

    public NetworkError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "NetworkError{code=" + code + ", message='" + message + "'}";
    }
}
