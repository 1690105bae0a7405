package com.zalralor.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Reads and writes serialized objects in the app's files directory (and, for markers, its cache
 * directory). Reads and writes are serialized on the single instance, so a reader never sees a
 * half-written file.
 */
public class FileSystemAccessor {

	public static final String TAG = FileSystemAccessor.class.getName();

	private static FileSystemAccessor instance;

	private FileSystemAccessor() { }

	public static synchronized FileSystemAccessor getInstance() {
		if (instance == null) {
			instance = new FileSystemAccessor();
		}
		return instance;
	}

	/**
	 * Null when the file is missing, unreadable or holds another class version.
	 */
	public synchronized Object getReadFileToObject(Context context, String name) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(name));
			return in.readObject();
		} catch (Exception e) {
			Logger.logd(TAG, StringHelper.buildString("no object in file ", name, ": ", e.getMessage()));
		} finally {
			close(in);
		}
		return null;
	}

	/**
	 * False on any failure, e.g. an object that is not Serializable.
	 */
	public synchronized boolean putObjectToFile(Context context, String name, Object obj) {
		try {
			return write(context.openFileOutput(name, Context.MODE_PRIVATE), obj);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * Writes to cacheDir/name. A null object is written too, so the file then exists as a marker.
	 */
	public synchronized boolean putObjectToCache(Context context, String name, Object obj) {
		try {
			return write(new FileOutputStream(new File(context.getCacheDir(), name)), obj);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		return false;
	}

	private boolean write(OutputStream os, Object obj) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(os);
			out.writeObject(obj);
			out.flush();
			return true;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} finally {
			close(out != null ? out : os);
		}
		return false;
	}

	private void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
	}
}
