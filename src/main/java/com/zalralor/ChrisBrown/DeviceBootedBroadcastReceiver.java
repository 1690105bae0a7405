/*
 * Writes a fixed debug marker to the log on each broadcast it receives; if logging throws, the
 * exception's message is logged instead.
 */
package com.zalralor.ChrisBrown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.helpers.Logger;

//logs when the device has booted
public class DeviceBootedBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = DeviceBootedBroadcastReceiver.class.getName();
	
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
           String message = "*****************DEVICE BOOTED *************************";
           Logger.logd(TAG, message);
        } catch(Exception e) { 
        	String error = e.getLocalizedMessage();
        	Logger.logd(TAG, error);
        }
    }
}
