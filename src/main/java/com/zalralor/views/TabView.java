/*
 * Renders a navigation tab. The constructors fetch selected and inactive backgrounds from
 * ThemeManager. init then inflates the tab layout, colours its bottom stroke from the app
 * configuration, picks backgrounds by status and shows the capitalised tag in white. The view's id
 * is the absolute hash of the tag, so the same tag always gives the same id.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

public class TabView extends LinearLayout {
	
	public static final String TAG = TabView.class.getName();
	
	private ConfigurationManager confMan;
	private Context context;
	private LayoutInflater mInflater;
	
	private RelativeLayout tabLayout;
	private RelativeLayout tabWrapper;
	private RelativeLayout bottomStroke;
	private TextView caption;
	
	private LayerDrawable tabBgGlossySelected;
	private LayerDrawable tabBgGlossyInactive;
	private LayerDrawable tabBgSelected;
	private LayerDrawable tabBgInactive;		

	public TabView(Context context) {
	    super(context);
	    this.context = context;
	    initDrawables();
	}
	
	public TabView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    initDrawables();
	}
	
	/**
	 * Runs in both constructors, so all four drawables exist before init picks two of them.
	 */
	private void initDrawables() {
		tabBgGlossySelected = ThemeManager.getGlossyTabBackground(true);
		tabBgGlossyInactive = ThemeManager.getGlossyTabBackground(false);
		tabBgSelected = ThemeManager.getTabLayoutBackground(true);
		tabBgInactive = ThemeManager.getTabLayoutBackground(false);
	}	
	
	public void init(CharSequence tag, int status) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		confMan = ConfigurationManager.getConfig(context);
		
		int id = Math.abs(tag.hashCode());
		setId(id);
				
		tabLayout = (RelativeLayout) mInflater.inflate(R.layout.tab_view, this, false);
		
		bottomStroke = (RelativeLayout) tabLayout.findViewById(R.id.tab_bottom_stroke);
		tabWrapper = (RelativeLayout) tabLayout.findViewById(R.id.tab_background);
		// The stroke colour is read from ConfigurationManager on each init call, not from the
		// theme.
		bottomStroke.setBackgroundColor(confMan.getNavigationTabColor());
		
		// Status 0 means selected; any other value uses the inactive pair of backgrounds.
		if (status == 0) {			
			tabWrapper.setBackgroundDrawable(tabBgGlossySelected);
			tabLayout.setBackgroundDrawable(tabBgSelected);
		} else {
			tabWrapper.setBackgroundDrawable(tabBgGlossyInactive);
			tabLayout.setBackgroundDrawable(tabBgInactive);
		}
		// Padding is cleared after the backgrounds are set, because setting a background drawable
		// can apply that drawable's own padding.
		tabWrapper.setPadding(0,0,0,0);
		tabLayout.setPadding(0,0,0,0);
		
		caption = (TextView) tabLayout.findViewById(R.id.caption);
		caption.setText(StringHelper.capitalize(tag.toString()));
		caption.setTextColor(Color.WHITE);
		
		addView(tabLayout);
	}
}
