package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.zalralor.framework.AbstractHome;
import com.zalralor.views.BottomNavigation;

/**
 * Home screen for tiers 0 and 1: the home photos, the search button and the bottom navigation
 * bar, then the push and mailing-list prompts.
 */
public class Home extends AbstractHome {

	public static final String TAG = Home.class.getName();

	private BottomNavigation navigation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		initWindowContainer();
		initBackground();
		initHomePhotos();
		initSearchControls();

		navigation = new BottomNavigation(this);
		((LinearLayout) findViewById(R.id.navigation_container)).addView(navigation);
		navigation.init("Home");

		handler.post(pushNotificationPrompt);
	}
}
