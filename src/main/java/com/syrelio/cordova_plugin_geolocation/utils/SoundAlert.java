/*
 * Alert that plays the device's default notification sound and can stop it again.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class SoundAlert extends Alert {
	
	private Context context;
	private Ringtone ringtone;

	public SoundAlert(Context context)
	{
		this.context=context;
	}

	@Override
	public boolean startAlert()
	{
		boolean isStarted=false;
		try {
			// Any exception during lookup or playback is caught and reported as false instead of
			// being thrown.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			 // Replaces any ringtone held from an earlier start, so stopAlert can only stop the
			 // latest one.
			 ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
			        ringtone.play();
			        isStarted=true;
		} catch (Exception e) {
		    
		    e.printStackTrace();
		}
        
		return isStarted;
	}

	@Override
	public boolean stopAlert() {
		boolean isStopped=false;
		// True only when a started ringtone is still playing; before any start, or after playback
		// ends, it returns false.
		if(ringtone!=null)
		{
			if(ringtone.isPlaying()){
				ringtone.stop();
				isStopped=true;
			}
		}
		return isStopped;
	}

}
