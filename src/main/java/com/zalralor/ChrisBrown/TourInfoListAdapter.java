/*
 * Builds the action rows under a tour's details and handles taps on them. initItems fixes the
 * order of row types once, in the constructor, from the TourInfo link and the configured check-in
 * services. Both getView and onItemClick map a list position to a row type through rowItems. A map
 * tap builds a map query from the caption and the coordinates, a ticket tap opens the link, and a
 * check-in tap opens the social accounts screen for foursquare.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnCheckinClickListener;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.views.MoroToast;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Displays a ticket row if a link is available, always displays
 * the option to view the location in maps application, and a
 * check-in row if there are services to check into.
 */
public class TourInfoListAdapter extends AbstractListAdapter {
  public static final String TAG = TourInfoListAdapter.class.getName();

  private TourInfo tourInfo;

  /**
   * Row type codes stored in rowItems; they are not list positions, because rows can be missing.
   */
  public static final int BUY_BUTTON_ROW = 0;
  public static final int VIEW_MAP_ROW = 1;
  public static final int CHECKIN_ROW = 2;

  /**
   * Holds row types in display order; for example, with no link and one check-in service it is
   * [VIEW_MAP_ROW, CHECKIN_ROW], so position 0 is the map row and position 1 is check-in.
   */
  ArrayList<Integer> rowItems = new ArrayList<Integer>();

  public TourInfoListAdapter (Context context, TourInfo activity) {
      super(context);
      tourInfo = activity;
      // Runs only once, so a later change to the link or the check-in services does not add or
      // remove rows.
      initItems();
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated on every call, and convertView is never reused.
    View rowView = mInflater.inflate(R.layout.action_row, parent, false);
    ActionRowViewHolder holder = new ActionRowViewHolder();

    int rowType = rowItems.get(position);

    rowView.setTag(holder);
    holder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
    holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
    holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
    holder.parentHasBackground = listHasBackground;
    
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.actionIcon.getLayoutParams();
    // Every icon starts at height 25, and each row type then sets its own width, with check-in
    // also changing the height and margins.
    params.height = 25;

    switch (rowType) {
      case VIEW_MAP_ROW: {
        ViewBuilder.actionRow(rowView, context.getString(R.string.VIEW_MAP),
            R.drawable.directions_icon2x, position);
        params.width = 38;
        break;
      }
      case BUY_BUTTON_ROW: {
        ViewBuilder.actionRow(rowView, context.getString(R.string.buy_tickets),
            R.drawable.buy_icon2x, position);
        params.width = 35;
        break;
      }
      case CHECKIN_ROW: {
        if(confMan.getCheckinServices().size() > 0) {
          ViewBuilder.actionRow(rowView, context.getString(R.string.check_in),
                                R.drawable.checkin_icon2x, position);
          params.width = 19;
          params.height = 32;
          params.leftMargin = 7;
          params.rightMargin = 10;
          rowView.setOnClickListener(new OnCheckinClickListener(tourInfo));
        } else {
          return null;
        }
        break;
      }
    }
    
    holder.actionIcon.setLayoutParams(params);

    return rowView;
  }

  private void initItems() {
    // If there is a link, create a new row for the
    // ticket button
    if(!Utils.isEmpty(tourInfo.getLink())) {
      rowItems.add(BUY_BUTTON_ROW);
    }
    // The map row is always present, even when both coordinates are zero; that case is handled at
    // tap time.
    rowItems.add(VIEW_MAP_ROW);
    
    // Only add the check-in row if there are services to check into
    if(confMan.getCheckinServices().size() > 0) {
      rowItems.add(CHECKIN_ROW);
    }
  }

  @Override
  public int getCount() {
    return rowItems.size();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Assign proper intent
    int rowType = rowItems.get(position);
    switch (rowType) {
      case VIEW_MAP_ROW: {
        String sLat = tourInfo.getLatitude();
        String sLon = tourInfo.getLongitude();

        // Only when both coordinates are numeric zero is the location treated as missing; a null
        // or non-numeric value still builds a map link.
        if(isZero(sLat) && isZero(sLon)) {
          MoroToast.makeText(context, R.string.link_dead, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
        } else {
          // The caption has already had spaces and newlines turned into plus signs, then comes the
          // at sign and latitude,longitude.
          String sUri = StringHelper.buildString("http://maps.google.com/maps?q=", tourInfo.getMapCaption(), "@", sLat, ",", sLon);
          Uri uri = Uri.parse(sUri);
          // A toast replaces the launch when no app can handle the view intent, so startActivity
          // is never reached without a handler.
          if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starting from a plain Context instead of an Activity requires the new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          } else {
            MoroToast.makeText(context, R.string.link_dead, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
          }
        }
        break;
      }

      case BUY_BUTTON_ROW: {
        Uri uri = Uri.parse(tourInfo.getLink());
        if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        } else {
          MoroToast.makeText(context, R.string.link_dead, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
        }
        break;
      }

      case CHECKIN_ROW: {
        Intent intent = new Intent(context, SocialAccounts.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.zalralor.application.accountType", "foursquare");
        context.startActivity(intent);
        break;
      }
    }
  }

  // Whether a coordinate string holds a numeric zero value
  private static boolean isZero(String value) {
    if (value == null) return false;
    try {
      return new BigDecimal(value.trim()).compareTo(BigDecimal.ZERO) == 0;
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
