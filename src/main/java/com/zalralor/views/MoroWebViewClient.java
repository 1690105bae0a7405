package com.zalralor.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.helpers.LaunchActionHelper;

/**
 * Keeps detail pages in place: a tapped link is handed to LaunchActionHelper, which opens moro://
 * links as app screens and other links outside the app.
 */
public class MoroWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		new LaunchActionHelper(view.getContext(), url, "WebView");
		return true;
	}
}
