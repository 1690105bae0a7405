/*
 * Restyles every sub tab when the selection changes: the selected tab's caption gets the
 * highlighted gallery background, title colour and bold type, and the rest get the window
 * background, info colour and normal type.
 */
package com.zalralor.ChrisBrown;

import android.graphics.Typeface;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.SubTabView;

public class OnSubTabChangedListener implements TabHost.OnTabChangeListener {
	public static final String TAG = OnSubTabChangedListener.class.getName(); 
	private TabHost mTabHost;
	
	public OnSubTabChangedListener(TabHost mTabHost) {
		this.mTabHost = mTabHost;
	}

	@Override
	public void onTabChanged(String tabId) {
		int childCount = this.mTabHost.getTabWidget().getChildCount();
		this.mTabHost.getTabWidget().setBackgroundDrawable(ThemeManager.getWindowBackground());
		for (int i = 0; i < childCount; i++) {
			SubTabView stv = (SubTabView)this.mTabHost.getTabWidget().getChildTabViewAt(i);
			TextView caption = (TextView) stv.findViewById(R.id.caption);
			caption.setPadding(7, 4, 7,4);
			// Tabs are matched by comparing each view id with the absolute hash code of the tab
			// id, so a tab only shows as selected if its view was given an id by that same
			// formula.
			int id = Math.abs(tabId.hashCode());
			if(stv.getId() == id){
				caption.setBackgroundDrawable(ThemeManager.getGalleryTabBackground(true));
				caption.setTextColor(ThemeManager.getListTextColorTitle().getDefaultColor());
				caption.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			}
			else {
				caption.setBackgroundDrawable(ThemeManager.getWindowBackground());
				caption.setTextColor(ThemeManager.getListTextColorInfo().getDefaultColor());
				caption.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			}
			stv.setBackgroundDrawable(ThemeManager.getWindowBackground());
		}
	}
}
