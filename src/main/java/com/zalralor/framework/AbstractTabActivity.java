/*
 * Base for tabbed screens. onCreate fixes the shared application context, loads the configuration
 * and reads the category and autostart section from the intent. initTabHost, initSubTabHost and
 * initBackground look views up in the content, so the layout must be set first. Data callbacks are
 * empty defaults, and the current tab index is handed over across a configuration change.
 */
package com.zalralor.framework;

import android.app.TabActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zalralor.ChrisBrown.OnSubTabChangedListener;
import com.zalralor.ChrisBrown.OnTabChangedListener;
import com.zalralor.ChrisBrown.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.MenuManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * Base tab host. Its tab children hand the options menu and the background check up to it, and
 * the selected tab index survives a configuration change.
 */
public abstract class AbstractTabActivity extends TabActivity implements OnDataReadyListener {

	protected ConfigurationManager confMan;
	protected Context context;
	protected Bundle extras;
	protected String categoryId;
	protected String autostartDetailSectionId;
	protected Handler handler = new Handler();
	protected TabHost mTabHost;
	protected Integer lastSelectedIdx;
	protected ImageView backgroundImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// Set here only if no earlier screen has set it, so every screen and ConfigurationManager
		// share one context.
		if (AbstractHome.APPLICATION_CONTEXT == null)
			AbstractHome.APPLICATION_CONTEXT = getApplicationContext();
		context = AbstractHome.APPLICATION_CONTEXT;
		// May be null when neither the server nor the kept copy yields a configuration;
		// onConfigurationChanged checks for this.
		confMan = ConfigurationManager.getConfig(context);

		ViewBuilder.setWindowFlags(this);

		// Without extras both ids stay null until the default below.
		extras = getIntent().getExtras();
		if (extras != null) {
			categoryId = extras.getString("com.zalralor.application.categoryId");
			autostartDetailSectionId = extras.getString("com.zalralor.autostartDetailSectionId");
		}

		// An intent carrying only the autostart id still gets categoryId "0".
		if (categoryId == null)
			categoryId = "0";
	}

	/**
	 * The layout's tab host, the one TabActivity sets up from its content. Robolectric's TabActivity
	 * hands out a bare TabHost of its own instead, on which clearAllTabs fails.
	 */
	@Override
	public TabHost getTabHost() {
		return (TabHost) findViewById(android.R.id.tabhost);
	}

	/** Tabs built from TabView indicators. */
	protected void initTabHost() {
		mTabHost = getTabHost();
		// A tab host keeps one change listener, so whichever of the two init methods runs last
		// wins.
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost));
	}

	/** Tabs built from SubTabView indicators. */
	protected void initSubTabHost() {
		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnSubTabChangedListener(mTabHost));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Global options are added after anything the superclass put in; returning true shows the
		// menu.
		MenuManager.getInstance().addGlobalOptions(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuManager.getInstance().handleMenuOption(item, this);
		// MenuManager acts first, but the superclass result is returned, so it does not tell
		// whether MenuManager handled the item.
		return super.onOptionsItemSelected(item);
	}

	/** Subclasses read this back through getLastNonConfigurationInstance() as an Integer. */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Null when no init method has set mTabHost.
		return mTabHost == null ? null : Integer.valueOf(mTabHost.getCurrentTab());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only tiers below 2 are forced to portrait, and only once a configuration change arrives.
		if (confMan != null && confMan.getTier() < 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public boolean hasCustomBgImage() {
		// Depends only on getBackgroundImageUrl, so a subclass changes both by overriding that one
		// method.
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	protected String getBackgroundImageUrl() {
		return "";
	}

	protected int getBackgroundXmlResId() {
		return R.id.background_image;
	}

	protected void initBackground() {
		// With no view of that id, backgroundImageView is null.
		backgroundImageView = (ImageView) findViewById(getBackgroundXmlResId());
		ViewBuilder.getBackgroundImage(getBackgroundImageUrl(), backgroundImageView);
	}

	/**
	 * Empty defaults, so subclasses that load feeds override only the callbacks they use.
	 */
	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataError(Exception e, String tag) {
	}
}
