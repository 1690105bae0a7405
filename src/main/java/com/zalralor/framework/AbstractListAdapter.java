/*
 * Base list adapter over a list of DataRow items. getCount, getItem and getItemId answer from that
 * list. Subclasses supply the row views that BaseAdapter leaves abstract.
 */
package com.zalralor.framework;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: Abstract List Adapter provides the basic logic for how to populate a list.
 * </p>
 */
public abstract class AbstractListAdapter extends BaseAdapter implements 
	AdapterView.OnItemClickListener {
	
	protected boolean listHasBackground;
	protected Handler handler;
	protected LayoutInflater mInflater;
	protected Context context;
	
	/**
	 * This class never allocates it; a subclass must create it before use.
	 */
	protected SparseArray<View> views;
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected ConfigurationManager confMan;
	
	/**
	 * Sets up configuration, layout inflater and handler.
	 * @param context
	 */
	public AbstractListAdapter(Context context) {
		confMan = ConfigurationManager.getConfig(context);
		this.context = context;
		this.mInflater = (LayoutInflater)context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		// A Handler created with no arguments binds to the constructing thread's Looper, so the
		// adapter should be built on the UI thread.
		this.handler = new Handler();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	public void setListHasBackground(boolean hasBg) {
		listHasBackground = hasBg;
	}
	
	public void clearItems() {
		// Does not call notifyDataSetChanged; the caller must, or the list view keeps showing
		// stale rows.
		this.items.clear();
	}
	
	public int getCount() {
		// Guards against a subclass setting items to null, which reads as empty.
		return this.items == null ? 0 : items.size();
	}
	
	public Object getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return this.items == null ? null : items.get(position);
	}
	
	public long getItemId(int position) {
		// The id is the position itself, so it changes whenever rows are inserted or removed above
		// it.
		return position;
	}
}
