package com.zalralor.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An AbstractListAdapter over HashMap rows. Its items hide the DataRow list of the parent, so the
 * list methods are taken over here.
 */
public abstract class AbstractListAdapterHashMap extends AbstractListAdapter {

	protected List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	public AbstractListAdapterHashMap(Context context) {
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
