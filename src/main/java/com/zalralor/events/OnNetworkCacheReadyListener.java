package com.zalralor.events;

/**
 * Told by CacheThreadNetwork when the model for a feed has been built (and stored under key).
 */
public interface OnNetworkCacheReadyListener {

	void onCacheReady(Object data, Integer key, String url);

	void onCacheError(Exception e, Integer key, String url, String type);
}
