/*
 * Renders a tab caption. init inflates a layout, gives it the theme window background and shows
 * the tag, capitalised, as the caption. The int status picks the text style, and the view's id is
 * derived from the tag, so the same tag always yields the same id.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

public class SubTabView extends LinearLayout {
	
	public static final String TAG = SubTabView.class.getName();
	
	private Context context;
	private LayoutInflater mInflater;
	
	private LinearLayout tabLayout;
	private TextView caption;

	public SubTabView(Context context) {
	    super(context);
	    this.context = context;	
	}
	
	public SubTabView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;	    
	}	
	
	public void init(CharSequence tag, int status) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Equal tags give equal ids; for example, two views built with the tag "news" share an id,
		// as do different tags whose hash codes match.
		int id = Math.abs(tag.hashCode());
		setId(id);
				
		// This is inflated with this view as the parent only to get matching layout params;
		// attachToRoot is false, so the layout is added explicitly at the end.
		tabLayout = (LinearLayout) mInflater.inflate(R.layout.sub_tab_view, this, false);
		tabLayout.setBackgroundDrawable(ThemeManager.getWindowBackground());
		
		caption = (TextView) tabLayout.findViewById(R.id.caption);
		caption.setText(StringHelper.capitalize(tag.toString()));
		caption.setPadding(7,4,7,4);
		
		// Status 0 gets the bold title colour; every other value, negative included, gets the
		// normal info colour.
		if (status == 0) {			
			caption.setTextColor(ThemeManager.getListTextColorTitle().getDefaultColor());
			caption.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		}  else {
			caption.setTextColor(ThemeManager.getListTextColorInfo().getDefaultColor());
			caption.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		}
		
		addView(tabLayout);
	}
}
