/*
 * Tracks the device's latest coordinates. The constructor registers for updates from the first
 * enabled provider, with a minimum of 10 s and 10000 m between updates, and seeds lat and lon from
 * that provider's last known fix. The listener then overwrites both on each update; until any fix
 * arrives they read 0.0. stopLocationUpdates unregisters the listener.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.zalralor.ChrisBrown.R;

import java.util.List;

public class LocationHelper {
	
	public static final String TAG = LocationHelper.class.getName();
	
	private LocationManager myLocationManager;

	private double lon;
	private double lat;
	
	public LocationHelper(Context ctx){

		myLocationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);

		List<String> allProviders = myLocationManager.getProviders(true);
		if(allProviders.isEmpty()) {
			Toast.makeText(ctx, ctx.getString(R.string.error_gps_disabled), Toast.LENGTH_LONG).show();
		} else {
			myLocationManager.requestLocationUpdates(allProviders.get(0), 10000, 10000f, onLocationChange);
			try {
				// getLastKnownLocation can return null, which makes updateLocation throw a
				// NullPointerException; it is caught here, so lat and lon stay 0.0.
				updateLocation(myLocationManager.getLastKnownLocation(allProviders.get(0)));
			} catch (NullPointerException e) {
				Logger.logd(TAG,e.getMessage());
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * requestLocationUpdates receives it.
	 */
	private LocationListener onLocationChange = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}
		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private void updateLocation(Location loc) {
		lon=loc.getLongitude();
		lat=loc.getLatitude();
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}
	
	public void stopLocationUpdates(){
		myLocationManager.removeUpdates(onLocationChange);
	}
	
}
