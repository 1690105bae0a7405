/*
 * Shows a tour's details: an HTML body in a WebView footer, above a short list of action rows
 * supplied by TourInfoListAdapter. onCreate reads the body, coordinates, ticket link and map
 * caption from the extras before it builds the adapter, because the adapter asks this activity for
 * that data through the getters while it is being built. If the body is empty, the WebView is
 * hidden.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.views.MoroWebViewClient;

/**
 * @see AbstractListActivity
 */
public class TourInfo extends AbstractListActivity {
  public static final String TAG = TourInfo.class.getName();

  private TourInfoListAdapter listAdapter;

  private WebView webView;
  private String body;
  private String lon;
  private String lat;
  private String link;
  private String mapCaption;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list_simple);

    body = extras.getString("com.zalralor.application.body");
    lon = extras.getString("com.zalralor.application.lon");
    lat = extras.getString("com.zalralor.application.lat");
    link = extras.getString("com.zalralor.application.link");
    mapCaption = extras.getString("com.zalralor.application.caption");

    /* Create web view */
    webView = new WebView(context);
    webView.setWebViewClient(new MoroWebViewClient());

    /* See if webview has content, if not hide it */
    if (!Utils.isEmpty(body)) {
      // Over a custom background image, the odd-row colour is given alpha 170 out of 255 so the
      // image shows through; otherwise the colour is used unchanged.
      if(hasCustomBgImage())   webView.setBackgroundColor(GraphicsHelper.changeAlpha(
                  confMan.getListColorOdd(), 170));
      else                     webView.setBackgroundColor(confMan.getListColorOdd());
      String formattedContent = WebHelper.constructWebDetail(context, body, confMan);
      // The page is loaded only if the formatted HTML is not empty, which can leave a visible but
      // blank WebView.
      if (!Utils.isEmpty(formattedContent))   WebHelper.loadWebPage(webView, formattedContent);
    } else
      webView.setVisibility(View.GONE);

    /* List View */
    listAdapter = new TourInfoListAdapter(context, this);
    listAdapter.setListHasBackground(hasCustomBgImage());

    ViewBuilder.listViewWithFooter(getListView(), listAdapter, webView, true);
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

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The WebView is created by this activity, so it is destroyed here and the field cleared when
    // the activity goes away.
    webView.destroy();
    webView = null;
  }

  public String getLatitude() {  return lat;  }
  public String getLongitude() {  return lon;  }
  /**
   * Spaces and newlines become plus signs for use in a map query, so "Main Hall\nCity" becomes
   * "Main+Hall+City"; null becomes an empty string.
   */
  public String getMapCaption() { return mapCaption == null ? "" : mapCaption.replace(" ", "+").replace("\n", "+"); }
  public String getLink() { return link == null ? "" : link; }
}
