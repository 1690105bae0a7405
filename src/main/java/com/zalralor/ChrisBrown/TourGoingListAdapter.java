/*
 * Adapts the list of going users into rows that show an avatar and a nickname, with a tap on a row
 * going to that user's profile listener. getView builds each row once per position and caches it
 * in a SparseArray instead of reusing convertView; when more than ten rows are cached, recycle
 * frees offscreen avatar images and empties the cache. setItems replaces the data and clears the
 * cache so that no row built for an old item is shown again.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

/**
 * Displays the list of users who are going to a certain event.
 */
public class TourGoingListAdapter extends AbstractListAdapter {
  public static final String TAG = TourGoingListAdapter.class.getName();

  /**
   * Set by each makeView call and used right after it in getView, so it only ever refers to the
   * row built last.
   */
  private ViewHolder holder;

  public TourGoingListAdapter(Context context) {
      super(context);
      views = new SparseArray<View>();
  }
  
  public View getView(int position, View convertView, ViewGroup parent) {
    // Once eleven or more rows are cached, the whole cache is emptied, so every visible row is
    // rebuilt on later calls.
    if (views.size() > 10)  recycle();
    View rowView = views.get(position);

    if (rowView == null) {
        rowView = makeView(parent);
        views.put(position, rowView);

        final DataRow row = items.get(position);

        holder.avatar.setImageUrl(row.getValue("profile_image"));
        // Each row keeps its own listener holding the user's id, and onItemClick later reads it
        // back through the view's tag.
        holder.profileListener = new OnAvatarClickListener(context, String.valueOf(row.getValue("id")));
        holder.avatar.setOnClickListener(holder.profileListener);
        ViewBuilder.titleText(holder.title, row.getValue("nickname"));
        ViewBuilder.listViewRow(rowView, position+1, listHasBackground, holder.rightArrow);
    }

    return rowView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    final ViewHolder lHolder = (ViewHolder) view.getTag();
    // A list tap is passed to the tapped row's own profile listener, with the same arguments.
    lHolder.profileListener.onItemClick(parent, view, position, id);
  }

  private View makeView(ViewGroup parent) {
    View rowView = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
    holder = new ViewHolder();
    holder.title = (TextView) rowView.findViewById(R.id.title);
    holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
    // Each avatar is set up at 50 by 50 with a rounded corner of 7 and an overlay image drawn over
    // it.
    holder.avatar.init(null, null, 50, 50);
    holder.avatar.setRoundedCorner(7);
    holder.avatar.setChildImage(R.drawable.icon_overlay);
    holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);

    rowView.setTag(holder);
    return rowView;
  }

  private void recycle() {
    int cnt = views.size();
    for(int i = 0; i < cnt; i++) {
      View view = views.get(views.keyAt(i));
      int[] location = new int[2];
      view.getLocationOnScreen(location);

      // Check if the current view is offscreen by looking at
      // the Y coordinate.  Negative means offscreen so we can recycle.
      if (location[1] < 0) {
        SimpleAvatarRowViewHolder vh = (SimpleAvatarRowViewHolder) view.getTag();
        vh.avatar.recycle();
        vh.avatar = null;
      }
    }

    views.clear();
    System.gc();
  }

  public void setItems(ArrayList<DataRow> items) {
      // Clearing the cache first stops getView from returning rows that were built for the
      // previous items.
      views.clear();
      this.items.clear();
      this.items.addAll(items);

      notifyDataSetChanged();
  }

  private class ViewHolder extends SimpleAvatarRowViewHolder {
    OnAvatarClickListener profileListener;
  }
}
