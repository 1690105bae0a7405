/*
 * Shows how many people are going to, or went to, one tour event, lists them, and lets the current
 * user mark themselves as going. onCreate reads the event id, the past or upcoming type and the
 * event's key and value lists from the extras, then calls getTours, which asks Cache for the users
 * feed. The feed answers through onDataReady or onDataError, and both post Runnables through
 * handler to update the views. The button starts a background thread that sends the going request
 * and posts requestResultReady, which shows a toast, refreshes the list and then offers to add the
 * event to the calendar.
 */
package com.zalralor.ChrisBrown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SharingHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;
import com.zalralor.models.TourGoingUsersDataModel;

import java.util.ArrayList;

/**
 * This screen shows a list of users who clicked that they
 * are going for a event.  They can click "I Am Going" to be
 * added to the list.
 */
public class TourGoing extends AbstractListActivity {
  public static final String TAG = TourGoing.class.getName();

  private TourGoingListAdapter listAdapter;
  private RelativeLayout progress;
  private TextView goingTxt;
  private Button goingButton;
  /**
   * Written by the button's background thread and read by requestResultReady after the handler
   * post, so it always holds the latest request's response.
   */
  private String requestResult;
  private PreferenceManager prefMan;
  private String url;
  /**
   * Count of going users as a string, set in onDataReady; it stays null until the first feed
   * arrives, and makeGoingText then shows 0.
   */
  private String going;
  private ArrayList<String> keys;
  private ArrayList<String> vals;
  /**
   * Built from the parallel keys and vals extras and used only when the user accepts the
   * add-to-calendar dialog.
   */
  private DataRow calendarItem;

  /**
   * One of the TourDataModel constants; it picks the past-tense or present-tense wording in both
   * text builders.
   */
  private int type;
  private String id;

  private ArrayList<DataRow> goingUsers = new ArrayList<DataRow>();
  private TourGoingUsersDataModel dataModel;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tour_tab_detail);

    prefMan = new PreferenceManager(context);

    id = extras.getString("com.zalralor.application.id");
    type = extras.getInt("com.zalralor.application.type");

    keys = extras.getStringArrayList("com.zalralor.application.keys");
    vals = extras.getStringArrayList("com.zalralor.application.vals");
    // Pairs keys and vals by position into one row for the calendar event, so both extras should
    // be the same length.
    calendarItem = new DataRow(keys, vals);

    progress = (RelativeLayout) findViewById(R.id.progress_component_large);

    LinearLayout header = (LinearLayout) findViewById(R.id.header);
    ViewBuilder.viewListColorBackground(header, 0, hasCustomBgImage());

    goingTxt = (TextView) findViewById(R.id.tour_text);
    ViewBuilder.titleText(goingTxt);

    goingButton = (Button) findViewById(R.id.tour_button);
    // The button text depends on type, which must be read from the extras above before this line
    // runs.
    ViewBuilder.button(goingButton, makeGoingButtonText(), new GoingButtonRunnable());

    /* List */
    listAdapter = new TourGoingListAdapter(context);
    listAdapter.setListHasBackground(hasCustomBgImage());
    ViewBuilder.listView(getListView(), listAdapter);

    // The first load passes fresh as false; only a successful going request asks for a fresh feed.
    getTours(false);
  }

  private void getTours(boolean fresh) {
    progress.setVisibility(View.VISIBLE);
    // The URL is rebuilt from id on each call and kept in a field.
    url = confMan.getToursGoingUsersUrl(id);

    // The "TourGoingUsers" tag goes with the cast to TourGoingUsersDataModel in onDataReady; the
    // result comes back through this activity's onDataReady or onDataError.
    Cache.getInstance().getFeed(url, context, fresh, "TourGoingUsers", this);
  }

  /**
   * Indicates whether the background image should be stretched to fit the screen
   * @return boolean - whether the background image should be stretched to fit the screen or not
   */
  @Override
  public boolean hasCustomBgImage() {
    // This screen must be hosted as a child of a TourPreview, or the cast fails.
    TourPreview parent = (TourPreview) getParent();
    return parent.hasCustomBgImage();
  }

  private String makeGoingText() {
    int numGoing;
    String goingWentText;
    String peoplePersonText;

    switch(type) {
      case TourDataModel.PAST: {
        goingWentText = getString(R.string.went);
        break;
      }
      case TourDataModel.UPCOMING: {
        goingWentText = getString(R.string.going);
        break;
      }
      default:
        goingWentText = getString(R.string.going);
    }

    // Integer.parseInt also throws NumberFormatException on null, so an error before any data
    // still yields "0" with the plural word.
    try {
      numGoing = Integer.parseInt(going);
      // For example, "1" uses the singular person string, while "3" and "0" both use the plural.
      if (numGoing > 1) {
        peoplePersonText = getString(R.string.persons);
      } else if (numGoing == 1) {
        peoplePersonText = getString(R.string.person);
      } else {
        peoplePersonText = getString(R.string.persons);
      }

    } catch (NumberFormatException e) {
      numGoing = 0;
      peoplePersonText = getString(R.string.persons);
    }

    // Produces the count, two spaces, the person word, a space and the lowercased going or went
    // word.
    return StringHelper.buildString(String.valueOf(numGoing), "  ", peoplePersonText, " ",
                                      goingWentText.toLowerCase());
  }

  private String makeGoingButtonText() {
    String iText;
    String wentGoingText;
    switch(type) {
      case TourDataModel.PAST: {
        wentGoingText = getString(R.string.went);
        iText = getString(R.string.i);
        break;
      }
      case TourDataModel.UPCOMING: {
        wentGoingText = getString(R.string.going);
        iText = getString(R.string.iam);
        break;
      }
      default:
        wentGoingText = getString(R.string.going);
        iText = getString(R.string.iam);
    }
    // Past tours pair the i string with went; any other type pairs iam with going.
    return StringHelper.buildString(iText, " ", wentGoingText);
  }

  @Override
  public void onDataReady(Object data) {
    dataModel = (TourGoingUsersDataModel) data;
    goingUsers = dataModel.getItems();
    // The count comes from the list size, so the header always matches the number of rows handed
    // to the adapter.
    going = String.valueOf(goingUsers.size());
    // Views are touched only in the posted Runnable, never directly in this callback.
    handler.post(usersReady);
  }

  private Runnable usersReady = new Runnable() {
    public void run() {
      // The header is set in both branches; an empty or null list leaves the adapter's earlier
      // items in place.
      if (goingUsers == null || goingUsers.size() <= 0) {
        goingTxt.setText(makeGoingText());
      } else {
        listAdapter.setItems(goingUsers);
        goingTxt.setText(makeGoingText());
      }

      progress.setVisibility(View.GONE);
    }
  };

  @Override
  public void onDataError(Exception e) {
    handler.post(error);
  }

  /**
   * On a feed error the header still shows the current count, which is 0 if no data has ever
   * arrived.
   */
  private Runnable error = new Runnable() {
    public void run() {
      progress.setVisibility(View.GONE);
      goingTxt.setText(makeGoingText());
    }
  };

  /**
   * Runs when neither social login preference is set, sending the user to the account screen
   * instead of sending the request.
   */
  private Runnable startUserAccount = new Runnable() {
    public void run() {
      progress.setVisibility(View.GONE);

      Intent intent = new Intent(context, UserAccount.class);
      startActivity(intent);
    }
  };

  private class GoingButtonRunnable implements Runnable {
    public void run() {
      progress.setVisibility(View.VISIBLE);
      // The network request runs on its own named thread and reports back only through handler
      // posts.
      Thread t = ThreadFactory.newThread(new Runnable() {
            public void run() {
              //confirm user logged into Facebook/Twitter
              if(!prefMan.getBooleanPreference("isLoggedInFacebook") && !prefMan.getBooleanPreference("isLoggedInTwitter")) {
                handler.post(startUserAccount);
              } else {
                HttpClient httpClient = HttpClient.getInstance(context);
                // The going request is a GET to the URL built from this event's id; the response
                // body is kept for requestResultReady.
                requestResult = httpClient.makeHttpGetRequestGetString(confMan.getPostGoingUrl(id));

                handler.post(requestResultReady);
              }
            }
        }, StringHelper.buildString(TAG, "->", "OnGoingButtonTouchListener"));
      t.start();
    }

  }

  private Runnable requestResultReady = new Runnable() {
      public void run() {
          progress.setVisibility(View.GONE);
          int result = 0;
          // A non-numeric response or "0" leaves result at 0 and counts as not accepted, so there
          // is no toast, no disabling and no refresh.
          if(Utils.isNumeric(requestResult)) {
            result = Integer.parseInt(requestResult);
          }

          if(result != 0) {
              Toast.makeText(context, getText(R.string.request_submitted_successfully), Toast.LENGTH_SHORT).show();
              // Disabling the button after success stops the same user submitting again from this
              // screen.
              goingButton.setEnabled(false);
              
              // Get the list of users going on to refresh list
              handler.post(new Runnable() {
                public void run() {
                  getTours(true);
                }
              });
          }

          // The calendar dialog is shown after every response, accepted or not.
          showDialog(0);
      }
  };

  @Override
  protected Dialog onCreateDialog(int id) {
    // The id argument is ignored, so every dialog id gets this same yes or no calendar prompt.
    return new AlertDialog.Builder(this)
      .setIcon(R.drawable.icon)
      .setTitle(R.string.add_to_calendar_dialog_title)
      .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          // Yes creates a calendar event from calendarItem and then closes dialog 0.
          makeCalendarEvent();
          dismissDialog(0);
        }
      })
      .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          dismissDialog(0);
        }
      })
      .setMessage(getString(R.string.add_to_calendar_dialog_message))
      .create();
    }

  private void makeCalendarEvent() {
    SharingHelper sh = new SharingHelper(context);
    sh.createCalendarEvent(calendarItem, context);
  }
}
