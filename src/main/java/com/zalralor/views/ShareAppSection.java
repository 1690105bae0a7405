/*
 * Builds a share-this-app block. init inflates one layout, fills in its header and description
 * text, and wires a button to the caller's Runnable, then adds the result as a child of this
 * layout. setParentHasBackgroundImage must be called before init, because init reads the flag only
 * once, when it styles the container background.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.ViewBuilder;

public class ShareAppSection extends RelativeLayout {
	
	public static final String TAG = ShareAppSection.class.getName();
	
	private Context context;	
	/**
	 * Read only in init, so it stays false unless it is set before that call.
	 */
	private boolean parentHasBg;

	
	public ShareAppSection(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.context = context;
	}
	
	public ShareAppSection(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	}

	public ShareAppSection(Context context) {
	    super(context);
	    this.context = context;	    
	}
	
	public void setParentHasBackgroundImage(boolean hasBg) {
		parentHasBg = hasBg;
	}
	
	/**
	 * Each call inflates and adds a fresh copy, so calling it twice gives two sections.
	 */
	public void init(Runnable shareRunnable) {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.share_app_section, null, false);		
		
		// Share my app
		HeaderTextView shareApp = (HeaderTextView) rl.findViewById(R.id.share_app_header);
		shareApp.setText(context.getString(R.string.share_app));
		
		RelativeLayout shareAppSection = (RelativeLayout) rl.findViewById(R.id.share_this_app_container);
		ViewBuilder.viewListColorBackground(shareAppSection, 1, parentHasBg);
		
		TextView shareAppTxt = (TextView) rl.findViewById(R.id.share_app_txt);
		ViewBuilder.bodyText(shareAppTxt, context.getString(R.string.share_app_desc));
		
		ImageButton shareBtn = (ImageButton) rl.findViewById(R.id.share_app_button);
		// The button's click behaviour comes entirely from shareRunnable, which is passed through
		// to ViewBuilder.button.
		ViewBuilder.button(shareBtn.getButton(), context.getString(R.string.share_app_button_text), shareRunnable);
		shareBtn.setIcon(R.drawable.share_beveled2x);
		shareBtn.setIconDimensions(35, 35, 45, 7);
			
		addView(rl);
	}
}
