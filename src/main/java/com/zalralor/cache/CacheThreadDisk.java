package com.zalralor.cache;

import android.content.Context;

import com.zalralor.events.OnDiskCacheReadyListener;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.StringHelper;

import java.io.FileNotFoundException;

/**
 * Background worker that reads the model stored under the key (see CacheThreadNetwork) and
 * reports it, or reports a miss when no readable copy exists.
 */
public class CacheThreadDisk extends Thread {

	public static final String TAG = CacheThreadDisk.class.getName();

	private Context context;
	private String url;
	private String type;
	private OnDiskCacheReadyListener callback;
	private Integer key;

	public CacheThreadDisk(String url, Context context, String type, OnDiskCacheReadyListener callback, Integer key) {
		super(StringHelper.buildString(TAG, "->", type));
		this.url = url;
		this.context = context;
		this.type = type;
		this.callback = callback;
		this.key = key;
	}

	@Override
	public void run() {
		final String filename = String.valueOf(key);
		Object data = FileSystemAccessor.getInstance().getReadFileToObject(context, filename);
		if (data != null) {
			callback.onDiskCacheReady(data, key, url, type);
		} else {
			callback.onDiskCacheError(new FileNotFoundException(filename), key, url, type);
		}
	}
}
