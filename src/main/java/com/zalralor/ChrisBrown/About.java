package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;
import com.zalralor.views.MoroWebViewClient;
import com.zalralor.views.ProgressView;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the app icon, name, version and the about text of the application.
 *
 */
public class About extends AbstractActivity{

    public static final String TAG = About.class.getName();

    private ProgressView progress;
    private WebView about;
    private UtilityBar headerBar;

    /**
     * Views collected by the create methods so setControlState can reveal them in one pass once
     * loading ends; the WebView is in here too but is only shown on success.
     */
    private List<View> views = new ArrayList<View>();


    /**
     * Written on the loader thread before handler.post is called, then read by webViewReady when
     * the post runs.
     */
    private String formattedContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        // Title precedence: a non-empty title extra wins, else a non-negative activityIndex extra
        // picks the indexed title, else this default stays; e.g. no title extra and activityIndex
        // 2 gives getTitle("AboutViewController", context, 2).
        String sectionTitle = Utils.getTitle("AboutViewController", context);
        if (extras != null) {
            // -1 is the "not supplied" value; only an index above -1 is used.
            int activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
            if (!Utils.isEmpty(extras.getString("com.zalralor.application.title"))) {
                sectionTitle = extras.getString("com.zalralor.application.title");
            } else if (activityIndex > -1) {
                sectionTitle = Utils.getTitle("AboutViewController", context, activityIndex);
            }
        }
        progress = (ProgressView) findViewById(R.id.progress_component_large);

        headerBar = (UtilityBar) findViewById(R.id.header_bar);
        headerBar.setIsHeaderBar(true);
        headerBar.setHeaderTitle(sectionTitle);
        headerBar.configure(null, null, null);
        // Shows loading in the header until setControlState hides it.
        headerBar.setProgressVisibility(View.VISIBLE);

        createHeaderView();

        RelativeLayout rowDiv1 = (RelativeLayout) findViewById(R.id.row_divider1);
        rowDiv1.setBackgroundDrawable(listDivider);
        views.add(rowDiv1);

        RelativeLayout rowDiv2 = (RelativeLayout) findViewById(R.id.row_divider2);
        rowDiv2.setBackgroundDrawable(listDivider);
        views.add(rowDiv2);

        createPoweredByView();
        // Runs last because it starts the loader thread, whose results go through setControlState
        // over the views added above.
        createWebView();
    }

    @Override
    protected String getBackgroundImageUrl(){
        return confMan.getTopuserBackgroundUrl();
    }

    /**
     * Create the top block of the screen that
     * holds the app icon, name and version
     *
     */
    private void createHeaderView() {
        RelativeLayout topContainer = (RelativeLayout) findViewById(R.id.top_container);
        ViewBuilder.viewListColorBackground(topContainer, 1, hasCustomBgImage());
        views.add(topContainer);

        DataRow bandData = confMan.getBandData();

        // App Avatar
        ThreadedImageView appImage = (ThreadedImageView) findViewById(R.id.app_image);
        appImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The 80 by 80 size matches the size requested from getApplicationImageUrl on the next
        // line.
        appImage.init(2, Color.WHITE, 80, 80);
        appImage.setImageUrl(confMan.getApplicationImageUrl(80, 80));

        // App Name
        TextView appName = (TextView) findViewById(R.id.app_name);
        ViewBuilder.titleTextLarge(appName, confMan.getAppName());

        // Active since
        String val = bandData.getValue("active_since");
        // The "active since" line is filled only when the band data has a non-empty value;
        // otherwise the view keeps its layout state.
        if(!Utils.isEmpty(val)){
            val = String.format(getString(R.string.active_since), val);
            ViewBuilder.infoText((TextView) findViewById(R.id.app_live_since), val, true);
        }

        // App Version
        TextView appVersion = (TextView) findViewById(R.id.app_version);
        // Reset so the "active since" value left in val is never shown as a version when the
        // lookup fails.
        val = "";
        // Flags 0 asks only for basic package data; a NameNotFoundException leaves val empty, so
        // the version view is hidden below.
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            val = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if(!Utils.isEmpty(val)){
            ViewBuilder.infoText(appVersion, String.format(getString(R.string.version), val), true);
        }else{
            appVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Create and configure the main webview.
     *
     */
    private void createWebView() {
        // Built in code and added to the wrapper rather than taken from the layout; onDestroy
        // destroys it.
        about = new WebView(context);
        about.setWebViewClient(new MoroWebViewClient());
        // Transparent so the wrapper's list background set below shows through.
        about.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
        webviewWrapper.addView(about, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        ViewBuilder.viewListColorBackground(webviewWrapper, 0, hasCustomBgImage());
        views.add(webviewWrapper);
        // The WebView is listed so setControlState can show it; it is the one view skipped when
        // showWebView is false.
        views.add(about);

        // Fetch content
        ThreadFactory.newThread(loadWebView, StringHelper.buildString(TAG, "->", "loadWebView()")).start();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Nulling the field lets webViewReady, which the loader thread may post after the screen
        // is gone, return early instead of loading into a destroyed view.
        about.destroy();
        about = null;
    }

    /**
     * Manage the visibility of each of the main views on the screen.
     *
     * @param showWebView
     *            Boolean:: True, show the about webview
     *
     */
    private void setControlState(boolean showWebView){
        headerBar.setProgressVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        // Every other listed view becomes visible in both cases; the WebView only becomes visible
        // when showWebView is true and otherwise keeps its current visibility.
        for(View view : views){
            if(view.equals(about)){
                if(showWebView) view.setVisibility(View.VISIBLE);
                continue;
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the about HTML from the copyright text of the band data
     *
     */
    private Runnable loadWebView = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread started in createWebView, so the HTML is built off the handler's
            // thread.
            String aboutText = confMan.getBandData().getValue("copyright");
            formattedContent = WebHelper.constructWebDetail(context, aboutText, confMan);

            // An empty or missing result from constructWebDetail goes to the error runnable
            // instead of the WebView.
            if(!Utils.isEmpty(formattedContent)){
                handler.post(webViewReady);
            } else {
                // show an error that the about text could not be loaded
                handler.post(error);
            }
        }
    };

    /**
     * Error message in case the about text cannot be retrieved
     *
     */
    private Runnable error = new Runnable() {
        @Override
        public void run() {
            // Reveals the header, dividers and powered-by row without the WebView, then shows the
            // failure toast.
            setControlState(false);
            MoroToast.makeText(context, R.string.error_loading_about, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
        }
    };

    /**
     * Load the content into the WebView that was constructed into the formattedContent variable
     * Update the visibility of the controls
     *
     */
    private Runnable webViewReady = new Runnable() {
        @Override
        public void run() {
            if(about == null) return; // the screen was left and its WebView destroyed
            WebHelper.loadWebPage(about, formattedContent);
            setControlState(true);
        }
    };

    /**
     * Builds the "powered by" row, which opens the base url when tapped
     *
     */
    private void createPoweredByView(){
        RelativeLayout poweredByContainer = (RelativeLayout) findViewById(R.id.app_powered_by_container);
        views.add(poweredByContainer);

        ImageView rightArrow = (ImageView) findViewById(R.id.right_arrow);
        TextView poweredBy = (TextView) findViewById(R.id.app_powered_by_label);
        ViewBuilder.infoText(poweredBy, getString(R.string.app_powered_by), true);

        Runnable moro = new Runnable() {
            @Override
            public void run() {
                // Opens the configured base URL in whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(confMan.getBaseUrl()));
                startActivity(intent);
            }
        };

        // The click runnable, arrow and label are passed to ViewBuilder, which sets the row's
        // highlight colours and decides when moro runs.
        ViewBuilder.viewListColorHighlight(poweredByContainer, 1, hasCustomBgImage(), moro, rightArrow, Arrays.<View>asList(poweredBy));
    }
}
