/*
 * Base activity for the app's screens. onCreate sets the window pixel format and shares one
 * application context through AbstractHome.APPLICATION_CONTEXT. Except for a class named Main, it
 * also loads the configuration and window flags. It then reads the device id and the intent extras
 * for the category id, which defaults to "0", and for the autostart section id. Menu creation and
 * item handling go to the parent when it is an AbstractTabActivity, and otherwise go to
 * MenuManager. The data callbacks are empty defaults. initBackground combines the two overridable
 * background hooks and needs the content view to be set first.
 */
package com.zalralor.framework;

import android.app.Activity;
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

public abstract class AbstractActivity extends Activity implements OnDataReadyListener {

	public static final String TAG_ = AbstractActivity.class.getName();

	/**
	 * Stays null for a class named Main, because initConfig is skipped there.
	 * onConfigurationChanged checks for this.
	 */
	protected ConfigurationManager confMan;	

	protected Bundle extras;

	protected String deviceId;

	/**
	 * Zero unless a subclass assigns it. isStyleOn tests style flags against this value.
	 */
	protected int currentStyle;
	protected String categoryId;

	protected Context context;

	protected String autostartDetailSectionId;

	protected ImageView backgroundImageView;

	protected LayerDrawable listDivider;

	/**
	 * Created while the activity is constructed, so it binds to that thread's looper, and posted
	 * runnables run there.
	 */
	protected Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// fall back to this activity's application context if none is set yet
		if (AbstractHome.APPLICATION_CONTEXT == null)
			AbstractHome.APPLICATION_CONTEXT = getApplicationContext();

		// Uses the application context rather than the activity, so anything holding it does not
		// keep the activity alive.
		context = AbstractHome.APPLICATION_CONTEXT;

		// Matches on the simple class name, so any class named Main skips config and window flags,
		// and confMan and listDivider stay null.
		if (!this.getClass().getSimpleName().equals("Main")) {

			initConfig();

			ViewBuilder.setWindowFlags(this);
		}

		extras = getIntent().getExtras();
		deviceId = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		if (extras != null) {
			categoryId = extras.getString("com.zalralor.application.categoryId");
			autostartDetailSectionId = extras.getString("com.zalralor.autostartDetailSectionId");
		}
		
		// Covers both missing extras and a missing key, so subclasses can rely on a non-null
		// category id.
		if (categoryId == null)
			categoryId = "0";
	}
	
	
	
	/**
	 * Initializes some generic application elements. Not really for use from the Main (Splash screen).
	 */
	protected void initConfig() {
		confMan = ConfigurationManager.getConfig(context);
		// The divider is only fetched once a configuration has loaded.
		if (confMan != null)
			listDivider = ThemeManager.getDivider();
	}
	
	protected boolean isStyleOn(int style) {
		return Utils.isStyleOn(this.currentStyle, style);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Inside a tab host, the parent builds the menu, so the tab host's menu is used instead of
		// each child adding its own.
		Activity parent = getParent();
		if (parent instanceof AbstractTabActivity) {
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tiers below 2 are pinned to portrait. This is skipped when no configuration was loaded.
		if (confMan != null && confMan.getTier() < 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
	public void onDataError(Exception e, String tag) {
		;
	}

	public boolean hasCustomBgImage() {
		// True only when a subclass overrides getBackgroundImageUrl with a value Utils.isEmpty
		// rejects as not empty.
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	protected String getBackgroundImageUrl() {
		return "";
	}

	protected int getBackgroundXmlResId() {
		return R.id.background_image;
	}

	protected void initBackground() {
		// Must run after setContentView, or findViewById finds no view to load the image into.
		backgroundImageView = (ImageView)findViewById(getBackgroundXmlResId());
		ViewBuilder.getBackgroundImage(getBackgroundImageUrl(), backgroundImageView);
	}
}
