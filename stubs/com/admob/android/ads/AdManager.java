package com.admob.android.ads;

/**
 * Stand-in for the AdMob SDK's AdManager (the SDK can't be had): it keeps the publisher id.
 */
public class AdManager {
	private static String publisherId;

	public static void setPublisherId(String id) {
		publisherId = id;
	}
}
