/*
 * Builds HTML from asset templates and shows it in a WebView. constructWebDetail reads a template
 * with constructWebTemplate and fills its placeholders from the content and the configured list
 * colors; loadWebPage loads the result with the assets folder as base URL.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WebHelper {
	
	public static final String TAG = WebHelper.class.getName();

	private static String constructWebTemplate(Context context, String fileName) {
		AssetManager am =  context.getResources().getAssets();
		StringBuilder sb = new StringBuilder();

		// readLine strips line breaks and none are added back, so template lines are joined
		// directly.
		try (BufferedReader br = new BufferedReader( new InputStreamReader( am.open(fileName)) )) {
			String line;

			while ( (line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			// A read failure returns null, which constructWebDetail turns into an empty page.
			Logger.loge(TAG, e.getMessage());
			return null;
		}

		return sb.toString();
	}

	public static String constructWebDetail(Context context, String content, ConfigurationManager confMan) {
		return constructWebDetail(context, content, confMan, "htmltemplates/web_detail.html");
	}
	
	public static String constructWebDetail(Context context, String content, ConfigurationManager confMan, String fileName) {
		String template = constructWebTemplate(context, fileName);
		
		if ( ! Utils.isEmpty(template) ) {
			template = StringHelper.replaceValues(template, "$body$", content); 
			template = StringHelper.replaceValues(template, "$textcolor$", GraphicsHelper.removeAlpha( confMan.getListColorTextBody() ) );
			template = StringHelper.replaceValues(template, "$linkcolor$", GraphicsHelper.removeAlpha( confMan.getListColorTextInfo() ) );

			// The template's own line breaks are already gone, so only newlines from content
			// become <br /> tags.
			template = template.replaceAll("\n", "<br />");
		} else {
			template = "";
		}
		
		return template;
	}
	
	public static void loadWebPage(WebView webView, String webData) {
		loadWebPage(webView, webData, "file:///android_asset/");
	}
	
	public static void loadWebPage(WebView webView, String webData, String baseUrl) {
		// Clearing the cache, including disk files, before loading keeps stale resources from
		// earlier pages out.
		webView.clearCache(true);
		webView.loadDataWithBaseURL(baseUrl, webData, "text/html", "UTF-8", null);
	}
	
}
