/*
 * Resolves a scanned URL with an HTTP request made on the constructing thread, then passes any
 * non-empty result to LaunchActionHelper with the "unlock" action.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;

public class QRActivityStarter {
	
	public static final String TAG = QRActivityStarter.class.getName();
	
	public QRActivityStarter(String url, Context context) {
		HttpClient httpClient  = HttpClient.getInstance(context);
		String sUrl = httpClient.executeHttpMethod(url);
		if (!Utils.isEmpty(sUrl))
			new LaunchActionHelper(context, sUrl, 
					"unlock");
	}

}
