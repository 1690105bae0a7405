/*
 * Base activity for expandable-list screens, mirroring AbstractActivity's setup. Every subclass
 * loads the configuration, divider and window flags, with no exception for a class named Main. It
 * reads the device id and intent extras, and the category id defaults to "0". Groups give the
 * order of the sections, and items maps each group title to its rows for an adapter. Menus go to a
 * tab-host parent when there is one, otherwise to MenuManager. The data callbacks are empty
 * defaults, and the lifecycle hooks request garbage collection.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.MenuManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Hashtable;

/**
* Implements all the functionality for an expandable list activity.
* 
*/
public abstract class AbstractExpandableListActivity extends ExpandableListActivity implements OnDataReadyListener {
	
	/**
	 * Loaded for every subclass in onCreate. onConfigurationChanged uses it without a null check.
	 */
	protected ConfigurationManager confMan;
	
	/**
	 * Group titles in display order. Each title is the key of its child rows in items.
	 */
	protected ArrayList<String> groups;
	protected Hashtable<String, ArrayList<DataRow>> items;
	
	protected Bundle extras;
	
	protected String deviceId;
	
	protected String categoryId;
	
	protected Context context;
	
	protected String autostartDetailSectionId;
	
	protected ImageView backgroundImageView;
	
	protected LayerDrawable listDivider;
	
	protected Handler handler = new Handler();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		// fall back to this activity's application context if none is set yet
		if (AbstractHome.APPLICATION_CONTEXT == null)
			AbstractHome.APPLICATION_CONTEXT = getApplicationContext();
		
		// Shared application context, so held references do not keep this activity alive.
		context = AbstractHome.APPLICATION_CONTEXT;
		
		confMan = ConfigurationManager.getConfig(context);
		
		deviceId = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		
		// Null when the intent carries no extras, which the later check handles.
		extras = getIntent().getExtras();
		
		// Fetched whether or not a configuration loaded, unlike AbstractActivity.
		listDivider = ThemeManager.getDivider();
		
		ViewBuilder.setWindowFlags(this);
		
		// pull in the extras if they exist
		if (extras != null) {
			categoryId = extras.getString("com.zalralor.application.categoryId");
			autostartDetailSectionId = extras.getString("com.zalralor.autostartDetailSectionId");
		}
		
		// Covers both missing extras and a missing key.
		if (categoryId == null)
			categoryId = "0";
	}
	
	@Override
	public void onDataReady(Object data) {
		// Empty default. Subclasses override whichever data callbacks they need.
		;
	}
	
	@Override
	public void onDataError(Exception e) {
		;
	}
	
	@Override
	public void onDataError(Exception e, String title) {
		;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tiers below 2 are pinned to portrait. This relies on confMan having loaded in onCreate.
		if (confMan.getTier() < 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		Activity parent = getParent();
		if (parent instanceof AbstractTabActivity) {
			// Inside a tab host, the parent builds the menu.
			return parent.onCreateOptionsMenu(menu);
		} else {

			MenuManager.getInstance().addGlobalOptions(menu);
			return true;
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Activity parent = getParent();
		if (parent instanceof AbstractTabActivity) {
			return parent.onOptionsItemSelected(item);
		} else {
			
			MenuManager.getInstance().handleMenuOption(item, this);
			// MenuManager acts on the item, and the return value comes from the framework's
			// default handling.
			return super.onOptionsItemSelected(item);
		}	
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() { 
		System.gc();
		// Returning null means nothing is carried across a configuration change.
		return null; 
	}
	
	public boolean hasCustomBgImage() {
		// True only when a subclass overrides getBackgroundImageUrl with a value that
		// Utils.isEmpty treats as non-empty.
		return !Utils.isEmpty(getBackgroundImageUrl());
	}
	
	protected String getBackgroundImageUrl() {
		return "";
	}

	protected void initBackground() {
		// The view id is fixed here, with no override hook as in AbstractActivity. Call this after
		// setContentView.
		backgroundImageView = (ImageView)findViewById(R.id.background_image);
		ViewBuilder.getBackgroundImage(getBackgroundImageUrl(), backgroundImageView);
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		System.gc();
	}
	
	@Override
	protected void onPause() { 
		super.onPause();
		System.gc();
	}
}
