/*
 * Help screen for the recent-activity feature. It has a header bar with sharing settings and boxes
 * explaining login and inviting friends, plus check-in when check-in services are configured.
 * Below them sit profile and invite buttons and a share-app section. Everything is wired in
 * onCreate. The buttons open UserAccount or FriendsInvite, and the share section opens the header
 * bar's sharing-type dialog.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnCheckinClickListener;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.ImageButton;
import com.zalralor.views.ShareAppSection;
import com.zalralor.views.UtilityBar;

public class RecentActivityHelp extends AbstractActivity {

	public static final String TAG = RecentActivityHelp.class.getName();
	
	private UtilityBar headerBar;
	private PreferenceManager prefMan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recent_activity_help);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		// Read later by InviteButtonRunnable to check the social login state.
		prefMan = new PreferenceManager(context);
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.help));
		// These sharing parameters feed the dialog that shareRunnable opens from the header bar.
		headerBar.setSharingParams("", confMan.getAppName(), "app", "Biography");
		headerBar.configure(null, null, null);
		
		HeaderTextView useApp = (HeaderTextView) findViewById(R.id.use_app_header);
		useApp.setText(getString(R.string.use_this_app));
		
		RelativeLayout useThisSection = (RelativeLayout) findViewById(R.id.use_this_app_container);
		ViewBuilder.viewListColorBackground(useThisSection, 1, hasCustomBgImage());
		
		RelativeLayout v = (RelativeLayout) findViewById(R.id.login_container);
		v.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
		ImageView icon = (ImageView) findViewById(R.id.login_icon);
		icon.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.account_icon2x, false));
		TextView txt = (TextView) findViewById(R.id.login_txt);
		ViewBuilder.bodyText(txt, getString(R.string.activity_help_login_text));
		
		v = (RelativeLayout) findViewById(R.id.invite_container);
		v.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
		icon = (ImageView) findViewById(R.id.invite_icon);
		icon.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.invite_icon2x, false));
		// The params are cast to RelativeLayout's type and changed in place. Because this runs in
		// onCreate, the 34 by 34 size takes effect at the first layout pass.
		LayoutParams params = (LayoutParams) icon.getLayoutParams();
		params.width = 34; params.height = 34;
		icon.setPadding(2,0,0,0);
		txt = (TextView) findViewById(R.id.invite_txt);
		ViewBuilder.bodyText(txt, getString(R.string.activity_help_invite_text));
		
		LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.button_container);
		buttonContainer.setPadding(0, 0, 0, 0);
		
		ImageButton btn = (ImageButton) findViewById(R.id.my_profile_button);
		ViewBuilder.button(btn.getButton(), getString(R.string.my_profile), new MyProfileButtonRunnable());
		btn.setIcon(R.drawable.account_beveled2x);
		btn.setIconDimensions(25, 25, 32, 10);
		
		btn = (ImageButton) findViewById(R.id.invite_button);
		ViewBuilder.button(btn.getButton(), getString(R.string.invite_friends), new InviteButtonRunnable());
		btn.setIcon(R.drawable.invite_beveled2x);
		btn.setIconDimensions(35, 35, 42 , 5);
		
		// The check-in box is styled and made clickable only when at least one check-in service is
		// configured; otherwise it keeps its layout defaults.
		if (confMan.getCheckinServices().size() > 0) {
			v = (RelativeLayout) findViewById(R.id.checkin_container);
			v.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
			v.setOnClickListener(new OnCheckinClickListener(this));
			icon = (ImageView) findViewById(R.id.checkin_icon);
			icon.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.checkin_icon2x, false));
			params = (LayoutParams) icon.getLayoutParams();
			params.width = 33; params.height = 38;
			icon.setPadding(12,0,3,0);
			txt = (TextView) findViewById(R.id.checkin_txt);
			ViewBuilder.bodyText(txt, getString(R.string.activity_help_checkin_text));
		}
		
		ShareAppSection shareSection = (ShareAppSection) findViewById(R.id.share_app_section);
		shareSection.setParentHasBackgroundImage(hasCustomBgImage());
		// shareRunnable is handed over so the section's share action shows the header bar's
		// sharing-type dialog.
		shareSection.init(shareRunnable);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
	private Runnable shareRunnable = new Runnable() {
		@Override
		public void run() {
			// createDialog is called again on each tap, and its result is shown straight away.
			headerBar.createDialog(UtilityBar.DIALOG_CHOOSE_SHARING_TYPE).show();
		}
	};
	
	private class MyProfileButtonRunnable implements Runnable {

		@Override
		public void run() {
			// The profile button always opens UserAccount, unlike the invite button, whose target
			// depends on the login state.
			Intent intent = new Intent(context, UserAccount.class);
			startActivity(intent);
		}
		
	}
	
	private class InviteButtonRunnable implements Runnable {

		@Override
		public void run() {
			Intent intent;
			
			// A login to either Twitter or Facebook opens the invite screen with a title and the
			// device id. With neither, UserAccount opens instead.
			if (prefMan.getBooleanPreference("isLoggedInTwitter")
					|| prefMan.getBooleanPreference("isLoggedInFacebook")) {
				intent = new Intent(RecentActivityHelp.this, FriendsInvite.class);
				intent.putExtra("com.zalralor.application.title", getString(R.string.my_account));
				intent.putExtra("com.zalralor.application.deviceId", deviceId);
			} else {
				intent = new Intent(RecentActivityHelp.this, UserAccount.class);
			}
			startActivity(intent);
		}
		
	}
}
