/*
 * Fills the description tab with a list holding the description text and, when a buy URL is given,
 * a buy row, both read from intent extras set by the preview screen; no data is fetched here, so
 * the loading spinner is hidden at once.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.View;

import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;

public class VideosPreviewDescription extends AbstractListActivity
{
	public static final String TAG = VideosPreviewDescription.class.getName();
	
	private VideosPreviewDescriptionListAdapter listAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		listAdapter = new VideosPreviewDescriptionListAdapter(context);
		listAdapter.setListHasBackground(hasCustomBgImage());
		listAdapter.setDescription(extras.getString("com.zalralor.application.description"));
		listAdapter.setBuyUrl(extras.getString("com.zalralor.application.buyUrl"));
		ViewBuilder.listView(getListView(), listAdapter);
	}
}
