package com.zalralor.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * An AbstractListAdapter over any objects (icons, for example). Its items hide the DataRow list
 * of the parent, so the list methods are taken over here.
 */
public abstract class AbstractListAdapterObjects extends AbstractListAdapter {

	protected List<Object> items = new ArrayList<Object>();

	public AbstractListAdapterObjects(Context context) {
		super(context);
	}

	@Override
	public void clearItems() {
		this.items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
}
