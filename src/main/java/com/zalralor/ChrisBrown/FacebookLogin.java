package com.zalralor.ChrisBrown;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.constants.ResultCodes;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Web login for Facebook and, by the accountType extra, for Weibo and Foursquare, which sign in the
 * same way: the service's page redirects to a URL carrying access_token (and expires_in) after
 * "#", the content server verifies the token, and only a verified token is stored. Results: 106
 * Facebook, 109 Foursquare, 111 Weibo.
 */
public class FacebookLogin extends AbstractWebLogin {
	public static final String TAG = FacebookLogin.class.getName();

	private String service;
	private String token;
	private String exp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which loads the login page.
		service = getIntent().getStringExtra("com.zalralor.application.accountType");
		if (service == null) {
			service = "facebook";
		}
		super.onCreate(savedInstanceState);
	}

	/** The service's <service>_login_url or <service>_verify_url. */
	private String getServiceUrl(String name) {
		int id = getResources().getIdentifier(StringHelper.buildString(service, name), "string", getPackageName());
		return String.format(getString(id), confMan.getBandId());
	}

	@Override
	protected String getLoginUrl() {
		return getServiceUrl("_login_url");
	}

	@Override
	protected void login() {
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("token", token));
				loginResult = HttpClient.getInstance(context).postRequest(getServiceUrl("_verify_url"), params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleLoginResult();
					}
				});
			}
		}, StringHelper.buildString(TAG, "->", "login()")).start();
	}

	/** A non-empty verify answer (Facebook: the user id) signs in; an empty one leaves the user signed out. */
	@Override
	protected void handleLoginResult() {
		progress.setVisibility(View.GONE);
		if (Utils.isEmpty(loginResult)) {
			MoroToast.makeText(context, R.string.login_failed, Toast.LENGTH_LONG);
			return;
		}
		int resultCode;
		if (service.equals("facebook")) {
			prefMan.setStringPreference(PreferenceManager.PREFERENCE_FACEBOOK_FBUID, loginResult);
			prefMan.setStringPreference(PreferenceManager.PREFERENCE_FACEBOOK_SESSION, token);
			prefMan.setBooleanPreference(PreferenceManager.IS_LOGGEDIN_FACEBOOK, true);
			resultCode = ResultCodes.FACEBOOK_LOGIN_SUCCESS;
		} else if (service.equals("foursquare")) {
			prefMan.setStringPreference(PreferenceManager.PREFERENCE_FOURSQUARE_TOKEN, token);
			prefMan.setBooleanPreference(PreferenceManager.IS_LOGGEDIN_FOURSQUARE, true);
			resultCode = ResultCodes.FOURSQUARE_LOGIN_SUCCESS;
		} else {
			prefMan.setStringPreference(PreferenceManager.PREFERENCE_WEIBO_TOKEN, token);
			prefMan.setStringPreference(PreferenceManager.PREFERENCE_WEIBO_EXP, exp);
			resultCode = ResultCodes.WEIBO_LOGIN_SUCCESS;
		}
		MoroToast.makeText(context, R.string.logged_in_msg, Toast.LENGTH_LONG);
		setResult(resultCode, getIntent());
		finish();
	}

	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url.replace("#", "?"));
				token = uri.getQueryParameter("access_token");
				if (Utils.isEmpty(token)) {
					return false;
				}
				// expires_in is in seconds; "0" marks a token without one.
				String expiresIn = uri.getQueryParameter("expires_in");
				exp = Utils.isEmpty(expiresIn) ? "0" : Long.toString(new Date().getTime() + Long.parseLong(expiresIn) * 1000L);
				progress.setVisibility(View.VISIBLE);
				login();
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		};
	}
}
