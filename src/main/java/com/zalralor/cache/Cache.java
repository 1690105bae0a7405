package com.zalralor.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalralor.ChrisBrown.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.events.OnDiskCacheReadyListener;
import com.zalralor.events.OnNetworkCacheReadyListener;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;

import java.util.concurrent.TimeoutException;

/**
 * Loads feeds into their models. A request reads the copy stored on disk unless it asks for fresh
 * data; with no copy, or fresh, it builds the model from the network (which also stores it). After a
 * disk hit the stored copy is refreshed from the network in the background, for the next request.
 * The file of a feed is named by url.hashCode().
 */
public class Cache {

	public static final String TAG = Cache.class.getName();

	private static Cache instance;
	private static boolean suspendTimeoutNotifications = false;

	private Handler handler = new Handler(Looper.getMainLooper());

	private Cache() { }

	public static synchronized Cache getInstance() {
		if (instance == null) {
			instance = new Cache();
		}
		return instance;
	}

	/**
	 * While true, a timed-out request is reported to its listener only, without a toast.
	 */
	public static void setSuspendTimeoutNotifications(boolean suspend) {
		suspendTimeoutNotifications = suspend;
	}

	public void getFeed(String url, Context ctx, boolean fresh, String type, OnDataReadyListener listener) {
		getFeed(url, ctx, fresh, type, listener, 0);
	}

	/**
	 * The listener gets exactly one onDataReady or onDataError(Exception), on a background thread.
	 * When timeoutMs (if above 0) passes first, that is onDataError(TimeoutException); a late model
	 * is still stored.
	 */
	public void getFeed(String url, Context ctx, boolean fresh, String type, OnDataReadyListener listener, long timeoutMs) {
		Request request = new Request(url, ctx, type, listener);
		if (timeoutMs > 0) {
			handler.postDelayed(request, timeoutMs);
		}
		if (fresh) {
			request.fromNetwork();
		} else {
			ThreadFactory.newCacheThreadDisk(url, ctx, type, request, url.hashCode()).start();
		}
	}

	/**
	 * One getFeed call. As a Runnable it is the timeout.
	 */
	private class Request implements Runnable, OnDiskCacheReadyListener, OnNetworkCacheReadyListener {

		private String url;
		private Context context;
		private String type;
		private OnDataReadyListener listener;
		private boolean done = false;
		private volatile boolean onDisk = true;

		Request(String url, Context context, String type, OnDataReadyListener listener) {
			this.url = url;
			this.context = context;
			this.type = type;
			this.listener = listener;
		}

		void fromNetwork() {
			onDisk = false;
			ThreadFactory.newCacheThreadNetwork(url, context, type, this, url.hashCode(), true).start();
		}

		/**
		 * True for the first outcome only.
		 */
		private synchronized boolean finish() {
			if (done) {
				return false;
			}
			done = true;
			handler.removeCallbacks(this);
			return true;
		}

		@Override
		public void onDiskCacheReady(Object data, Integer key, String url, String type) {
			if (finish()) {
				listener.onDataReady(data);
			}
			ThreadFactory.newCacheThreadNetwork(url, context, type, null, key, false).start();
		}

		@Override
		public void onDiskCacheError(Exception e, Integer key, String url, String type) {
			fromNetwork();
		}

		@Override
		public void onCacheReady(Object data, Integer key, String url) {
			if (finish()) {
				listener.onDataReady(data);
			}
		}

		@Override
		public void onCacheError(Exception e, Integer key, String url, String type) {
			if (finish()) {
				listener.onDataError(e);
			}
		}

		@Override
		public void run() {
			if (finish()) {
				Logger.loge(TAG, StringHelper.buildString("TIMEOUT for type", " -> ", type, " ", url));
				if (!suspendTimeoutNotifications) {
					Toast.makeText(context.getApplicationContext(), onDisk ? R.string.disk_timeout : R.string.network_timeout,
							Toast.LENGTH_LONG).show();
				}
				listener.onDataError(new TimeoutException());
			}
		}
	}
}
