/*
 * Downloads a property list from the given URL, parses it and turns each dictionary in its
 * "homephotos" array into two parallel records: a map and a DataRow, both holding the same string
 * values. Image URLs are rewritten on the way in, so they ask for a size tied to the screen and a
 * format picked from the configured home gallery style. The screen size and the configuration are
 * captured in the constructor before the loop, because getScaledImageUrl reads them. Callers read
 * the results through getPhotos and getPhotosDataRow, which return the live lists.
 */
package com.zalralor.models;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.Utils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HomePhotosDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = HomePhotosDataModel.class.getName();

	
	public static final String HOME_PHOTOS = "homephotos";
	public static final String GUID = "guid";
	public static final String TITLE = "title";
	public static final String PUB_DATE = "pubDate";
	public static final String CAPTION = "caption";
	public static final String IMG = "img";
	public static final String URL = "url";
	private static final String[] KEYS = {GUID, PUB_DATE, TITLE, IMG, URL, CAPTION};
	
	/**
	 * Static, so every instance shares it and each new instance replaces it; getScaledImageUrl
	 * reads whichever configuration was set last.
	 */
	private static ConfigurationManager confMan;
	private ArrayList<DataRow> itemsDataRow = new ArrayList<DataRow>();
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private int deviceWidth;
	private int deviceHeight;

	public HomePhotosDataModel(String xmlUrl, Context context) {
		try {
			confMan = ConfigurationManager.getConfig(context);
			HttpClient httpClient = HttpClient.getInstance(context);
			byte[] binaryBytes = httpClient.getBinaryBytes(xmlUrl);
			// Any failure from here on (network, parse, cast, missing array) lands in the catch
			// below, which only logs; entries already added stay, so the lists may end up empty or
			// partial.
			NSDictionary plist = (NSDictionary) PropertyListParser.parse(binaryBytes);	
			NSObject[] items = ((NSArray) plist.objectForKey(HOME_PHOTOS)).getArray();
			
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			deviceWidth = display.getWidth();// deprecated
			deviceHeight = display.getHeight();//deprecated

			for (NSObject item : items) {
				// Entries that are not dictionaries are skipped, and keys whose value is not a
				// string are simply left out of both records.
				if (item.getClass().equals(NSDictionary.class)) {
					HashMap<String, Object> itemHash = new HashMap<String, Object>();
					DataRow dataRow = new DataRow();
					for (String key : KEYS) {
						NSObject obj = ((NSDictionary) item).objectForKey(key);
						if (obj != null && obj.getClass().equals(NSString.class)) {
							String value = obj.toString();
							if (IMG.equals(key)) {
								value = getScaledImageUrl(value);
							}
							itemHash.put(key, value);
							dataRow.addData(key, value);
						} 
					}
					// The local array named items shadows this field, hence the explicit this.
					this.items.add(itemHash);
					this.itemsDataRow.add(dataRow);
				} 
			}
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} 
	}

	public ArrayList<HashMap<String, Object>> getPhotos() {
		return items;
	}
	
	public ArrayList<DataRow> getPhotosDataRow() {
		return itemsDataRow;
	}
	
	private String getScaledImageUrl(String imgUrl) {
		StringBuffer buff = new StringBuffer();
		
		if (!Utils.isEmpty(imgUrl)) {
			try {
				String[] imageParts = imgUrl.split("/");
				// Example: a 720 by 1280 display gives 480.0 and 853.33, written below as
				// "480-853" after the int casts truncate.
				double dWidth = deviceWidth / 1.5;
				double dHeight = deviceHeight / 1.5;
					
				imageParts[1] = "";
				// These fixed positions need at least six segments; a shorter URL throws
				// ArrayIndexOutOfBoundsException, which is caught below, and the unchanged URL is
				// returned.
				imageParts[4] = String.valueOf((int)dWidth) + "-" + String.valueOf((int)dHeight);
				
				if ("bottom".equals(confMan.getHomeGalleryStyle()) || "top".equals(confMan.getHomeGalleryStyle())) {
					imageParts[5] = "swpng";
				} else {
					imageParts[5] = "spng";
				}
						
				int partsAppended = 0;
				for (String p : imageParts) {
					if (partsAppended > 0) {
						buff.append("/");
					}
					partsAppended++;
					buff.append(p);
				}
			} catch (Exception e) {
				Logger.loge(TAG, "failed to manipulate home photos URL: " + imgUrl);
				return imgUrl;
			}
		} else {
			return imgUrl;
		}
		
		return buff.toString();
	}
}
