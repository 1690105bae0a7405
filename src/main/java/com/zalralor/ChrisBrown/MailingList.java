/*
 * Collects a name and an e-mail address and checks both on the UI thread. It then posts them as
 * form pairs from a background thread and reports the server's reply in a toast. The worker thread
 * stores the reply in the response field and posts submitted, which reads it back on the handler's
 * thread. A success reply closes the screen.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroToast;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The mailing-list sign-up form: a name and a valid e-mail address, posted to the mailing list.
 * The server answers "true" for a new address and "exists" for one already on the list.
 */
public class MailingList extends AbstractActivity {

	public static final String TAG = MailingList.class.getName();

	private EditText name;
	private EditText email;
	/**
	 * Written by the worker thread before submitted is posted, and read only by that runnable.
	 */
	private String response;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mailing_list);

		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.mailing_list));
		headerBar.configure(null, null, null);

		ViewBuilder.bodyText((TextView) findViewById(R.id.description), getString(R.string.mailing_list_header));
		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		ViewBuilder.button((Button) findViewById(R.id.submit_button), getString(R.string.submit), new Runnable() {
			public void run() {
				submit();
			}
		});
	}

	private void submit() {
		final String nameText = name.getText().toString().trim();
		final String emailText = email.getText().toString().trim();
		// Both fields are trimmed first, so a name made only of spaces counts as empty; the name
		// is checked before the address, and only the first failure is shown.
		if (Utils.isEmpty(nameText)) {
			MoroToast.makeText(context, R.string.error_name_required, Toast.LENGTH_SHORT);
			return;
		}
		if (!Validator.validateEmailAddress(emailText)) {
			MoroToast.makeText(context, R.string.error_invalid_email, Toast.LENGTH_SHORT);
			return;
		}
		// The progress overlay is shown before the thread starts, and submitted hides it whatever
		// the reply.
		findViewById(R.id.progress_component_large).setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("name", nameText));
				params.add(new BasicNameValuePair("email", emailText));
				String url = confMan.getMailingListPostUrl();
				// postRequest runs on the worker thread, so the UI stays responsive while the
				// request is in flight.
				response = HttpClient.getInstance(context).postRequest(url, params);
				handler.post(submitted);
			}
		}, StringHelper.buildString(TAG, "->", "submit()")).start();
	}

	private Runnable submitted = new Runnable() {
		public void run() {
			findViewById(R.id.progress_component_large).setVisibility(View.GONE);
			// Only an exact "true" closes the screen; "exists" keeps the form open with the
			// already-subscribed message, and any other reply, including null, shows try-again.
			if ("true".equals(response)) {
				MoroToast.makeText(context, R.string.request_submitted_successfully, Toast.LENGTH_LONG);
				finish();
			} else if ("exists".equals(response)) {
				MoroToast.makeText(context, R.string.already_subscribed, Toast.LENGTH_LONG);
			} else {
				MoroToast.makeText(context, R.string.error_try_again, Toast.LENGTH_LONG);
			}
		}
	};
}
