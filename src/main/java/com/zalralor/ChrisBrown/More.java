package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

/**
 * This class provides the "more" section of the app. It shows
 * the sections configured for the more section in a grid.
 */
public class More extends AbstractActivity implements AdapterView.OnItemClickListener {
	/**
	 * Grid of the sections configured for the "more" screen. A tap opens the activity named by the
	 * section key.
	 */
	public final static String TAG = More.class.getName();
	
	private UtilityBar headerBar;
	
	private GridView grid;
	private MediaPlayerLayout mediaPlayer;

	/** Pairs of image icons and captions to show inside the grid. */
	private ArrayList<Drawable> icons = new ArrayList<Drawable>();
	private ArrayList<String> captions  = new ArrayList<String>();
	private ArrayList<String> controllers  = new ArrayList<String>();

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.more));
		headerBar.configure(null, null, null);
		
		ViewBuilder.windowBackground(findViewById(R.id.container));
		super.initBackground();
		ArrayList<String> keys = confMan.getMoreSectionNames();
		for (String key: keys) {
			// A failure for one key is logged and the loop moves on to the next key.
			try {
				// The key maps to a controller name that picks the icon. Controllers without an
				// entry get the default app icon.
				String controller = confMan.getAndroidToIPhoneSectionMap().get(key);
				if (ConfigurationManager.activity_icons.containsKey(controller)) {
					icons.add(getResources().getDrawable(ConfigurationManager.activity_icons.get(controller)));
				} else {
					icons.add(getResources().getDrawable(R.drawable.icon));
				}
				// Added after its icon, so that a key that fails adds to none of the three lists.
				controllers.add(key);
				captions.add(confMan.getMoreSections().get(key));
			} catch (Exception e) {
				Logger.logd(TAG, e.getMessage());
			}
		}

		grid = (GridView) findViewById(R.id.grid);
		// The adapter receives only icons and captions. controllers stays here for click handling.
		MoreListAdapter listAdapter = new MoreListAdapter(context, icons, captions);
		listAdapter.setListHasBackground(hasCustomBgImage());
		grid.setAdapter(listAdapter);
		grid.setOnItemClickListener(this);
		grid.setSelector(ThemeManager.getTransparentDrawable());
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
	}
	
	/** Background image url for this screen. */
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}

	/** Id of the background view. */
	@Override
	protected int getBackgroundXmlResId() {
		return R.id.background;
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Guarded because findViewById returns null when the layout has no media player.
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	/**
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {

			// Get the class for the selected item
			Class<?> clazz = null;
			// Keys containing "Categories_" all open Categories. Any other key names a class in
			// this package with spaces removed, e.g. "Photo Gallery" becomes
			// "<package>.PhotoGallery".
			if (controllers.get(position).contains(StringHelper.buildString("Categories", "_"))) {
				// If it is a type of category
				clazz = Categories.class;
			} else {
				clazz = Class.forName(StringHelper.buildString(getPackageName(), ".", StringHelper.removeSpaces(controllers.get(position))));
			}

			if (clazz != null) {
				Intent intent = new Intent(context, clazz);
				// Pass the correct index for the more activity
				int index = confMan.getNavSections().size() + position - 1;
				
				intent.putExtra("com.zalralor.application.activityIndex", index);
				
				if (controllers.get(position).contains(StringHelper.buildString("Categories", "_"))) {
					intent.putExtra("com.zalralor.application.tabType", controllers.get(position));
					// "0" opens the category tree at its root.
					intent.putExtra("com.zalralor.application.parentId", "0");
				}
				startActivity(intent);
			}
		} catch (ClassNotFoundException e) {
			// An unknown controller name is logged and nothing is started.
			Logger.loge(TAG, e.getMessage());
		}
	}
}
