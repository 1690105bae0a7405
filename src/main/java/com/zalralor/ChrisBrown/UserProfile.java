/*
 * Loads a profile feed from the URL that getProfileUrl returns, then fills in the nickname and
 * avatar and wires a message button. Subclasses change only getProfileUrl, which onCreate calls
 * after userId is set. Both feed callbacks post a Runnable to handler, and the view work happens
 * there.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.UserProfileDataModel;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

/**
 * Another user's profile (app.userId = the user's device id, or app.guid from a moro:// link) from the UserProfile feed: avatar,
 * nickname, and a button to send the user a direct message.
 */
public class UserProfile extends AbstractActivity {

	public static final String TAG = UserProfile.class.getName();

	/**
	 * Protected so that subclasses building their own URL can read it.
	 */
	protected String userId;
	private UserProfileDataModel profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_preview);
		// The userId extra takes priority and guid is the fallback; the field is null when neither
		// is present.
		userId = extras.getString("com.zalralor.application.userId", extras.getString("com.zalralor.application.guid"));

		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.profile));
		headerBar.configure(null, null, null);

		findViewById(R.id.progress_component_large).setVisibility(View.VISIBLE);
		// getProfileUrl is called only after userId is set, so overrides may rely on it.
		Cache.getInstance().getFeed(getProfileUrl(), context, true, "UserProfile", this);
	}

	protected String getProfileUrl() {
		return confMan.getProfileUrl(userId);
	}

	@Override
	public void onDataReady(Object data) {
		profile = (UserProfileDataModel) data;
		handler.post(profileReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	private Runnable profileReady = new Runnable() {
		public void run() {
			findViewById(R.id.progress_component_large).setVisibility(View.GONE);
			final DataRow user = profile.getProfile();
			ViewBuilder.titleTextLarge((TextView) findViewById(R.id.nickname), user.getValue("nickname"));
			ThreadedImageView avatar = (ThreadedImageView) findViewById(R.id.avatar);
			avatar.init(null, null, 80, 80);
			avatar.setImageUrl(user.getValue("profile_image"));
			ViewBuilder.button((Button) findViewById(R.id.message_button), getString(R.string.send_message), new Runnable() {
				public void run() {
					Intent intent = new Intent(UserProfile.this, DirectMessaging.class);
					intent.putExtra("com.zalralor.application.deviceId", deviceId);
					// The recipient comes from the loaded profile's device_id, not from the extra
					// the screen was opened with.
					intent.putExtra("com.zalralor.application.userId", user.getValue("device_id"));
					intent.putExtra("com.zalralor.application.parentId", "0");
					startActivity(intent);
				}
			});
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			findViewById(R.id.progress_component_large).setVisibility(View.GONE);
			// A failed load only shows a toast; the screen stays without a profile.
			MoroToast.makeText(context, R.string.error_try_again, Toast.LENGTH_LONG);
		}
	};
}
