/*
 * Opens the app's store page. onCreate shows a progress view and requests the store feed, and the
 * parsed link is then opened by whichever app handles a VIEW intent for that URI. The activity
 * finishes itself in every path: after launching the link, after a toast when the feed has no
 * link, or after a toast on a data error.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.models.StoreDataModel;
import com.zalralor.views.MoroToast;

public class Store extends AbstractActivity {
	
	public static final String TAG = Store.class.getName();
	private String url;
	private RelativeLayout progress;
	private String storeLink;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.store);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		getStoreData();
	}
	
	private void getStoreData() {
		progress.setVisibility(View.VISIBLE);
		url = confMan.getStoreUrl();
		Cache.getInstance().getFeed(url, context, false, "Store", this);
	}
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(context, getString(R.string.error_msg_no_app_data), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
			finish();
		}
	};
	
	public Runnable dataReady = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			// A feed without a link shows the no-data message instead of launching anything.
			if (storeLink != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				MoroToast.makeText(context, getString(R.string.error_msg_no_app_data), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
			}
			
			finish();
		}
	};
	
	@Override
	public void onDataError(Exception e) {
		// Posted, as dataReady is, so the toast and finish run through the activity's handler
		// rather than inside the callback.
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object data) {
		StoreDataModel dataModel = (StoreDataModel) data;
		storeLink = dataModel.getLink();
		handler.post(dataReady);
	}
}
