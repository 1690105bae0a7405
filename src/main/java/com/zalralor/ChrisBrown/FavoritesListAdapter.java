/*
 * Adapter for the favorites list. It builds each row once and caches it in a SparseArray keyed by
 * position, and it does not use convertView. Once more than 10 rows are cached, recycle frees the
 * thumbnails of rows scrolled above the screen and empties the cache, so later rows are built
 * again. setItems replaces the rows and drops every cached view.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

public class FavoritesListAdapter extends AbstractListAdapter {
    public static final String TAG = FavoritesListAdapter.class.getName();

    private class ViewHolder {
        TextView body;
        ThreadedImageView thumb;
        ImageView rightArrow;
    }
    
    public FavoritesListAdapter(Context context) {
        super(context);
        // The cache of built rows, keyed by list position.
        views = new SparseArray<View>();
    }

    /**
     * Set by makeView and read by getView right after that call, so it always refers to the row
     * just built.
     */
    private ViewHolder holder;
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The check runs before the lookup. With 11 cached rows, all are dropped and the requested
        // row is built again.
        if (views.size() > 10)
            recycle();

        View view = views.get(position);
        if (view == null) {
            view = makeView(parent); 
            views.put(position, view);
            
            DataRow row = items.get(position);
            
            holder.thumb.setImageUrl(row.getValue("imgurl"));
            String body = row.getValue("body");
            // A favorite with an empty body and type photos or showphotos gets the "photo" string
            // as its label.
            if (Utils.isEmpty(body)) {
                String type = row.getValue("type");
                if (type.equals("photos") || type.equals("showphotos"))
                    body = context.getString(R.string.photo);
            }
            ViewBuilder.titleText(holder.body, body);
            ViewBuilder.listViewRow(view, position, listHasBackground, holder.rightArrow);
        }
        return view;
    }

    private View makeView(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.favorites_item_row, parent, false);
        holder = new ViewHolder();
        
        holder.body = (TextView)view.findViewById(R.id.body);
        
        holder.thumb = (ThreadedImageView)view.findViewById(R.id.thumb);
        // Thumbnails are set up at 72 by 72 and drawn with rounded corners.
        holder.thumb.init(null, null, 72, 72);
        holder.thumb.setRoundedCorner(12f);

        holder.rightArrow = (ImageView)view.findViewById(R.id.right_arrow);
        view.setTag(holder);
        return view;
    }
    
    /**
     * A row whose top edge is above the screen, with a negative y from getLocationOnScreen, has
     * its thumbnail recycled. Rows still on screen keep their images, but every row is removed
     * from the cache.
     */
    private void recycle() {
        int cnt = views.size();
        for (int x = 0; x < cnt; ++x) {
            int k = views.keyAt(x);
            View v = views.get(k);
            int[] coordinates = new int[2];
            v.getLocationOnScreen(coordinates);
            if (coordinates[1] < 0) {
                ViewHolder vh = (ViewHolder) v.getTag();
                vh.thumb.recycle();
                vh.thumb = null;
            }
        }
        views.clear();
        System.gc();
    }

    public void setItems(ArrayList<DataRow> items) {
    	// The cached views are dropped first, because they were built from the old rows at the
    	// same positions.
    	views.clear();
    	this.items.clear();
    	this.items.addAll(items);
        notifyDataSetChanged();
    }
}
