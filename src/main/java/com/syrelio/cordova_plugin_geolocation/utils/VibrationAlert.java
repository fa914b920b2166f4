/*
 * Alert that vibrates the device once for a fixed duration.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

public class VibrationAlert extends Alert {
	
	private Context context;
	/**
	 * Vibration length in milliseconds, widened to long for Vibrator.vibrate.
	 */
	private int howLong;
	public VibrationAlert(Context context,int howLong)
	{
		this.context=context;
		this.howLong=howLong;
	}

	@Override
	public boolean startAlert()
	{
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			int apiVersion = Build.VERSION.SDK_INT;
			if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) 
			{
			}
			Log.v("", "--------- Before Vibration-----");
			// Starts a single vibration of howLong milliseconds; the method then reports true.
			vibrator.vibrate(howLong);
			Log.v("", "--------- After Vibration-----");
			return true;
	}

	@Override
	public boolean stopAlert() {
		// Always false: nothing here cancels a vibration, which ends by itself after howLong.
		return false;
	}

}
