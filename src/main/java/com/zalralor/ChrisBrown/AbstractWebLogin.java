/*
 * Base for login screens that run in a full-screen WebView. onCreate hides the header bar and
 * builds a WebView with JavaScript on and password saving off. It then takes the subclass's
 * WebViewClient and login URL and adds the view to the wrapper. Subclasses supply getLoginUrl and
 * getWebClient and implement login and handleLoginResult; loginResult and prefMan are there for
 * them to use.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.PreferenceManager;

public abstract class AbstractWebLogin extends AbstractActivity{

    public final static String ABSTRACT_WEB_LOGIN_TAG = AbstractWebLogin.class.getName();

    protected PreferenceManager prefMan;

    protected WebView webView;
    /**
     * Kept for subclasses; this class never changes its visibility.
     */
    protected RelativeLayout progress;
    protected String loginResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_web_view);

        prefMan = new PreferenceManager(context);
        findViewById(R.id.header_bar).setVisibility(View.GONE);
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        // The client is set before loadUrl so the subclass's client sees the first page load.
        webView.setWebViewClient(getWebClient());
        webView.loadUrl(getLoginUrl());
        webView.requestFocus();

        RelativeLayout webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
        webviewWrapper.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
    }

    protected abstract String getLoginUrl();
    protected abstract WebViewClient getWebClient();
    protected abstract void handleLoginResult();
    protected abstract void login();
}
