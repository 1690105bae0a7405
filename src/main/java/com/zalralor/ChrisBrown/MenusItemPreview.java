/*
 * Shows one menu item. onCreate builds the header and a transparent WebView, then requests the
 * section feed for the guid extra. onDataReady looks the item up by that same guid and posts
 * itemReady or error. itemReady fills the picture, name, formatted price and caption page, and
 * error only hides the progress overlay. It uses the same layout as ItemsPreview.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusSectionDataModel;
import com.zalralor.views.MoroWebViewClient;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

/**
 * One menu item, found by its guid: picture, name, price and caption.
 */
public class MenusItemPreview extends AbstractActivity {

	public static final String TAG = MenusItemPreview.class.getName();

	private RelativeLayout progress;
	private WebView webView;
	private String guid;
	private DataRow item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.items_preview);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		guid = extras.getString("com.zalralor.application.guid");
		String title = extras.getString("com.zalralor.application.title");

		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		// A missing or empty title falls back to the menus string.
		headerBar.setHeaderTitle(Utils.isEmpty(title) ? getString(R.string.menus) : title);
		headerBar.configure(null, null, null);

		webView = new WebView(this);
		webView.setWebViewClient(new MoroWebViewClient());
		webView.setBackgroundColor(0x00000000);
		((RelativeLayout) findViewById(R.id.webview_container)).addView(webView);

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		// The guid is used both to build the feed URL and, in onDataReady, to find the item within
		// that feed.
		Cache.getInstance().getFeed(confMan.getMenusUrl(guid), context, false, "MenusSection", this);
	}

	@Override
	public void onDataReady(Object data) {
		item = ((MenusSectionDataModel) data).getItem(guid);
		// A guid missing from the feed gives null here and posts error, so itemReady never runs
		// with a null item.
		handler.post(item == null ? error : itemReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView was created in code, so it is destroyed here and the field cleared.
		webView.destroy();
		webView = null;
	}

	private Runnable itemReady = new Runnable() {
		public void run() {
			ThreadedImageView image = (ThreadedImageView) findViewById(R.id.image);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.init(null, null, 120, 120);
			// The picture comes from "fullsize", the title from "name" and the subtitle from the
			// price as formatted by getCurrencyDisplay.
			image.setImageUrl(item.getValue("fullsize"));
			ViewBuilder.titleTextLarge((TextView) findViewById(R.id.title), item.getValue("name"));
			ViewBuilder.infoText((TextView) findViewById(R.id.subtitle), Utils.getCurrencyDisplay(item.getValue("price")));
			WebHelper.loadWebPage(webView, WebHelper.constructWebDetail(context, item.getValue("caption"), confMan));
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
}
