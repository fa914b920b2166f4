/*
 * Static helpers for the location components. A Google Play Services check either returns true or
 * throws a PlayServiceException that carries a readable message and the raw result code. A lookup
 * turns ConnectionResult codes into that message, and a formatter gives the current local time as
 * text. The availability check logs every failure through the shared AppLogging instance before
 * rethrowing it.
 */
package com.syrelio.application_location_manager.fused_location_components.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syrelio.application_location_manager.fused_location_components.exceptions.PlayServiceException;
import com.syrelio.logging.AppLogging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities 
{
	/**
	 * One AppLogging instance is fetched when the class loads and is shared by all the static
	 * methods.
	 */
	private static AppLogging appLogging = AppLogging.getInstance();
	/**
	 * Returns true only for ConnectionResult.SUCCESS. Any other code becomes an exception, so
	 * callers never receive false and must catch it to learn why.
	 */
	public static boolean isGooglePlayServicesAvailable(Context context) throws Exception, Error
	{
		try
		{
			int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			switch(available)
			{
				case ConnectionResult.SUCCESS:
					return true;
				default :
					String error = getProperErrorMessage(available);
					PlayServiceException ex = new PlayServiceException(error,available);
					throw ex;
			}
		}
		catch(Exception ex)
		{
			// Both catch blocks log and then rethrow the same object unchanged, so logging adds no
			// wrapping and the caller sees the original exception or Error.
			appLogging.log(Utilities.class, ex);
			throw ex;
		}
		catch(Error er)
		{
			appLogging.log(Utilities.class, er);
			throw er;
		}
	}
	/**
	 * Maps a ConnectionResult code to a fixed English sentence. Codes not listed here fall through
	 * to the default text "Some error occurred.".
	 */
	private static String  getProperErrorMessage(int connectionResult)
	{
		String errorMessage = "";
		switch(connectionResult)
		{	
			case ConnectionResult.SUCCESS:
				errorMessage = "The connection was successful.";
				break;
			case ConnectionResult.SERVICE_MISSING:
				errorMessage = "Google Play Services is missing on this device.";
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				errorMessage = "The installed version of Google Play Services is out of date.";
				break;
			case ConnectionResult.SERVICE_DISABLED:
				errorMessage = "The installed version of Google Play Services has been disabled on this device.";
				break;
			case ConnectionResult.SIGN_IN_REQUIRED:
				errorMessage = "The client attempted to connect to the service but the user is not signed in.";
				break;
			case ConnectionResult.INVALID_ACCOUNT:
				errorMessage = "The client attempted to connect to the service with an invalid account name specified.";
				break;
			case ConnectionResult.RESOLUTION_REQUIRED:
				errorMessage = "Completing the connection requires some form of resolution.";
				break;
			case ConnectionResult.NETWORK_ERROR:
				errorMessage = "A network error occurred.";
				break;
			case ConnectionResult.INTERNAL_ERROR:
				errorMessage = "An internal error occurred.";
				break;
			case ConnectionResult.SERVICE_INVALID:
				errorMessage = "The version of the Google Play Services installed on this device is not authentic.";
				break;
			case ConnectionResult.DEVELOPER_ERROR:
				errorMessage = "The application is misconfigured.";
				break;
			case ConnectionResult.LICENSE_CHECK_FAILED:
				errorMessage = "The application is not licensed to the user.";
				break;
			case ConnectionResult.CANCELED:
				errorMessage = "The connection was canceled.";
				break;
			case ConnectionResult.TIMEOUT:
				errorMessage = "The timeout was exceeded while waiting for the connection to complete.";
				break;
			case ConnectionResult.INTERRUPTED:
				errorMessage = "An interrupt occurred while waiting for the connection complete.";
				break;
			case ConnectionResult.API_UNAVAILABLE:
				errorMessage = "One of the API components you attempted to connect to is not available.";
				break;
			case ConnectionResult.SIGN_IN_FAILED:
				errorMessage = "The client attempted to connect to the service but the user is not signed in.";
				break;
			case ConnectionResult.SERVICE_UPDATING:
				errorMessage = "Google Play Services is currently being updated on this device.";
				break;
			case ConnectionResult.DRIVE_EXTERNAL_STORAGE_REQUIRED:
				errorMessage = "The Drive API requires external storage (such as an SD card), but no external storage is mounted.";
				break;
			default:
				errorMessage = "Some error occurred.";
		}
		return errorMessage;
	}
	public static String getCurrentDateTime()
	{
		// hh with aa gives a 12-hour clock plus an AM/PM marker, and Locale.ENGLISH keeps that
		// marker as AM or PM whatever the device language. For example, 14:05:09 local time prints
		// its time part as 02:05:09 PM. A new formatter is built on each call because
		// SimpleDateFormat is not safe to share between threads.
		SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.ENGLISH);
		Date resultDate = new Date(System.currentTimeMillis()); 
		String result = dfDate.format(resultDate);
		return result;
	}
}
