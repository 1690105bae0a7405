package com.zalralor.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * An AbstractListAdapter over Hashtable rows. Its items hide the DataRow list of the parent, so the
 * list methods are taken over here.
 */
public abstract class AbstractListAdapterHashtable extends AbstractListAdapter {

	protected List<Hashtable<String, String>> items = new ArrayList<Hashtable<String, String>>();

	public AbstractListAdapterHashtable(Context context) {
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
