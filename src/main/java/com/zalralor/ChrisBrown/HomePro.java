/*
 * Builds the tier-two home screen. The shared AbstractHome setup runs first. Then the header and
 * grid background images load, and a grid of the configured tabs is wired to one adapter that both
 * draws the buttons and handles their taps. A tapped tab's controller key is mapped to an Android
 * section name, which picks the activity to start, and the tab's grid position goes along as the
 * activity index. The push-notification prompt is posted to the handler last, so it runs after
 * onCreate has returned.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.cache.ImageCache;
import com.zalralor.framework.AbstractHome;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * Home screen for tier 2: the header image and a launcher grid of the configured tabs over the
 * grid background, with the same home photos, search and prompts as Home.
 */
public class HomePro extends AbstractHome {

	public static final String TAG = HomePro.class.getName();

	private GridView launcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_pro);

		initWindowContainer();
		initBackground();
		initHomePhotos();
		initSearchControls();

		// The header image is set only when launcher data exists, while the grid background below
		// is requested either way.
		if (confMan.getLauncherData() != null) {
			ViewBuilder.getBackgroundImage(confMan.getLauncherData().getValue("header_image_small"),
				(ImageView) findViewById(R.id.header_image));
		}
		ViewBuilder.getBackgroundImage(confMan.getGridBackgroundUrl(), (ImageView) findViewById(R.id.launcher_bg));

		// A single adapter instance is both the grid's data source and its click listener, so a
		// tap indexes the same list the buttons were drawn from.
		LauncherAdapter launcherAdapter = new LauncherAdapter(this);
		launcher = (GridView) findViewById(R.id.launcher);
		launcher.setAdapter(launcherAdapter);
		launcher.setOnItemClickListener(launcherAdapter);

		handler.post(pushNotificationPrompt);
	}

	/**
	 * One button per configured tab. A tap opens the tab's section like the navigation bar does,
	 * with the tab's index.
	 */
	private class LauncherAdapter extends AbstractListAdapter {

		public LauncherAdapter(Context context) {
			super(context);
			// The tabs are added once at construction, so the grid shows the tab data as it stood
			// when the screen was created.
			items.addAll(confMan.getTabData());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new button is inflated for every position and convertView is ignored, so no reused
			// view keeps a previous tab's icon or caption.
			View button = mInflater.inflate(R.layout.launcher_button, parent, false);
			DataRow tab = items.get(position);
			((ImageView) button.findViewById(R.id.icon)).setImageBitmap(
				ImageCache.getInstance().getImage(tab.getValue("button_image_url"), context));
			((TextView) button.findViewById(R.id.caption)).setText(tab.getValue("kTabDisplayName"));
			return button;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tab's controller key goes through the section map; for example, a section of
			// "Categories_1" opens Categories with tabType "Categories_1" and parentId "0".
			String section = confMan.getIPhoneToAndroidSectionMap().get(items.get(position).getValue("kTabController"));
			// this is the home screen already
			if ("Home".equals(section))
				return;
			try {
				Intent intent;
				if (section.contains("Categories_")) {
					intent = new Intent(context, Categories.class);
					intent.putExtra("com.zalralor.application.tabType", section);
					intent.putExtra("com.zalralor.application.parentId", "0");
				} else {
					// Any other section is read as a class name in this package; for example,
					// "Music" becomes getPackageName() + ".Music", and a name with no class is
					// logged without opening anything.
					intent = new Intent(context, Class.forName(StringHelper.buildString(getPackageName(), ".", section)));
				}
				// The grid position is passed as the tab's index, the way the navigation bar
				// identifies a tab.
				intent.putExtra("com.zalralor.application.activityIndex", position);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				Logger.loge(TAG, e.getMessage());
			}
		}
	}
}
