/*
 * Shows the user's friends as a checkbox list and invites the checked ones. The Friends feed fills
 * friends, and a posted runnable builds the list from their nicknames in the same order, so list
 * positions are indexes into friends. invite collects the checked device ids, posts them on a new
 * thread and reports the answer through the handler.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FriendsDataModel;
import com.zalralor.views.MoroToast;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The user's friends from the Friends feed; the chosen ones are invited to the app.
 */
public class FriendsInvite extends AbstractListActivity {

	public static final String TAG = FriendsInvite.class.getName();

	/**
	 * Indexed like the list rows, which is what lets checked positions map back to friends.
	 */
	private ArrayList<DataRow> friends;
	/**
	 * Set by the invite thread and read in the runnable posted after it.
	 */
	private String response;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_invite);

		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.invite_friends));
		headerBar.configure(null, null, null);

		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ViewBuilder.button((Button) findViewById(R.id.send_invite_button), getString(R.string.invite_selected), new Runnable() {
			public void run() {
				invite();
			}
		});

		findViewById(R.id.progress_component_large).setVisibility(View.VISIBLE);
		String url = confMan.getFriendsFindUrl(deviceId);
		Cache.getInstance().getFeed(url, context, true, "Friends", this);
	}

	@Override
	public void onDataReady(Object data) {
		// Assigned before the post, because the runnable reads the field, not the argument.
		friends = ((FriendsDataModel) data).getFriends();
		handler.post(new Runnable() {
			public void run() {
				ArrayList<String> names = new ArrayList<String>();
				for (DataRow friend : friends) {
					names.add(friend.getValue("nickname"));
				}
				// A new adapter is set on each data callback, which also clears any earlier
				// checks.
				setListAdapter(new ArrayAdapter<String>(FriendsInvite.this, android.R.layout.simple_list_item_multiple_choice, names));
				findViewById(R.id.progress_component_large).setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(new Runnable() {
			public void run() {
				findViewById(R.id.progress_component_large).setVisibility(View.GONE);
				MoroToast.makeText(context, R.string.error_try_again, Toast.LENGTH_LONG);
			}
		});
	}

	private void invite() {
		final ArrayList<String> chosen = new ArrayList<String>();
		// Checked positions can keep entries whose value is false. For example, check rows 0 and
		// 2, then uncheck 0: the keys are {0, 2} and the values are {false, true}, so only friend
		// 2 is invited.
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				chosen.add(friends.get(checked.keyAt(i)).getValue("device_id"));
			}
		}
		// Nothing is sent when no row is checked.
		if (chosen.isEmpty()) {
			MoroToast.makeText(context, R.string.no_friends_selected, Toast.LENGTH_SHORT);
			return;
		}
		findViewById(R.id.progress_component_large).setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("device_id", deviceId));
				// The ids are joined by commas, for example "a,b" for two friends.
				params.add(new BasicNameValuePair("friends", TextUtils.join(",", chosen)));
				String url = confMan.getFriendsInviteUrl();
				response = HttpClient.getInstance(context).postRequest(url, params);
				handler.post(new Runnable() {
					public void run() {
						findViewById(R.id.progress_component_large).setVisibility(View.GONE);
						// Only the exact answer "true" closes the screen. Any other answer,
						// including null, keeps the selection for a retry.
						if ("true".equals(response)) {
							MoroToast.makeText(context, R.string.additions_invite_success, Toast.LENGTH_LONG);
							finish();
						} else {
							MoroToast.makeText(context, R.string.error_invite_friends_failure, Toast.LENGTH_LONG);
						}
					}
				});
			}
		}, StringHelper.buildString(TAG, "->", "invite()")).start();
	}
}
