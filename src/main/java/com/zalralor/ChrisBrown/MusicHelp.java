/*
 * Builds a static help screen for the music section: a header bar titled with the help string, a
 * themed "use this app" section, a purchase-tracks box with its icon and text, and a share
 * section. The header bar is configured before the share section is set up, because shareRunnable,
 * which is handed to that section, opens the bar's sharing-type dialog when the user chooses to
 * share.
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

public class MusicHelp extends AbstractActivity {
	public static final String TAG = MusicHelp.class.getName();
	
	private UtilityBar         headerBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_help);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.help));
		// These sharing parameters feed the dialog that shareRunnable later creates from this bar.
		headerBar.setSharingParams("", confMan.getAppName(), "like", "Biography");
		headerBar.configure(null, null, null);		
		
		HeaderTextView useApp = (HeaderTextView) findViewById(R.id.use_app_header);
		useApp.setText(getString(R.string.use_this_app));
		
		RelativeLayout useThisSection = (RelativeLayout) findViewById(R.id.use_this_app_container);
		// The section's theming depends on whether a custom background image is in use, the same
		// flag Music passes to its list adapter.
		if (hasCustomBgImage()) {
			useThisSection.setBackgroundDrawable(ThemeManager.getListColorStates(1, 170, false));
		} else {
			useThisSection.setBackgroundDrawable(ThemeManager.getListColorStates(1, false));
		}

		TextView purchaseTracksDesc = (TextView) findViewById(R.id.purchase_track_desc);
		ViewBuilder.bodyText(purchaseTracksDesc, getString(R.string.purchase_app_desc));
		
		RelativeLayout purchaseTracks = (RelativeLayout) findViewById(R.id.purchase_track_container);
		purchaseTracks.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());

		ImageView purchaseTrackIcon = (ImageView) findViewById(R.id.purchase_track_icon);
		purchaseTrackIcon.setImageResource(R.drawable.green_circle_checkmark2x);

		TextView purchaseTracksTxt = (TextView) findViewById(R.id.purchase_track_txt);
		ViewBuilder.bodyText(purchaseTracksTxt, getString(R.string.purchase_app_txt));
		
		
		ShareAppSection section = (ShareAppSection) findViewById(R.id.share_app_section);
		section.setParentHasBackgroundImage(hasCustomBgImage());
		// Passes shareRunnable, which relies on headerBar having been configured above.
		section.init(shareRunnable);
	}
	
	private Runnable shareRunnable = new Runnable() {		
		@Override
		public void run() {
			// Creates a new sharing-type dialog from the header bar on every run and shows it at
			// once.
			headerBar.createDialog(UtilityBar.DIALOG_CHOOSE_SHARING_TYPE).show();		
		}
	};
	
	@Override
	protected String getBackgroundImageUrl() {
		// Uses the general "more" background URL rather than the music one.
		return confMan.getMoreBackgroundUrl();
	}
}
