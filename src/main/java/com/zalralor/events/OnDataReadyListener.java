package com.zalralor.events;

/**
 * Told by Cache.getFeed of its result: exactly one of onDataReady or onDataError(Exception) per
 * request, on a background thread.
 */
public interface OnDataReadyListener {

	void onDataReady(Object data);

	void onDataError(Exception e);

	void onDataError(Exception e, String tag);
}
