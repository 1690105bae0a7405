/*
 * Shows one item from an items feed. onCreate builds the header and a transparent WebView, then
 * requests the feed. onDataReady looks the item up by the guid extra and its extras by the item's
 * "id" value. Either result is posted to the handler: itemReady fills the image, texts, web detail
 * and one row per extra, and error only hides the progress overlay. The WebView is created in code
 * and destroyed in onDestroy.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.views.MoroWebViewClient;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One item of an items feed (found by its guid): image, title, subtext, description and the
 * item's extras.
 */
public class ItemsPreview extends AbstractActivity {

	public static final String TAG = ItemsPreview.class.getName();

	private RelativeLayout progress;
	private WebView webView;
	private String guid;
	private DataRow item;
	/**
	 * The item's extras, keyed in the model by the item's "id" value; null when the model has no
	 * entry, in which case no extra rows are added.
	 */
	private ArrayList<Hashtable<String, String>> itemExtras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.items_preview);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		guid = extras.getString("com.zalralor.application.guid");
		String itemType = extras.getString("com.zalralor.application.itemType");
		String title = extras.getString("com.zalralor.application.title");

		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		// A missing or empty title extra falls back to the app name.
		headerBar.setHeaderTitle(Utils.isEmpty(title) ? confMan.getAppName() : title);
		headerBar.configure(null, null, null);

		webView = new WebView(this);
		webView.setWebViewClient(new MoroWebViewClient());
		// A fully transparent ARGB color lets the window background show through the page.
		webView.setBackgroundColor(0x00000000);
		((RelativeLayout) findViewById(R.id.webview_container)).addView(webView);

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		// A missing or non-numeric item type falls back to 0 instead of reaching parseInt; for
		// example, "abc" requests type 0.
		String url = confMan.getItemsUrl(Utils.isNumeric(itemType) ? Integer.parseInt(itemType) : 0, categoryId);
		Cache.getInstance().getFeed(url, context, false, "Items", this, 60000L);
	}

	@Override
	public void onDataReady(Object data) {
		ItemsDataModel dataModel = (ItemsDataModel) data;
		// A guid with no matching row gives null here; the extras lookup is then skipped and error
		// is posted instead of itemReady.
		item = dataModel.getItem(guid);
		if (item != null)
			itemExtras = dataModel.getExtras().get(item.getValue("id"));
		handler.post(item == null ? error : itemReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView was added in code, so it is destroyed here and the field cleared.
		webView.destroy();
		webView = null;
	}

	private Runnable itemReady = new Runnable() {
		public void run() {
			ThreadedImageView image = (ThreadedImageView) findViewById(R.id.image);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The 120-by-120 size is applied only once the item is found, so a missing item leaves
			// the image view as the layout defines it.
			image.init(null, null, 120, 120);
			image.setImageUrl(item.getValue("img"));
			ViewBuilder.titleTextLarge((TextView) findViewById(R.id.title), item.getValue("title"));
			ViewBuilder.infoText((TextView) findViewById(R.id.subtitle), item.getValue("subtext"));
			WebHelper.loadWebPage(webView, WebHelper.constructWebDetail(context, item.getValue("description"), confMan));

			LinearLayout extrasList = (LinearLayout) findViewById(R.id.list_wrapper);
			if (itemExtras != null) {
				// Each extra becomes one inflated row showing its "title" value, and its index
				// goes to listViewRow so the styling follows row order.
				for (int i = 0; i < itemExtras.size(); i++) {
					View row = getLayoutInflater().inflate(R.layout.items_info_item_row, extrasList, false);
					ViewBuilder.titleText((TextView) row.findViewById(R.id.title), itemExtras.get(i).get("title"));
					ViewBuilder.listViewRow(row, i, hasCustomBgImage(), null);
					extrasList.addView(row);
				}
			}
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			// On failure nothing else changes; the screen keeps its header and empty fields.
			progress.setVisibility(View.GONE);
		}
	};
}
