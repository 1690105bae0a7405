/*
 * Lets the user sign in to or out of social services. Sign-in state lives in PreferenceManager:
 * twitter, facebook and foursquare use boolean flags, and other services use "_token" and "_exp"
 * keys. A listener is handed to the next instance through the static nextLoginListener, because
 * each screen is started by intent and cannot receive it directly. Web sign-ins run in
 * FacebookLogin or RenrenLogin for a result. onActivityResult decides what to do by checking
 * whether the list layout was ever set. Twitter signs in on this screen with a background POST.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.ResultCodes;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnUserActionLogin;
import com.zalralor.views.MoroToast;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * With an accountType extra it signs in to that service and passes the result on (twitter 103,
 * facebook 106, foursquare 109, weibo 111, renren 114). Without one it lists the configured
 * services; a tap signs in to one, or out of one already signed in.
 */
public class SocialAccounts extends AbstractActivity {

	public static final String TAG = SocialAccounts.class.getName();

	/**
	 * Static, so it is shared by all instances. onCreate moves it into loginListener and clears
	 * it.
	 */
	private static OnUserActionLogin nextLoginListener;

	private PreferenceManager prefMan;
	/**
	 * Written on the worker thread in loginTwitter and read in the Runnable that thread posts to
	 * handler.
	 */
	private String twitterResult;
	private OnUserActionLogin loginListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefMan = new PreferenceManager(context);
		// Taking the listener and clearing the static stops a listener meant for one sign-in from
		// firing on a later screen.
		loginListener = nextLoginListener;
		nextLoginListener = null;

		String accountType = extras == null ? null : extras.getString("com.zalralor.application.accountType");
		// An unknown accountType, or none, falls through to the list. For example, "twitter" goes
		// straight to the form and "myspace" shows the list.
		if (accountType != null && (accountType.equals("twitter") || isWebLogin(accountType))) {
			login(accountType);
		} else {
			setContentView(R.layout.social_accounts);
			initHeader(R.string.user_accounts);
			showAccounts();
		}
	}

	/** Told, once, when the sign-in of the next SocialAccounts screen opened succeeds (a share waiting for it). */
	public static void setLoginListener(OnUserActionLogin listener) {
		nextLoginListener = listener;
	}

	/** The share and check-in services of this app, capitalised. */
	public static List<String> getServices(ConfigurationManager confMan) {
		// A LinkedHashSet keeps share services first and drops exact duplicates. Share [Twitter,
		// Facebook] plus check-in [Facebook, Foursquare] gives [Twitter, Facebook, Foursquare].
		LinkedHashSet<String> services = new LinkedHashSet<String>(confMan.getShareServices());
		services.addAll(confMan.getCheckinServices());
		return new ArrayList<String>(services);
	}

	/** Whether the preferences hold a sign-in for the service (lower case). */
	public static boolean isLoggedIn(PreferenceManager prefMan, String service) {
		if (service.equals("twitter")) {
			return prefMan.getBooleanPreference(PreferenceManager.IS_LOGGEDIN_TWITTER);
		} else if (service.equals("facebook")) {
			return prefMan.getBooleanPreference(PreferenceManager.IS_LOGGEDIN_FACEBOOK);
		} else if (service.equals("foursquare")) {
			return prefMan.getBooleanPreference(PreferenceManager.IS_LOGGEDIN_FOURSQUARE);
		}
		// Other services, e.g. "weibo", are checked through the keys "weibo_token" and
		// "weibo_exp".
		return prefMan.isLoggedIn(StringHelper.buildString(service, "_token"), StringHelper.buildString(service, "_exp"));
	}

	private static boolean isWebLogin(String service) {
		// Twitter is not included; renren is, though login sends it to RenrenLogin before the
		// general case.
		return service.equals("facebook") || service.equals("weibo") || service.equals("foursquare") || service.equals("renren");
	}

	private void initHeader(int titleId) {
		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(titleId));
		headerBar.configure(null, null, null);
	}

	/** One row a service: sign in, or sign out when signed in. */
	private void showAccounts() {
		LinearLayout table = (LinearLayout) findViewById(R.id.accounts_table);
		// Cleared first so that a rebuild after logout or a result replaces the rows instead of
		// appending to them.
		table.removeAllViews();
		for (String name : getServices(confMan)) {
			// Lower-cased for the preference checks; the original name is kept for the row text.
			final String service = name.toLowerCase();
			// Captured when the row is built, so each change must call showAccounts again for the
			// click to flip between sign-in and sign-out.
			final boolean loggedIn = isLoggedIn(prefMan, service);
			TextView row = (TextView) getLayoutInflater().inflate(R.layout.friends_account_type_row, table, false);
			ViewBuilder.titleText(row, getString(loggedIn ? R.string.logout_btn : R.string.login_to, name));
			// Receives the row's index, which is the child count before addView.
			ViewBuilder.viewListColorBackground(row, table.getChildCount(), false);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (loggedIn) {
						logout(service);
					} else {
						login(service);
					}
				}
			});
			table.addView(row);
		}
	}

	/** Twitter signs in here by user name and password; the other services by their web login. */
	private void login(String service) {
		if (service.equals("twitter")) {
			// Replaces the content view, so this screen no longer holds accounts_table after a
			// Twitter attempt.
			setContentView(R.layout.social_connect);
			initHeader(R.string.login_to_twitter);
			ViewBuilder.button((Button) findViewById(R.id.submit_button), getString(R.string.login_btn), new Runnable() {
				public void run() {
					loginTwitter();
				}
			});
		} else if (service.equals("renren")) {
			// Request code 0, which onActivityResult does not check.
			startActivityForResult(new Intent(this, RenrenLogin.class), 0);
		} else if (isWebLogin(service)) {
			Intent intent = new Intent(this, FacebookLogin.class);
			intent.putExtra("com.zalralor.application.accountType", service);
			startActivityForResult(intent, 0);
		}
	}

	private void logout(String service) {
		if (service.equals("twitter")) {
			prefMan.setBooleanPreference(PreferenceManager.IS_LOGGEDIN_TWITTER, false);
			// Only the password is cleared; the stored user name stays.
			prefMan.setStringPreference(PreferenceManager.PREFERENCE_TWITTER_PASS, null);
		} else if (service.equals("facebook")) {
			prefMan.setBooleanPreference(PreferenceManager.IS_LOGGEDIN_FACEBOOK, false);
			prefMan.setStringPreference(PreferenceManager.PREFERENCE_FACEBOOK_SESSION, null);
		} else if (service.equals("foursquare")) {
			prefMan.setBooleanPreference(PreferenceManager.IS_LOGGEDIN_FOURSQUARE, false);
			prefMan.setStringPreference(PreferenceManager.PREFERENCE_FOURSQUARE_TOKEN, null);
		} else {
			// Only the "_token" key is cleared; "_exp" is left as it is.
			prefMan.setStringPreference(StringHelper.buildString(service, "_token"), null);
		}
		MoroToast.makeText(context, R.string.logged_out_msg, Toast.LENGTH_SHORT);
		showAccounts();
	}

	/** Posts the user name and password; the server answers "true" for a valid pair. */
	private void loginTwitter() {
		// The user name is trimmed but the password is not, so spaces at either end of the
		// password are sent.
		final String username = ((EditText) findViewById(R.id.username_edit)).getText().toString().trim();
		final String password = ((EditText) findViewById(R.id.password_edit)).getText().toString();
		// The posted Runnable hides the spinner on both outcomes.
		findViewById(R.id.progress_component_large).setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", username));
				params.add(new BasicNameValuePair("password", password));
				String url = confMan.getTwitterLoginUrl();
				twitterResult = HttpClient.getInstance(context).postRequest(url, params);
				handler.post(new Runnable() {
					public void run() {
						findViewById(R.id.progress_component_large).setVisibility(View.GONE);
						// A null answer or any other text counts as failure, and the form stays
						// open for another try.
						if ("true".equals(twitterResult)) {
							prefMan.setBooleanPreference(PreferenceManager.IS_LOGGEDIN_TWITTER, true);
							prefMan.setStringPreference(PreferenceManager.PREFERENCE_TWITTER_USERNAME, username);
							prefMan.setStringPreference(PreferenceManager.PREFERENCE_TWITTER_PASS, password);
							MoroToast.makeText(context, R.string.logged_in_msg, Toast.LENGTH_SHORT);
							// loginListener is not told on this path; only onActivityResult calls
							// it.
							setResult(ResultCodes.TWITTER_LOGIN_SUCCESS, getIntent());
							finish();
						} else {
							MoroToast.makeText(context, R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG);
						}
					}
				});
			}
		}, StringHelper.buildString(TAG, "->", "loginTwitter()")).start();
	}

	/** The web login's result: passed on when this screen was opened for one service, else the list shows it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No accounts_table means this instance was opened for a single service. For example, with
		// accountType "weibo" the listener is told unless the login was cancelled, and the result
		// is passed on before finishing.
		if (findViewById(R.id.accounts_table) == null) {
			if (loginListener != null && resultCode != RESULT_CANCELED) {
				loginListener.onUserLoginSuccessfully(deviceId);
			}
			setResult(resultCode, data);
			finish();
		} else {
			showAccounts();
		}
	}
}
