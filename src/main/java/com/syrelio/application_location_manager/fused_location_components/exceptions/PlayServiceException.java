/*
 * A checked exception that carries a message and an integer code from Play services, so callers
 * can branch on the code instead of parsing the message.
 */
package com.syrelio.application_location_manager.fused_location_components.exceptions;

/**
 * Play services is not usable; errorCode is its ConnectionResult code.
 */
public class PlayServiceException extends Exception {

    private final int errorCode;

    public PlayServiceException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
