/*
 * Shows a list of features loaded from the features URL, on the shared list layout with a header
 * bar and an empty-state view. getFeatures shows the progress view and asks Cache for a fresh
 * copy. onDataReady copies the model's rows into items and posts dataReady, which gives them to
 * the adapter and shows the empty view if there are none. onDataError posts error, which only
 * hides the progress view.
 */
package com.zalralor.ChrisBrown;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.FeaturesDataModel;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.HashMap;

public class Features extends AbstractListActivity {
    public final static String TAG = Features.class.getName();

    private RelativeLayout progress;
    private FeaturesListAdapter listAdapter;
    private RelativeLayout emptyView;
    private UtilityBar headerBar;
    private FeaturesDataModel featuresDataModel;
    
    /**
     * Filled in onDataReady and read by dataReady once the handler runs it.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.list_empty_view);
        
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        headerBar = (UtilityBar)findViewById(R.id.header_bar);
        headerBar.setIsHeaderBar(true);
        headerBar.setHeaderTitle(Utils.getTitle("FeaturesViewController", context));  
        headerBar.configure(null, null, null);
        super.initBackground();
        
        listAdapter = new FeaturesListAdapter(context);
        listAdapter.setListHasBackground(hasCustomBgImage());
        // The adapter takes the list background flag, so rows can be styled for a custom
        // background image.
        ViewBuilder.listView(getListView(), listAdapter);
        
        emptyView = (RelativeLayout)findViewById(R.id.container);
        emptyView.setVisibility(View.GONE);
        // With a custom background image, the empty message gets a list-colour-states backdrop.
        // Without one, it gets a transparent drawable.
        if (hasCustomBgImage()) {
            Drawable d = ThemeManager.getListColorStates(0x00, 0xAA, false);
            emptyView.setBackgroundDrawable(d);
        } else
            emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
        
        TextView emptyTitle = (TextView)findViewById(R.id.title);
        emptyTitle.setText(getString(R.string.empty_favorites_title));
        emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
        
        TextView msg = (TextView)findViewById(R.id.body);
        msg.setTextColor(ThemeManager.getListTextColorInfo());
        msg.setText(getString(R.string.empty_favorites_body));
        
        ((TextView)findViewById(R.id.post_photo)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.icon);

        getFeatures();
    }
    
    private void getFeatures() {
        progress.setVisibility(View.VISIBLE);
        
        String url = confMan.getFeaturesUrl();
        // true asks Cache for a fresh copy.
        Cache.getInstance().getFeed(url, context, true, "Features", this, 60000L);
    }
    
    @Override
    protected String getBackgroundImageUrl() {
        // The background image comes from the "more" background URL setting.
        return confMan.getMoreBackgroundUrl();
    }
    
    /**
     * Only hides the progress view. The empty view stays gone, so a failed load shows a blank
     * list.
     */
    private Runnable error = new Runnable(){
        public void run() {
            progress.setVisibility(View.GONE);
        }   
    };
    
    private Runnable dataReady = new Runnable() {
        @Override
        public void run() {
            listAdapter.setItems(items);
            progress.setVisibility(View.GONE);
            if (Utils.isEmpty(items))
                emptyView.setVisibility(View.VISIBLE);
        }
    };
    
    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        featuresDataModel = (FeaturesDataModel) data;
        // Clearing before adding means each result replaces the rows, so nothing is appended to an
        // earlier result.
        items.clear();
        items.addAll(featuresDataModel.getItems());
        handler.post(dataReady);
    }
}
