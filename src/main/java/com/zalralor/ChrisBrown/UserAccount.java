/*
 * Shows which services the user is signed in to and offers four buttons. Each button runs a
 * StartRunnable that starts an activity of this package by its simple class name. onResume
 * rebuilds the signed-in summary each time, using the static helpers of SocialAccounts, so changes
 * made elsewhere appear on return.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

/**
 * My account: the services signed in to, and the ways on: sign in or out (SocialAccounts),
 * direct messages (MessageList), invite friends (FriendsInvite) and recent activity.
 */
public class UserAccount extends AbstractActivity {

	public static final String TAG = UserAccount.class.getName();

	private PreferenceManager prefMan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_account);
		prefMan = new PreferenceManager(context);

		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.my_account));
		headerBar.configure(null, null, null);

		// Each string must be the simple name of an activity class here, since StartRunnable
		// builds the class name from it.
		ViewBuilder.button((Button) findViewById(R.id.login_label), getString(R.string.add_accounts), new StartRunnable("SocialAccounts"));
		ViewBuilder.button((Button) findViewById(R.id.direct_messaging_label), getString(R.string.direct_messaging), new StartRunnable("MessageList"));
		ViewBuilder.button((Button) findViewById(R.id.invite_friends_button), getString(R.string.invite_friends), new StartRunnable("FriendsInvite"));
		ViewBuilder.button((Button) findViewById(R.id.recent_activity), getString(R.string.recent_activity), new StartRunnable("RecentActivity"));
	}

	/** The sign-in state is read again on each return, e.g. from SocialAccounts. */
	@Override
	protected void onResume() {
		super.onResume();
		// For example, with services [Twitter, Facebook] and only Facebook signed in, the text
		// lists "Facebook"; with both signed in it lists "Twitter, Facebook"; with none it shows
		// the sign-in prompt.
		ArrayList<String> names = new ArrayList<String>();
		for (String service : SocialAccounts.getServices(confMan)) {
			if (SocialAccounts.isLoggedIn(prefMan, service.toLowerCase())) {
				names.add(service);
			}
		}
		TextView info = (TextView) findViewById(R.id.account_login_info);
		if (names.isEmpty()) {
			ViewBuilder.bodyText(info, getString(R.string.sign_into_account_info));
		} else {
			ViewBuilder.bodyText(info, getString(R.string.users_accounts, TextUtils.join(", ", names)));
		}
	}

	/** Opens a screen by name; inviting friends needs Twitter or Facebook, else the sign-in list opens. */
	private class StartRunnable implements Runnable {
		private String activity;

		public StartRunnable(String activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			String name = activity;
			// Only the Twitter and Facebook flags count, so a Foursquare sign-in alone still leads
			// to SocialAccounts.
			if (name.equals("FriendsInvite") && !prefMan.getBooleanPreference(PreferenceManager.IS_LOGGEDIN_TWITTER)
					&& !prefMan.getBooleanPreference(PreferenceManager.IS_LOGGEDIN_FACEBOOK)) {
				name = "SocialAccounts";
			}
			Intent intent = new Intent();
			// The class is getPackageName() + "." + name; if no such activity exists,
			// startActivity throws ActivityNotFoundException.
			intent.setClassName(UserAccount.this, StringHelper.buildString(getPackageName(), ".", name));
			// Every target gets the same title and deviceId extras.
			intent.putExtra("com.zalralor.application.title", getString(R.string.my_account));
			intent.putExtra("com.zalralor.application.deviceId", deviceId);
			startActivity(intent);
		}
	}
}
