/*
 * Downloads a plist from the given URL and, for each dictionary in its "livestream" array,
 * collects a map that holds its channel_id when that value is a string. The outer try catches
 * parse failures and the inner one catches failures reading the array; both only log, which leaves
 * the list empty or partial.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class LivestreamDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = LivestreamDataModel.class.getName();
	
	public static final String LIVESTREAM = "livestream";
	public static final String CHANNEL_ID = "channel_id";
	
	private static final String[] KEYS = {CHANNEL_ID};
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();


	public LivestreamDataModel(String xmlUrl, Context context) {
		HttpClient httpClient = HttpClient.getInstance(context);
		byte[] binaryBytes = httpClient.getBinaryBytes(xmlUrl);
		try {
			NSDictionary plist = (NSDictionary) PropertyListParser.parse(binaryBytes);
			try {
				NSObject[] channels = ((NSArray) plist.objectForKey(LIVESTREAM)).getArray();
				
				for (NSObject channel : channels) {
					if (channel.getClass().equals(NSDictionary.class)) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						for (String key : KEYS) {
							NSObject obj = ((NSDictionary) channel).objectForKey(key);
							if (obj != null && obj.getClass().equals(NSString.class)) {
								item.put(key, obj.toString());
							}
						}
						// A dictionary without a string channel_id still adds an empty map, so
						// getChannelCount counts it too.
						this.items.add(item);
					}
				}
			} catch (Exception e) {
				Logger.loge(TAG, e.getMessage());
			} 
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
	}

	public ArrayList<HashMap<String, Object>> getItems() {
		return this.items;
	}
	
    public int getChannelCount(){
    	return items.size();
    }   
}
