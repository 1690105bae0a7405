/*
 * Base list screen that does the setup every list section needs. In onCreate it sets the shared
 * application context, the configuration, the device id, the category and autostart ids from the
 * intent, the list divider and the window flags. When the screen runs inside an
 * AbstractTabActivity, the options menu is handed to that parent; otherwise MenuManager supplies
 * the global options. Subclasses choose a background by overriding getBackgroundImageUrl and
 * getBackgroundXmlResId, then call initBackground after setting their layout. The data, scroll and
 * click callbacks are empty here, for subclasses to override.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.app.ListActivity;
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.MenuManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * <p>
 * Description: Base Activity class that sets global windows flags and manages
 * shared activity resources.
 * 
 * </p>
 */
public abstract class AbstractListActivity extends ListActivity implements 
	OnDataReadyListener, AbsListView.OnScrollListener, 
	AdapterView.OnItemClickListener {
	
	protected ConfigurationManager confMan;
	
	/**
	 * Page size for paged loading: 30 rows.
	 */
	public static final int NUM_ROWS_PER_PAGE = 30; // How many items to load
													// per page
	
	protected String autostartDetailSectionId;
	protected String categoryId;
	protected Bundle extras;
	protected String deviceId;
	protected int currentOrientation;
	protected Handler handler = new Handler();
	
	protected ImageView backgroundImageView;
	protected LayerDrawable listDivider;
	protected String title;
	protected Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// The first activity created stores the application context; later ones reuse it.
		if (AbstractHome.APPLICATION_CONTEXT == null) {
			AbstractHome.APPLICATION_CONTEXT = getApplicationContext();
		}
		this.context = AbstractHome.APPLICATION_CONTEXT;
		this.confMan = ConfigurationManager.getConfig(this.context);
		
		// getDeviceId needs the phone-state permission and can return null on devices without
		// telephony.
		this.deviceId = ((TelephonyManager) getSystemService(
            Context.TELEPHONY_SERVICE)).getDeviceId();
		
		extras = getIntent().getExtras();
		
		// get list designs
		listDivider = ThemeManager.getDivider();
		
		ViewBuilder.setWindowFlags(this);
		
		if(extras != null) {
			categoryId = extras.getString("com.zalralor.application.categoryId");
			autostartDetailSectionId = extras.getString(
				"com.zalralor.autostartDetailSectionId");
		}
		
		// "0" is the fallback, whether the extras are missing or only this key is.
		if (categoryId == null) {
			categoryId = "0";
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// lower tiers stay in portrait
		if (confMan.getTier() < 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Activity parent = getParent();
		// Inside a tab host, the parent builds the menu, so every tab shows the same options.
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
			// MenuManager handles the item first; then the framework's default handling still
			// runs, and its result is returned.
			MenuManager.getInstance().handleMenuOption(item, this);
			return super.onOptionsItemSelected(item);
		}
	}
	
	public Object onRetainNonConfigurationInstance() {
		System.gc(); // clean up any orphaned images
		// Returning null carries nothing over a configuration change.
		return null;
	}
	
	public boolean hasCustomBgImage() {
		// True only when a subclass returns a non-empty URL; the base URL "" gives false.
		return !Utils.isEmpty(getBackgroundImageUrl());
	}
	
	protected String getBackgroundImageUrl() {
		return "";
	}
	
	protected int getBackgroundXmlResId() {
		return R.id.background_image;
	}
	
	protected void initBackground() {
		// Must run after setContentView, since the image view is found by id.
		this.backgroundImageView = 
			(ImageView) this.findViewById(getBackgroundXmlResId());
		ViewBuilder.getBackgroundImage(getBackgroundImageUrl(), 
			backgroundImageView);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	protected void onPause() {
		super.onPause();
		System.gc();
	}
	
	/**
	 * No-op listener defaults; subclasses override only what they use.
	 */
	public void onDataReady(Object data) {
	}

	public void onDataError(Exception e) {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onDataError(Exception e, String url) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
        int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
