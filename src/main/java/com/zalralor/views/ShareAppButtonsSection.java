/*
 * Builds the share prompt on demand. init inflates share_app_buttons_section, sets the header and
 * body text and styles the container with the background flag. It also wires a Facebook and a
 * Twitter button to the given runnables and adds the result as a child. Each button is hidden
 * unless the configured share services contain its exact name.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ViewBuilder;

/**
 * Section asking the user to share on Facebook or Twitter to unlock more. The constructors build
 * nothing; the content appears only once init runs. A button shows only when its service is one
 * of the configured share services.
 */
public class ShareAppButtonsSection extends RelativeLayout {
	
	public static final String TAG = ShareAppButtonsSection.class.getName();
	
	private Context context;
	/**
	 * Decides how ViewBuilder styles the container. It stays false unless set.
	 */
	private boolean parentHasBg;
	
	public ShareAppButtonsSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public ShareAppButtonsSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ShareAppButtonsSection(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Read only inside init, so call this before init.
	 */
	public void setParentHasBackgroundImage(boolean hasBg) {
		parentHasBg = hasBg;
	}
	
	public void init(Runnable facebookShareRunnable, Runnable twitterShareRunnable) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no parent the root's own layout_ attributes are dropped, and addView later gives it
		// default RelativeLayout params.
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.share_app_buttons_section, null, false);
		
		HeaderTextView header = (HeaderTextView) rl.findViewById(R.id.share_app_header);
		header.setText(context.getString(R.string.share_app_unlock_more));
		
		ViewBuilder.viewListColorBackground(rl.findViewById(R.id.share_this_app_container), 1, parentHasBg);
		ViewBuilder.bodyText((TextView) rl.findViewById(R.id.share_app_txt), context.getString(R.string.share_app_unlock_more_desc));
		
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		ImageButton facebookBtn = (ImageButton) rl.findViewById(R.id.share_facebook_button);
		ViewBuilder.button(facebookBtn.getButton(), context.getString(R.string.share_with_facebook), facebookShareRunnable);
		facebookBtn.setIcon(R.drawable.facebookicon);
		// The match is on the exact strings Facebook and Twitter, and a list holding neither
		// leaves only the header and text. The runnable is wired even when its button is hidden.
		facebookBtn.setVisibility(confMan.getShareServices().contains("Facebook") ? View.VISIBLE : View.GONE);
		
		ImageButton twitterBtn = (ImageButton) rl.findViewById(R.id.share_twitter_button);
		ViewBuilder.button(twitterBtn.getButton(), context.getString(R.string.share_with_twitter), twitterShareRunnable);
		twitterBtn.setIcon(R.drawable.twittericon);
		twitterBtn.setVisibility(confMan.getShareServices().contains("Twitter") ? View.VISIBLE : View.GONE);
		
		// Each call inflates and adds another copy, so calling init twice shows the section twice.
		addView(rl);
	}
}
