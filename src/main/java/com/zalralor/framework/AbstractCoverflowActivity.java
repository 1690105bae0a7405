/*
 * Base for coverflow screens. It holds the item rows and prefetches their images into ImageCache,
 * and it hides the progress view on a data error. Subclasses supply getImageKey to name the image
 * field in each row. preFetchImages caches the first five images with the flag false and the
 * remaining ones with true.
 */
package com.zalralor.framework;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.ImageCache;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.models.DataRow;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements all the functionality for a coverflow activity.
 * Concrete classes must provide the following:
 * 
 * see AbstractActivity
 * 
 * getImageKey() - get the key for the image in the items hash.
 *
 */
public abstract class AbstractCoverflowActivity extends AbstractActivity {

	public static final String TAG_ABSTRACT_CF = AbstractCoverflowActivity.class.getName();
	
	protected UtilityBar headerBar;

	protected RelativeLayout progress;
	protected CoverFlow coverFlow;
	protected TextView title;

	protected ArrayList<DataRow> items;
	
	protected void preFetchImages() {
		// A null key is replaced so getValue always receives a non-null key.
		final String IMG_KEY = getImageKey() == null ? "" : getImageKey();

		final int num = items.size();
		// For 12 items this gives 5 prefetched and 7 in the rest. For 3 items it gives 3 and 0,
		// and the second list is empty.
		final int preFetchCnt = Math.min(num, 5);

		List<String> preFetch = new ArrayList<String>(preFetchCnt);
		for (int i = 0; i < preFetchCnt; i++) 
			preFetch.add(items.get(i).getValue(IMG_KEY));

		ImageCache cache = ImageCache.getInstance();

		cache.put(preFetch, context, false);

		List<String> rest = new ArrayList<String>(num - preFetchCnt);

		for (int i = preFetchCnt; i < num; i++) 
			rest.add(items.get(i).getValue(IMG_KEY));

		cache.put(rest, context, true);
	}
	
	@Override
	public void onDataError(final Exception e) {
		// Posts to the handler so the progress view is changed on the thread that created the
		// activity, whichever thread reports the error.
		handler.post(error);
	}

	protected abstract String getImageKey();

	/**
	 * Needs progress to be assigned by the subclass before an error arrives.
	 */
	protected Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
}
