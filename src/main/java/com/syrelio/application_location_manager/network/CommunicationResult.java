/*
 * Carries the outcome of one network exchange. Failures use an error code, message, type and
 * free-form metadata, and successes use a success payload and a status string. Every value is set
 * through constructors or setters with no validation, so unset fields stay 0 or null.
 */
package com.syrelio.application_location_manager.network;

public class CommunicationResult
{
    private int errorCode;
    private String errorMessage;
    private Object metaData;
    /**
     * OTHER_ERRORS is a compile-time constant, so it may be used here before its declaration. The
     * no-argument and three-argument constructors keep this default of 0.
     */
    private int errorType = OTHER_ERRORS ;
    public static final int HTTP_ERRORS =1;
    public static final int WEB_SERVICES_ERRORS = 2;
    public static final int OTHER_ERRORS = 0;
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";

    private Object successMsg;
    /**
     * Despite the getter name isSuccessOrError, this is a String, not a boolean, and it stays null
     * until setSuccessOrError is called.
     */
    private String isSuccessOrError;

    public CommunicationResult()
    {
        //no initialization
    }
    public CommunicationResult(int errorCode, String errorMessage, Object metaData)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.metaData = metaData;
    }
    public CommunicationResult(int errorCode, String errorMessage, Object metaData, int errorType)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.metaData = metaData;
        this.errorType = errorType;
    }
    public int getErrorCode()
    {
        return errorCode;
    }
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public Object getMetaData()
    {
        return metaData;
    }
    public void setMetaData(Object metaData)
    {
        this.metaData = metaData;
    }
    public int getErrorType()
    {
        return errorType;
    }
    public void setErrorType(int errorType)
    {
        this.errorType = errorType;
    }

    public String isSuccessOrError() {
        return isSuccessOrError;
    }

    public void setSuccessOrError(String isSuccessOrError) {
        this.isSuccessOrError = isSuccessOrError;
    }
    public Object getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(Object successMsg) {
        this.successMsg = successMsg;
    }
}
