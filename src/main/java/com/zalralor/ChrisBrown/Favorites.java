/*
 * Lists the user's saved favorites. A tap opens the matching detail activity, and a long press
 * offers delete or view. onCreate resolves the title, builds the header bar, the list and the
 * empty-state view, then calls getFavorites, which always asks Cache for a fresh copy. onDataReady
 * and onDataError both post dataReady, which copies the model's rows into items and gives them to
 * the adapter. A delete sends a remove request on a background thread and then posts itemDeleted,
 * which refetches the whole list. The initialized flag decides whether a reload shows the
 * full-screen progress or the header bar spinner.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FavoritesDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

public class Favorites extends AbstractListActivity {
    public final static String TAG = Favorites.class.getName();

    private static final int MENU_DELETE = 0;
    private static final int MENU_VIEW = 1;    

    private RelativeLayout progress;
    private FavoritesListAdapter listAdapter;
    private RelativeLayout emptyView;
    private UtilityBar headerBar;
    private MediaPlayerLayout mediaPlayer;
    private FavoritesDataModel favoritesDataModel;
    
    private ArrayList<DataRow> items = new ArrayList<DataRow>();
    private boolean initialized;

    /**
     * The title is chosen in this order: a non-empty title extra, then the indexed xml title when
     * activityIndex is 0 or more, then the default. For example, an empty title extra with
     * activityIndex 2 gives Utils.getTitle("FavoritesViewController", context, 2).
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.list_empty_view);
        
        // grab title
        // default in case there are no xml entries
        String title = Utils.getTitle("FavoritesViewController", context);
        // see if extras has it
        if (extras != null) {
            int index = extras.getInt("com.zalralor.application.activityIndex", -1);
            if (!Utils.isEmpty(extras.getString("com.zalralor.application.title")))
                title = extras.getString("com.zalralor.application.title");
            else if (index > -1) // see if we have an xml index
                title = Utils.getTitle("FavoritesViewController", context, index);
        }
        
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
        ViewBuilder.windowBackground(findViewById(R.id.content));
        super.initBackground();
        
        headerBar = (UtilityBar)findViewById(R.id.header_bar);
        headerBar.setIsHeaderBar(true);
        headerBar.setHeaderTitle(title);  
        headerBar.configure(null, null, null);
        
        listAdapter = new FavoritesListAdapter(context);
        listAdapter.setListHasBackground(hasCustomBgImage());
        ListView lView = ViewBuilder.listView(getListView(), listAdapter, this);
        // A long press on a row then builds its menu in onCreateContextMenu and routes the choice
        // to onContextItemSelected.
        registerForContextMenu(lView);
        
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
        ((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.favorites);
        
        getFavorites();
    }
    
    /**
     * The first load covers the screen with the large progress view. Once a non-empty list has
     * been shown, reloads use the header bar spinner, so the list stays visible. Either way the
     * empty view is hidden until dataReady decides again.
     */
    private void getFavorites() {
        if (!initialized)
            progress.setVisibility(View.VISIBLE);
        else
            headerBar.setProgressVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        
        String url = confMan.getFavoritesUrl("index", null);
        // true forces a network copy on each call, so a refetch after a delete reflects the
        // server.
        Cache.getInstance().getFeed(url, context, true, "Favorites", this);
    }
    
    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getFavoritesBackgroundUrl();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null)
            mediaPlayer.reattach();
    }
    
    private Runnable dataReady = new Runnable() {
        @Override
        public void run() {
            // items is cleared and refilled here, on the UI thread that reads it when a row is
            // tapped or deleted. The adapter copies it in setItems.
            items.clear();
            // A null model, set by onDataError, leaves items empty. A failed load therefore shows
            // the same empty view as having no favorites.
            if (favoritesDataModel != null)
                items.addAll(favoritesDataModel.getItems());
            listAdapter.setItems(items);
            progress.setVisibility(View.GONE);
            headerBar.setProgressVisibility(View.GONE);
            // initialized only turns true with a non-empty list, and nothing here turns it false
            // again. An empty first load keeps the large progress view for the next try.
            if (Utils.isEmpty(items)) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.bringToFront();
            } else
                initialized = true;
        }
    };
    
    /**
     * The list is not edited locally after a delete; the full list is fetched again.
     */
    private Runnable itemDeleted = new Runnable() {
        @Override
        public void run() {
            getFavorites();
        }
    };
    
    @Override
    public void onDataError(Exception e) {
        // Clearing the model keeps dataReady from showing rows from an earlier load.
        favoritesDataModel = null;
        handler.post(dataReady);
    }

    @Override
    public void onDataReady(Object data) {
        favoritesDataModel = (FavoritesDataModel) data;
        handler.post(dataReady);
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        viewFavorite(index);
    }
      
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getString(R.string.actions));
        menu.add(Menu.NONE, Favorites.MENU_DELETE, 0, getString(R.string.delete));
        menu.add(Menu.NONE, Favorites.MENU_VIEW, 1, getString(R.string.view));
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes items, whose rows and order match what the adapter was given.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        
        switch (item.getItemId()) {
        case MENU_DELETE:
            deleteFavorite(info.position);
            break;
        case MENU_VIEW:
            viewFavorite(info.position);
            break;
        }
        return false;
    }
    
    private void deleteFavorite(int position) {
        headerBar.setProgressVisibility(View.VISIBLE);

        // The id is read on the UI thread before the thread starts, so the background thread never
        // touches items.
        final String id = items.get(position).getValue("id");
        Thread thread = new Thread(StringHelper.buildString(TAG, "->", "deleteFavorite()")) {
            @Override
            public void run() {
                String url = confMan.getFavoritesUrl("remove", id);
                HttpClient httpClient = HttpClient.getInstance(context);
                // The returned string is not used. The refetch posted next shows the list as the
                // server now has it.
                httpClient.makeHttpGetRequestGetString(url);
                handler.post(itemDeleted);
            }
        };
        thread.start();
    }
    
    /**
     * Launches the associated "controller" activity
     * @param position
     */
    private void viewFavorite(int position) {
        DataRow favorite = items.get(position);
        String itemId = favorite.getValue("id");
        String contentGuid = favorite.getValue("content_guid");
        String itemType = favorite.getValue("type");
        String controller = favorite.getValue("controller");
        // The controller name must be non-empty and present in detailControllersToAndroidMap.
        // Otherwise the tap does nothing.
        if (!Utils.isEmpty(controller) && ConfigurationManager.detailControllersToAndroidMap.containsKey(controller)) {
            String activityName = ConfigurationManager.detailControllersToAndroidMap.get(controller);
            if (activityName != null) {
                try {
                    // The mapped name is joined to the app's package name and loaded by
                    // reflection. For example, package "p" and mapped name "Photos" give the class
                    // "p.Photos".
                    String activity = StringHelper.buildString(context.getPackageName(), ".", activityName);
                    Class<?> activityToLoad = Class.forName(activity);
                    Intent intent = new Intent(context, activityToLoad);
                    // The extras are added only when content_guid is non-empty. Otherwise the
                    // activity starts without them.
                    if (!Utils.isEmpty(contentGuid)) {
                        // grab guid and stick in extras so we can grab it on the other side
                        intent.putExtra("com.zalralor.application.guid", contentGuid);
                        intent.putExtra("com.zalralor.application.initiator", "Favorites");
                        intent.putExtra("com.zalralor.application.id", itemId);
                        intent.putExtra("com.zalralor.application.itemType", itemType);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.logd(TAG, "Error starting activity from Favorites: " + e.getMessage() + " " + e.toString());
                }
            }
        }
    }
}
