/*
 * Static factory methods that only construct and return threads: plain named threads, and the
 * network and disk cache threads that carry a URL, context, group id, listener and position. The
 * network variant also takes an optional flag.
 */
package com.zalralor.factory;

import android.content.Context;

import com.zalralor.cache.CacheThreadDisk;
import com.zalralor.cache.CacheThreadNetwork;
import com.zalralor.events.OnDiskCacheReadyListener;
import com.zalralor.events.OnNetworkCacheReadyListener;

public final class ThreadFactory {

	/**
	 * A thread built with only a name has no runnable, so its run() does nothing unless it is
	 * subclassed.
	 */
	public static Thread newThread(final String name) {
		return new Thread(name);
	}

	public static Thread newThread(final Runnable runnable, final String name) {
		return new Thread(runnable, name);
	}
	
	public static CacheThreadNetwork newCacheThreadNetwork(String url, Context ctx, String groupId,
			OnNetworkCacheReadyListener listener, Integer position, boolean isOptional) {
		return new CacheThreadNetwork(url, ctx, groupId, listener, position, isOptional);	
	}
	
	public static CacheThreadDisk newCacheThreadDisk(String url, Context ctx, String groupId,
			OnDiskCacheReadyListener listener, Integer position) {
		return new CacheThreadDisk(url, ctx, groupId, listener, position);	
	}
	
}
