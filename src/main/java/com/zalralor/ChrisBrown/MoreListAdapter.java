/*
 * Feeds the More screen's grid with one button per section. The icon list becomes the adapter's
 * items, and the caption list is kept alongside and matched by index, so both lists must have the
 * same length and order.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.framework.AbstractListAdapterObjects;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.MoreButton;

import java.util.ArrayList;

public class MoreListAdapter extends AbstractListAdapterObjects {

	 public static final String TAG = MoreListAdapter.class.getName();
	 
	 /** Captions for the buttons. */
	 private ArrayList<String> captions;
	
	 /**
	  * Class constructor.
	  * @param _context
	  */
	public MoreListAdapter(Context _context, 
							ArrayList<Drawable> icons, 
							ArrayList<String> _captions) {
		super(_context);
		
		items.clear();
		items.addAll(icons);
		captions = _captions;
	}
	
	/**
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new MoreButton is built on every call and convertView is ignored, so a reused view
		// never keeps an old icon or caption.
		MoreButton mb = new MoreButton(context);
		mb.init((Drawable) items.get(position), captions.get(position));
		mb.setBackgroundDrawable(ThemeManager.getNavigationColorStates(175));
		return mb;
	}
}
