/*
 * Redraws the main tab bar on each tab change, giving the selected tab the selected layout and
 * glossy backgrounds and every other tab the inactive ones.
 */
package com.zalralor.ChrisBrown;

import android.graphics.drawable.LayerDrawable;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TabView;

public class OnTabChangedListener implements TabHost.OnTabChangeListener {
	public static final String TAG = OnTabChangedListener.class.getName(); 
	private TabHost mTabHost;
	private LayerDrawable tabBgSelected;
	private LayerDrawable tabBgInactive;
	private LayerDrawable tabBgGlossySelected;
	private LayerDrawable tabBgGlossyInactive;  
	
	public OnTabChangedListener(TabHost mTabHost) {
		this.mTabHost = mTabHost;
		// The four drawables are fetched once, so each change reuses the same instances and all
		// unselected tabs share one inactive pair.
		initDrawables();
	}

	private void initDrawables(){
		this.tabBgSelected = ThemeManager.getTabLayoutBackground(true);
		this.tabBgInactive = ThemeManager.getTabLayoutBackground(false);
		this.tabBgGlossySelected = ThemeManager.getGlossyTabBackground(true);
		this.tabBgGlossyInactive = ThemeManager.getGlossyTabBackground(false);
	}
	
	@Override
	public void onTabChanged(String tabId) {
	    if (this.mTabHost != null) {
			int childCount = this.mTabHost.getTabWidget().getChildCount();
			
			for (int i = 0; i < childCount; i++) {
				TabView tv = (TabView)this.mTabHost.getTabWidget().getChildTabViewAt(i);
				RelativeLayout relLayout = (RelativeLayout) tv.findViewById(R.id.tab_background);
				// A tab counts as selected when its view id equals the absolute hash code of the
				// tab id.
				int id = Math.abs(tabId.hashCode());
				if(tv.getId() == id){
					// Child 0 of the tab view gets the layout background, while the inner
					// tab_background layout gets the glossy layer.
					tv.getChildAt(0).setBackgroundDrawable(this.tabBgSelected);
					relLayout.setBackgroundDrawable(this.tabBgGlossySelected);
				} else {
					tv.getChildAt(0).setBackgroundDrawable(this.tabBgInactive);
					relLayout.setBackgroundDrawable(this.tabBgGlossyInactive);
				}
			}
		}
	}
}
