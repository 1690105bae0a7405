/*
 * Base map screen that repeats the list activity's setup on top of MapActivity. It does the shared
 * context, configuration, device id and intent ids, menu handoff to a tab parent, and garbage
 * collection on pause and destroy. It stays abstract, so subclasses also supply MapActivity's
 * isRouteDisplayed. The data callbacks are empty defaults.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.MapActivity;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.MenuManager;

public abstract class AbstractMapActivity extends MapActivity implements 
	OnDataReadyListener {
	
	protected String categoryId;
	protected String autostartDetailSectionId;
	protected String deviceId;
	protected Bundle extras;
	
	protected ConfigurationManager confMan;
	protected Context context;
	protected Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests a 32-bit RGBA window surface.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Shares the application context with the other base activities, setting it only if none
		// is stored yet.
		if (AbstractHome.APPLICATION_CONTEXT == null) {
			AbstractHome.APPLICATION_CONTEXT = getApplicationContext();
		}
		this.context = AbstractHome.APPLICATION_CONTEXT;
		this.confMan = ConfigurationManager.getConfig(this.context);
		
		this.deviceId = ((TelephonyManager) getSystemService(
			Context.TELEPHONY_SERVICE)).getDeviceId();
		
		extras = getIntent().getExtras();
		if(extras != null) {
			categoryId = extras.getString("com.zalralor.application.categoryId");
			autostartDetailSectionId = extras.getString(
					"com.zalralor.autostartDetailSectionId");
		}
		
		// Falls back to category "0" when the intent carries no category.
		if (categoryId == null) {
			categoryId = "0";
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Activity parent = getParent();
		// When hosted in a tab, the parent's menu is used, so map and list tabs show the same
		// options.
		if (parent instanceof AbstractTabActivity) {
			return parent.onCreateOptionsMenu(menu);
		} else {
			MenuManager.getInstance().addGlobalOptions(menu);
			return true;
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Activity parent = getParent();
		if (parent instanceof AbstractTabActivity) {
			return parent.onOptionsItemSelected(item);
		} else {
			MenuManager.getInstance().handleMenuOption(item, this);
			return super.onOptionsItemSelected(item);
		}
	}

	public Object onRetainNonConfigurationInstance() {
		System.gc(); // clean up any orphaned images
		// Returning null carries nothing over a configuration change.
		return null;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	protected void onPause() {
		super.onPause();
		System.gc();
	}

	public void onDataReady(Object data) {
	}

	public void onDataError(Exception e) {
	}

	public void onDataError(Exception e, String url) {
	}
}
