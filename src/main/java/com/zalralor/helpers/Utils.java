/*
 * Static helpers with no shared state. They cover package and intent queries, network and display
 * checks, empty and numeric tests, currency formatting, section-title lookup against
 * ConfigurationManager, bitmap copying, file creation and version ordering. getTitle with an index
 * falls back to getTitle by section name, isLandscapeMode builds on getScreenOrientation, and
 * compareVersion compares strings padded by normalisedVersion.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class Utils {
	public static final String TAG = Utils.class.getName();
	
	
	/**
	 * True when at least one activity would resolve the action and URI as a default-category
	 * match.
	 */
	public static boolean isIntentAvailable(Context context, String action, Uri uri) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action, uri);
		List<ResolveInfo> list =
	        packageManager.queryIntentActivities(intent,
	                PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	
	/**
	 * Scans only launcher activities, so a package with no launcher entry counts as not installed.
	 * The package name is matched ignoring case.
	 */
	public static boolean isPackageInstalled(Context context, String appName) {
		boolean isInstalled = false;

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);

		for (ResolveInfo ri : pkgAppsList) {
			if (ri.activityInfo.packageName.equalsIgnoreCase(appName)) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}
	
	
	/**
	 * True only when every bit of styleToCheck is set. For example, bits 0b0110 with check 0b0010
	 * give true, and check 0b0011 gives false. A check of 0 is always true.
	 */
	public static boolean isStyleOn(final int styleBits, final int styleToCheck) {
		return (styleToCheck == (styleBits & styleToCheck));
	}
	
	
	public static boolean isNetworkUp(Context applicationCtx) {
        ConnectivityManager cm = (ConnectivityManager) applicationCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Counts a network that is still connecting as up; no active network gives false.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	
	public static int getRotation(Context appCtx) {
	    WindowManager winMgr = (WindowManager) appCtx.getSystemService(Context.WINDOW_SERVICE);
	    Display display = winMgr.getDefaultDisplay();
	    return display.getRotation();
	}

	
	public static int getDeviceHeight(Context appCtx) {
	    WindowManager winMgr = (WindowManager) appCtx.getSystemService(Context.WINDOW_SERVICE);
	    Display display = winMgr.getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);
	    return dm.heightPixels;
	}

	
	public static int getDeviceWidth(Context appCtx) {
	    WindowManager winMgr = (WindowManager) appCtx.getSystemService(Context.WINDOW_SERVICE);
	    Display display = winMgr.getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);
	    return dm.widthPixels;
	}

	
    /**
     * Returns the screen orientation of the provided context.
     * When the configured orientation is undefined (0), it is derived from the display size.
     * @return Configuration.ORIENTATION_LANDSCAPE (value == 2) or Configuration.ORIENTATION_PORTRAIT (value == 1)       
     */
	public static int getScreenOrientation(Context context) {		
		// A value of 0 (undefined) falls through to a size comparison. A square screen (width
		// equal to height) counts as portrait.
		int orientation = context.getResources().getConfiguration().orientation;

		if(orientation > 0)
			return orientation;
		
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    int width = dm.widthPixels;
		int height= dm.heightPixels;
		
		if ( width > height )
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		else 
			orientation = Configuration.ORIENTATION_PORTRAIT;
		
		return orientation;
	}

    
    /**
     * Determines if screen is in landscape mode.
     * 
     * @return true (screen is in landscape mode) or false          
     */
    public static boolean isLandscapeMode(Context context) {    	
    	return getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;	
	}
    
    
	/**
	 * Only values that Integer.parseInt accepts count. "12" and "-3" pass, while "1.5", null and
	 * "2147483648" (overflow) all fail.
	 */
	public static boolean isNumeric(String val) {
	    boolean isInt = false;
		try {
			Integer.parseInt(val);
			isInt = true;
		} catch (Exception ignore) {}
	    return isInt;
	}
	
	
	public static boolean isEmpty(String val) {
		// Whitespace-only strings count as empty, as does null.
		return val == null || val.trim().length() <= 0;
	}
	
	
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
	
	
	public static boolean isEmpty(Hashtable<?,?> list) {
		return list == null || list.isEmpty();
	}


	/**
	 * Empty or unparsable input gives the locale's formatted zero. Valid input is parsed a second
	 * time for formatting; for example, "3.5" becomes "$3.50" in a US locale.
	 */
	public static String getCurrencyDisplay(String attrVal) {
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
		String zero = nf.format(0);
		String ret = zero;
		if(!isEmpty(attrVal)) {
			try {
				new BigDecimal(attrVal);
			} catch (NumberFormatException e) {
				return ret;
			}
			ret = nf.format(new BigDecimal(attrVal));
		}
		return ret;
	}


	/**
	 * Takes the tab's display name at the given index and, with spaces removed, looks it up in
	 * section_titles for a localized string. An empty name or any exception, such as a missing
	 * index, falls back to the lookup by section name.
	 */
	public static String getTitle(String currentSection, Context context, int index) {
		String res = "";
		try {
			ConfigurationManager confMan = ConfigurationManager.getConfig(context);
			ArrayList<DataRow> tabData = confMan.getTabData();
			DataRow tabRow = tabData.get(index);
			res = tabRow.getValue("kTabDisplayName");
			if(!isEmpty(res)) {
				Integer stringId = ConfigurationManager.section_titles.get(res.replace(" ", ""));
				if (stringId != null)
					res = context.getString(stringId);
				return res;
			}
		} catch (Exception e) {
			Logger.logd(TAG, e.getMessage());
		}
		res = getTitle(currentSection, context);
		return res;
	}
	
	
	public static String getTitle(String currentSection, Context context) {
		String res;
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		Hashtable<String, String> controllers = confMan.getAllSections();
		// Hashtable key order is unspecified, so if several category keys clean to the same
		// section, any one of them may win.
		final Set<String> fullKeys = controllers.keySet();
		Iterator<String> itr = fullKeys.iterator();

		//first check for a section which may be part of a category 
		while (itr.hasNext()) {
			String key = itr.next();
			if (key.contains("Categories")) {
				// Removing "Categories" from a key such as "NewsViewControllerCategories" leaves
				// "NewsViewController" to compare against currentSection.
				String clean = StringHelper.replaceValues(key, "Categories", "");
				
				if (clean.equals("ShowsViewController"))
					clean = "TourBusViewController";
				
				if (clean.equals(currentSection)) {
					// Category matches return the stored title or the app name without the
					// section_titles translation that the direct lookup below applies.
					res = controllers.get(key);
					if (Utils.isEmpty(res))
						res = confMan.getAppName();
					return res;
				}
			}
		}
		res = controllers.get(currentSection);
		if (Utils.isEmpty(res))
			res = confMan.getAppName();
		else {
			Integer stringId = ConfigurationManager.section_titles.get(res.replace(" ", ""));
			if (stringId != null)
				res = context.getString(stringId);
		}
		return res;
	}
	
	
	/**
	 * Decodes the source and re-encodes it as PNG at quality 100, so the result is not a byte
	 * copy. An undecodable file gives a null bitmap, and the exception from compress is caught and
	 * turns into false.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
	    boolean result = true;
		try {                       
	        Bitmap b = BitmapFactory.decodeFile(oldPath);                                     
	        try (OutputStream fOut = new FileOutputStream(newPath)) {
	        	result = b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	        }
	    } catch(Exception e){
	    	result = false;
	    }
		return result;
	}
	
	
	public static boolean ensureFileExists(String filePath) {
		File file = new File(filePath);
		if (file.exists()) 
			return true;	

		// The first path segment must already exist. For "/sdcard/app/x.png" the prefix is
		// "/sdcard", and a path without a second slash, such as "a.png", returns false.
		int index = filePath.indexOf("/", 1);
		if( index < 1 )
			return false;

		String prefix = filePath.substring(0, index);        

		File prefixFile = new File(prefix);
		if( !prefixFile.exists() )
			return false;

		File parentFolder = file.getParentFile();
		// The result of mkdirs is not checked; a failure surfaces through createNewFile returning
		// false or throwing.
		parentFolder.mkdirs();

		try {
			return file.createNewFile();
		}catch(IOException e){}

		return false;
	}

	
	/**
	 * True when v1 sorts before v2 after padding. "1.2" pads to "   1   2" and "1.10" to "   1
	 * 10"; at the sixth character a space sorts before "1", so the call gives true.
	 */
	public static boolean compareVersion(String v1, String v2) {
		String s1 = normalisedVersion(v1);
		String s2 = normalisedVersion(v2);
		int cmp = s1.compareTo(s2);
		return cmp < 0 ? true:false;
	}

	
	public static String normalisedVersion(String version) {
		return normalisedVersion(version, ".", 4);
	}

	
	public static String normalisedVersion(String version, String sep, int maxWidth) {
		// LITERAL makes the separator match as plain text, since "." would otherwise match any
		// character.
		String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
		StringBuilder sb = new StringBuilder();
		for (String s : split) {
			// Left-pads each part with spaces to maxWidth, so a comparison of strings gives
			// numeric order. Parts longer than maxWidth are not cut, so they can compare wrongly.
			sb.append(String.format("%" + maxWidth + 's', s));
		}
		return sb.toString();
	}
}
