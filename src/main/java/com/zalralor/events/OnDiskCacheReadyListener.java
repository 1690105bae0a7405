package com.zalralor.events;

/**
 * Told by CacheThreadDisk whether a stored model was read back from the file named by key.
 */
public interface OnDiskCacheReadyListener {

	void onDiskCacheReady(Object data, Integer key, String url, String type);

	void onDiskCacheError(Exception e, Integer key, String url, String type);
}
