/*
 * Lists venues near the device for the check-in service named by the type extra, then checks in at
 * the one the user picks. The venue URL uses the coordinates read once in onCreate. onDataReady
 * stores the venues and posts the adapter setup. A tap opens a shout dialog, and its positive
 * button starts checkIn. checkIn posts on a worker thread and reports back through handler,
 * finishing only when the server answers "true". Location updates are stopped in onDestroy.
 */
package com.zalralor.ChrisBrown;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsDataModel;
import com.zalralor.views.MoroToast;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Venues near the user for the check-in service app.type ("facebook" or "foursquare"). A tap
 * asks for an optional shout and checks in there with the service's sign-in.
 */
public class VenueList extends AbstractListActivity {

	public static final String TAG = VenueList.class.getName();

	/**
	 * Chooses the stored token, facebook or otherwise foursquare, and is also sent as the "type"
	 * parameter.
	 */
	private String type;
	private LocationHelper location;
	/**
	 * Positions match list rows, because the row names are built from this list in the same order.
	 */
	private ArrayList<DataRow> venues;
	/**
	 * Written on the checkIn worker thread and read in the Runnable it posts.
	 */
	private String response;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_location);
		type = extras.getString("com.zalralor.application.type");

		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.nearby_places));
		headerBar.configure(null, null, null);
		getListView().setOnItemClickListener(this);

		findViewById(R.id.progress_component_large).setVisibility(View.VISIBLE);
		location = new LocationHelper(context);
		// Coordinates are read once here; later location updates do not reload the list.
		String url = confMan.getCheckinLocationsUrl(type, location.getLat(), location.getLon());
		Cache.getInstance().getFeed(url, context, true, "Locations", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		location.stopLocationUpdates();
	}

	@Override
	public void onDataReady(Object data) {
		venues = ((LocationsDataModel) data).getLocations();
		handler.post(new Runnable() {
			public void run() {
				ArrayList<String> names = new ArrayList<String>();
				for (DataRow venue : venues) {
					// Each row shows two lines, e.g. name "Cafe" and address "Main St" give
					// "Cafe\nMain St".
					names.add(StringHelper.buildString(venue.getValue("name"), "\n", venue.getValue("address")));
				}
				setListAdapter(new ArrayAdapter<String>(VenueList.this, android.R.layout.simple_list_item_1, names));
				findViewById(R.id.progress_component_large).setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(new Runnable() {
			public void run() {
				findViewById(R.id.progress_component_large).setVisibility(View.GONE);
				MoroToast.makeText(context, R.string.error_getting_venues, Toast.LENGTH_LONG);
			}
		});
	}

	/** Asks for an optional shout, then checks in at the venue. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks can only occur after the adapter is set, and that happens after venues is
		// assigned.
		final DataRow venue = venues.get(position);
		final View form = getLayoutInflater().inflate(R.layout.venue_preview, null);
		new AlertDialog.Builder(this)
			.setTitle(venue.getValue("name"))
			.setView(form)
			.setPositiveButton(R.string.check_in, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The shout is trimmed and may be empty.
					checkIn(venue.getValue("id"), ((EditText) form.findViewById(R.id.shout_edit)).getText().toString().trim());
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	private void checkIn(final String venueId, final String shout) {
		PreferenceManager prefMan = new PreferenceManager(context);
		// Any type other than "facebook" reads the Foursquare token.
		final String token = prefMan.getStringPreference(type.equals("facebook")
				? PreferenceManager.PREFERENCE_FACEBOOK_SESSION : PreferenceManager.PREFERENCE_FOURSQUARE_TOKEN);
		findViewById(R.id.progress_component_large).setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("venue_id", venueId));
				params.add(new BasicNameValuePair("shout", shout));
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("device_id", deviceId));
				String url = confMan.getCheckinUrl();
				response = HttpClient.getInstance(context).postRequest(url, params);
				handler.post(new Runnable() {
					public void run() {
						findViewById(R.id.progress_component_large).setVisibility(View.GONE);
						// Only the exact answer "true" finishes the screen; a null or any other
						// answer leaves the list open for another try.
						if ("true".equals(response)) {
							MoroToast.makeText(context, R.string.checked_in_successfully, Toast.LENGTH_LONG);
							finish();
						} else {
							MoroToast.makeText(context, R.string.error_checking_in, Toast.LENGTH_LONG);
						}
					}
				});
			}
		}, StringHelper.buildString(TAG, "->", "checkIn()")).start();
	}
}
