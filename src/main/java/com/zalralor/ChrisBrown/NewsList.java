/*
 * Shows a paged list of news rows for one news type inside a parent News activity, and loads more
 * pages as the user scrolls to the bottom. getNews either takes the first page from the parent's
 * model or asks Cache for a feed URL. The onDataReady and onDataError callbacks then post the
 * newsReady or error runnable to the handler. newsReady builds the list on its first delivery,
 * sets or appends adapter items, recomputes the page counts and re-enables the parent's refresh
 * button. isFetching stops overlapping requests, and the inner adapter keeps a row cache keyed by
 * position that is recycled when it grows or the screen pauses.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsDataModel;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

public class NewsList extends AbstractAdmobListActivity {
	public static final String TAG = NewsList.class.getName();
	
	private NewsListAdapter newsListAdapter;
	private NewsDataModel newsDataModel;
	private RelativeLayout progress;
	
	/**
	 * currPage is the 1-based page last requested; rowsCount and pageCount come from the latest
	 * model and bound the scroll-triggered loading in onScroll.
	 */
	private int rowsCount = 0,
				pageCount = 0,
				currPage = 1;
	
	private String newsType,		//taken from intent
				   url;				//will change with each infinite scroll call
	
	private boolean hasFeatured;
	
	private boolean isFetching = false,
					initialized,	//indicates whether content has loaded at least once (initialization)
					isResuming;
	
	/**
	 * Posted half a second after onPause and removed again in onResume, so a quick return keeps
	 * the built rows; otherwise every row image is released and the items are cleared.
	 */
	private Runnable delayedRecycle = new Runnable() { public void run() {
		newsListAdapter.recycle(true);
		newsListAdapter.clearItems();
	} };
	
	/**
	 * Runs on the handler after each delivery from onDataReady, whether the data came from Cache
	 * or from the parent's model.
	 */
	private Runnable newsReady = new Runnable() { public void run() {			
		if (!initialized) {
			createList();
		} else {
			// On later deliveries the cached row views are dropped before setItems, so getView
			// rebuilds every row from the new items.
			newsListAdapter.recycle(true);
		}
		newsListAdapter.setItems(newsDataModel, newsType, currPage);
		isFetching = false;
		
		//set up infinite scroll counts
		rowsCount = newsDataModel.getCount(newsType);
		pageCount = (int) Math.round((rowsCount/NUM_ROWS_PER_PAGE)+.5); //convert total items to page count
		
		progressVisibility(View.GONE);
		initialized = true;
		isResuming = false;
		
		//enable header refresh button
		((News)getParent()).getHeaderBar().setRefreshButtonEnabled(true);
		
		//If a detail item was requested on start, open it
		if (autostartDetailSectionId != null) {
			// The id to open comes from the base class; getPosition returns -1 when that id is not
			// in this type's list, and the request is cleared either way so it fires once.
			ArrayList<DataRow> listData = newsDataModel.getNewsType(newsType);
			int position = newsDataModel.getPosition(autostartDetailSectionId, listData);
			if (position != -1) {
				newsListAdapter.new PreviewRunnable(position).run();
			}
			autostartDetailSectionId = null;
		}
		// requestAd is posted three seconds after every delivery, including resumes and later
		// pages.
		handler.postDelayed(requestAd, 3000);
	} };
	
	/**
	 * Runs on the handler after a failed fetch; clearing isFetching is what lets the next scroll
	 * to the bottom ask again.
	 */
	private Runnable error = new Runnable() { public void run() {
		if (currPage > 1) currPage--;	// a failed page is asked for again on the next scroll
		progressVisibility(View.GONE);
		((News)getParent()).getHeaderBar().setRefreshButtonEnabled(true);
		isFetching = false;
	} };
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_admob);
		
		// newsType picks which list inside the model this screen shows and is passed to every
		// setItems call.
		newsType = extras.getString("com.zalralor.application.newsType");
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		super.initAdmob();
		
		// The adapter exists from the start but is only attached to the ListView in createList, on
		// the first delivery.
		newsListAdapter = new NewsListAdapter(this);
		// With both flags false and currPage at 1, the first page is taken from the parent's model
		// with no network request.
		getNews(false, false);
	} //end onCreate()
	
	
	/**
	 * Called once, from the first newsReady; a featured image URL in the model adds a header row,
	 * which shifts click positions by one.
	 */
	private void createList() {
		ListView lv = getListView();
		String featuredUrl = newsDataModel.getFeaturedImageUrl();
		//If featuredUrl is blank, no featured image exists for this category; don't add a header for it.
		if (Utils.isEmpty(featuredUrl)) {
			lv = ViewBuilder.listView(lv, newsListAdapter);
		} else {
			LinearLayout featureHeader = new LinearLayout(context);
			ThreadedImageView img = new ThreadedImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.initFillHorizontal(null, null, 170);
			img.setImageUrl(featuredUrl);
			featureHeader.addView(img);
			
			// Read through hasFeatured() by other code; it stays false when no header is added.
			hasFeatured = true;
			
			lv = ViewBuilder.listViewWithHeader(lv, newsListAdapter, featureHeader, true);
		}
		// This activity's onScroll drives the loading of later pages.
		lv.setOnScrollListener(this);
	}
	
	
	/**
	 * Three paths: a refresh restarts at page 1 and fetches; a page past the first or a fresh
	 * request fetches currPage's URL; otherwise page 1 comes from the parent's model. Each path
	 * reaches onDataReady, which posts newsReady, so the progress indicator shown here is always
	 * hidden again by newsReady or error.
	 */
	public void getNews(boolean isFresh, boolean isRefresh) {
		
		News parent = (News)getParent();
		parent.getHeaderBar().setRefreshButtonEnabled(false);
		isFetching = true;
		
		progressVisibility(View.VISIBLE);
		
		if (isRefresh) {
			currPage = 1;							// Start from the beginning
														// reset, in case you were on page 2 in the subcategory before refreshing
			url = confMan.getNewsUrl(currPage, categoryId);
			Cache.getInstance().getFeed(url, context, isFresh, "News", this, 60000L);
		
		} else {
			if (currPage > 1 || isFresh) {			//expired cache or infinite scroll
				url = confMan.getNewsUrl(currPage, categoryId);

				Cache.getInstance().getFeed(url, context, isFresh, "News", this, 60000L);
			} else  {
				// currPage == 1
				if (currPage == 1) {
					// The parent's model is handed to onDataReady directly, which still posts
					// newsReady rather than running it inline.
					newsDataModel = parent.getNewsDataModel();
					
					onDataReady(newsDataModel);
				}
			}
		}
	}
	
	
	@Override
	public boolean hasCustomBgImage() {
		News parent = (News)getParent();
		return parent.hasCustomBgImage();
	}
	
	
	public boolean hasFeatured() {
		return hasFeatured;
	}
	
	
	//handles fetching of the next page of the list 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, 
						 int visibleItemCount, int totalItemCount) {
		// Example: with 10 rows loaded, 3 visible starting at index 7, 7 + 3 >= 10 means the end
		// is shown; if rowsCount is 25 and currPage 1 is below pageCount, page 2 is requested.
		if (totalItemCount > 0) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (totalItemCount < rowsCount && currPage < pageCount) {
					if (!isFetching) {
						// Set before currPage is raised so the scroll events that keep arriving
						// during the request do not advance the page again.
						isFetching = true;
						
						currPage++;
						getNews(false, false);
					}
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		handler.postDelayed(delayedRecycle, 500);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// isResuming makes progressVisibility use the large in-layout spinner instead of the
		// header bar's until newsReady clears it.
		isResuming = true;
		
		// Cancels a pending delayedRecycle from onPause, so a short pause keeps the rows.
		handler.removeCallbacks(delayedRecycle);
		
		// Before the first load completes, the fetch started in onCreate delivers newsReady, so
		// resume does nothing extra. Only the last page's model is kept, so a list past its first
		// page starts again from the first page.
		if (initialized && currPage > 1) {
			getNews(false, true);
		} else if (initialized) {
			progressVisibility(View.VISIBLE);
			handler.post(newsReady);
		}
	}
	
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	
	@Override
	public void onDataReady(Object data) {
		newsDataModel = (NewsDataModel) data;
		handler.post(newsReady);
	}
	
	
	/**
	 * After the first load, and when not resuming, progress shows in the parent's header bar;
	 * before that, or during a resume, the large spinner in this layout is used.
	 */
	private void progressVisibility(int visible) {
		News parent = (News)getParent();
		if (initialized && !isResuming) {
			parent.getHeaderBar().setProgressVisibility(visible);
        } else {
        	progress.setVisibility(visible);
        }
	}
	
	
	private class NewsListAdapter extends AbstractListAdapter {
		/**
		 * makeView overwrites holder for each new row and getView fills it right away, so holder
		 * always refers to the row made last.
		 */
		private FullAvatarRowViewHolder holder;
		
		public NewsListAdapter(NewsList activity) {
			super(activity.getApplicationContext());
			// Built rows are kept by list position; getView returns a cached row as it stands,
			// without rebinding data.
			views = new SparseArray<View>();
		}
		
		/**	the main construction */
        public View getView(int position, View convertView, ViewGroup parent) {
        	View rowView;  
        	
        	// With no items a bare TextView is returned and is not cached.
        	if (items.isEmpty()) {
        		//empty placeholder row
        		rowView = new TextView(context);
        	} else {
        		// Once more than 10 rows are cached, rows scrolled above the screen release their
        		// avatars and the whole cache is emptied, so every row is rebuilt when next
        		// needed.
        		if (views.size()>10) {
        			recycle(false);
        		}
        		
        		rowView = views.get(position);
        		
        		if (rowView == null) {
        			rowView = makeView(parent);
        			views.put(position, rowView);
        			
        			DataRow row = items.get(position);
        			holder.avatar.setRoundedCorner(7.0F);
        			
        			String val = row.getValue("thumbnail");
        			holder.avatar.setImageUrl(val);
        			
        			ViewBuilder.titleText(holder.title, row.getValue("title"));
        			ViewBuilder.bodyText(holder.body, row.getValue("description"));
        			holder.body.setMaxLines(4);
        			
        			holder.timeago = ViewBuilder.timeAgoText(holder.timeago, 
															 DateUtil.getTimeElapsed(row.getValue("pub_date")));
        			
        			val = row.getValue("total_comments");
        			// Tapping the comment bubble opens the same preview as tapping the row.
        			ViewBuilder.commentBubble(holder.commentControl, val, new PreviewRunnable(position));
        			
        			//create hairline and alternating colored background
        			ViewBuilder.listViewRow(rowView, position, NewsList.this.hasCustomBgImage(), null);
        		}
        	} 
        	return rowView;
        }
        
        
        private View makeView(ViewGroup parent) {
            View rowView = mInflater.inflate(R.layout.full_avatar_row, parent, false);
            
            holder = new FullAvatarRowViewHolder();
            holder.body = (TextView) rowView.findViewById(R.id.body);
            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
            holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.avatar.init(null, null,
							   65,
							   65);
            holder.commentControl = (RelativeLayout) rowView.findViewById(R.id.comment_bubble_control);
            
            rowView.setTag(holder);
            
            return rowView;
        }
        
        
        /**
         * Reads each cached row's position on screen; a row whose top is above the screen, or
         * every row when recycleAll is true, has its avatar recycled and its holder's avatar
         * cleared. The map is emptied afterwards in every case, so rows still visible are rebuilt
         * on the next getView.
         */
        private void recycle(boolean recycleAll) {
        	int cnt = views.size();
        	for (int i = 0; i < cnt; i++) {
        		View view = views.get(views.keyAt(i));
        		int location[] = new int[2];
        		view.getLocationOnScreen(location);
        		if (recycleAll || location[1] < 0) {
        			FullAvatarRowViewHolder vh = (FullAvatarRowViewHolder) view.getTag();
        			if (recycleAll) {
        				vh.avatar.recycle(true);
        			} else {
        				vh.avatar.recycle();
        			}
        			vh.avatar = null;
        		}
        	}
        	views.clear();
        	System.gc();
        }
        
        
        @Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
			// The featured header, when shown, takes list position 0.
			position -= ((ListView) adapter).getHeaderViewsCount();
			// A negative position means the header was tapped, which opens nothing.
			if (position >= 0) (new PreviewRunnable(position)).run();
		} 
        
        
        /** Sets the data in the listview adapter, appending for pages after the first */
		public void setItems(NewsDataModel data, String newsType, int page) {
			ArrayList<DataRow> lItems = data.getNewsType(newsType);
			
			// Page 1 replaces the list, later pages are appended, so a refresh or a resume on page
			// 1 never duplicates rows.
			if (page == 1) items.clear(); //most likely a refresh
			
			for (DataRow item : lItems) {
				items.add(item);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Opens NewsPreview for the row at position in the adapter's items, passing its id, guid
		 * and type; a row with an empty guid opens nothing, since the preview loads its detail by
		 * guid.
		 */
		public class PreviewRunnable implements Runnable {
			private int position;
			
			public PreviewRunnable(int position) {
				this.position = position;
			}
			
			public void run() {
				DataRow row = items.get(position);
				String guid = row.getValue("guid");
				if (!Utils.isEmpty(guid)) {
					Intent intent = new Intent(context, NewsPreview.class);
			    	intent.putExtra("com.zalralor.application.id", row.getValue("id"));
			    	intent.putExtra("com.zalralor.application.guid", guid);
			    	intent.putExtra("com.zalralor.application.newsType", row.getValue("type"));
			    	NewsList.this.startActivity(intent);
				}
			} 
		} //end inner class PreviewRunnable
	} //end inner class NewsListAdapter
}
