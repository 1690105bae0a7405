/*
 * Fills a help screen with a header titled with the help string, two explanation boxes with themed
 * icons and text, and a share section. The "use this app" section gets a list background whose
 * variant depends on whether a custom background image is loaded. ShareAppSection is handed
 * shareRunnable, which opens the header bar's sharing-type dialog. That dialog relies on
 * setSharingParams and configure having run on headerBar earlier in onCreate.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.ShareAppSection;
import com.zalralor.views.UtilityBar;

public class TopUsersHelp extends AbstractActivity {
	
	public static final String TAG = TopUsersHelp.class.getName();
	
	private UtilityBar headerBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.top_users_help);
		
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.help));
		headerBar.setSharingParams("", confMan.getAppName(), "app", "Biography");
		headerBar.configure(null, null, null);
		
		HeaderTextView useApp = (HeaderTextView) findViewById(R.id.use_app_header);
		useApp.setText(getString(R.string.use_this_app));
		
		RelativeLayout useThisSection = (RelativeLayout) findViewById(R.id.use_this_app_container);
		// The three-argument overload with 170 is chosen only when a custom background image is
		// present; otherwise the two-argument one is used.
		if (hasCustomBgImage())
			useThisSection.setBackgroundDrawable(ThemeManager.getListColorStates(1, 170, false));
		else
			useThisSection.setBackgroundDrawable(ThemeManager.getListColorStates(1, false));
		
		RelativeLayout earnPoints = (RelativeLayout) findViewById(R.id.earn_points_container);
		earnPoints.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
		
		ImageView earnPointsImg = (ImageView) findViewById(R.id.earn_points_icon);
		earnPointsImg.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.points_icon2x, false));
		
		TextView earnPointsTxt = (TextView) findViewById(R.id.earn_points_txt);
		ViewBuilder.bodyText(earnPointsTxt, getString(R.string.earn_points_desc));
		
		RelativeLayout earnBadges = (RelativeLayout) findViewById(R.id.earn_badges_container);
		earnBadges.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
		
		ImageView earnBadgesImg = (ImageView) findViewById(R.id.earn_badges_icon);
		earnBadgesImg.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.achievement_icon2x, false));
		
		TextView earnBadgesTxt = (TextView) findViewById(R.id.earn_badges_txt);
		ViewBuilder.bodyText(earnBadgesTxt, getString(R.string.earn_badges_desc));
		
		ShareAppSection section = (ShareAppSection) findViewById(R.id.share_app_section);
		// The background flag is given before init so the section can style itself for it.
		section.setParentHasBackgroundImage(hasCustomBgImage());
		section.init(shareRunnable);
	}
	
	/**
	 * Created with the instance but only run from the share section after onCreate, so headerBar
	 * is already set by then.
	 */
	private Runnable shareRunnable = new Runnable() {
		public void run() {
			headerBar.createDialog(UtilityBar.DIALOG_CHOOSE_SHARING_TYPE).show();
		}
	};
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
}
