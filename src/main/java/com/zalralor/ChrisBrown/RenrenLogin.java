package com.zalralor.ChrisBrown;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.constants.ResultCodes;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RenrenLogin extends AbstractWebLogin {
	public static final String TAG = RenrenLogin.class.getName();

	@Override
	protected String getLoginUrl() {
		return confMan.getRenrenLoginUrl();
	}
	
	/**
	 * The verify request runs off the UI thread. Its result comes back through handler, so views
	 * are only touched on the UI thread.
	 */
	@Override
	protected void login() {
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {

				HttpClient httpClient = HttpClient.getInstance(context);
				String url = confMan.getRenrenVerifyUrl();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();				
				// Sends the token that didLogin saved, so login must run after didLogin succeeds.
				params.add(new BasicNameValuePair("token", prefMan.getStringPreference("renren_token")));
				loginResult = httpClient.postRequest(url, params);

				handler.post(new Runnable() {

					@Override
					public void run() {
						handleLoginResult();
					}

				});
			}
		}
				, StringHelper.buildString(TAG, "->", "loginRenren()")).start();
	}
	
	@Override
	protected void handleLoginResult() {
		// A null or empty response drops the token didLogin stored, so the user stays signed out.
		// On success, result code 114 is returned to the caller together with the original intent.
		if (!Utils.isEmpty(loginResult)) {
			progress.setVisibility(View.GONE);
			Toast.makeText(context, R.string.logged_in_msg, Toast.LENGTH_LONG).show();
			setResult(ResultCodes.RENREN_LOGIN_SUCCESS, getIntent());
			finish();
		} else {
			prefMan.setStringPreference("renren_token", null);
		}
	}	
	
	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClientImpl();
	}
	
	private final class WebViewClientImpl extends WebViewClient {
		
		// check the url if is like http://api.renren.com/#access_token=xxx&expires_in=yyy
		// then we can get the tokens by parsing the string

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (didLogin(url)) {
				try {
					// Cookies are cleared once the token is captured, so the next web login starts
					// with no old session. A failure here is only logged.
					CookieManager.getInstance().removeAllCookie(); // remove all cookies 
					CookieManager.getInstance().removeSessionCookie(); // remove all session cookies
					
				} catch (Exception e) {
					Logger.logd(TAG, "Unable to remove RENREN webView cookies");
				}
				
				login();
				// Returning true stops the WebView from loading the redirect page.
				return true;
			}
			
			return false;
		}		
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.logd(TAG, description);
		}
	     @Override
	     public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError error) {
	     		// Any certificate error cancels the load instead of proceeding.
	     		sslErrorHandler.cancel();
	     }
	     
	    @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (url.contains(getString(R.string.renren_login_url))) {
				progress.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Returns true only when the URL carries a non-empty access_token. The token and its
		 * expiry are saved to preferences as part of the check.
		 */
		public boolean didLogin(String url) {
			// replace it since we cant parse a url with #, but if we replace with ? we can parse it.
			url = url.replace("#", "?");
			Uri uri = Uri.parse(url);
			String token = uri.getQueryParameter("access_token");
			String exp = uri.getQueryParameter("expires_in");
			
			boolean loggedIn = false;
			if (!Utils.isEmpty(token)) {
				prefMan.setStringPreference("renren_token", token);
				
				if (Utils.isEmpty(exp)) {
					// "0" marks a token that came without expires_in.
					prefMan.setStringPreference("renren_exp", "0");
				} else {
					// Calculate and record the timestamp when the token is expired
					Date now = new Date();
					// expires_in is in seconds. For example, 3600 gives now + 3,600,000 ms. A
					// non-numeric value throws after the token has already been saved.
					Long expTimestamp = now.getTime() + Long.parseLong(exp) * 1000L;
					prefMan.setStringPreference("renren_exp", Long.toString(expTimestamp));
				}
				
				loggedIn = true;
			}

			return loggedIn;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);	
		}	
	}
}
