/*
 * Listens for broadcasts and passes the airplane-mode setting to the MediaStreamer3 instance, if
 * one exists, but only when the value differs from the last one seen. The static airplaneMode
 * starts null, so the first broadcast always passes the value on. Any exception is logged and
 * dropped.
 */
package com.zalralor.ChrisBrown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.zalralor.helpers.Logger;
import com.zalralor.streaming.MediaStreamer3;

public class ServiceStateBroadcastReceiver extends BroadcastReceiver {

	public static final String TAG = ServiceStateBroadcastReceiver.class.getName();
	public static Boolean airplaneMode;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			boolean state = Settings.System.getInt(
					context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
			if(airplaneMode == null || state != airplaneMode){
				airplaneMode = state;
				if(MediaStreamer3.getInstance()!=null)
					MediaStreamer3.getInstance().onAirplaneStateChange(airplaneMode);
			}
		} catch (Exception e) {
			Logger.logd(TAG, e.getMessage());
		}
	}

}
