/*
 * Screen for writing and sending one direct message. The button calls send, which checks the text,
 * shows the spinner and posts the form on a new thread. The thread stores the server's answer in
 * response and posts sent to the handler, which reads it on the UI side. The ids come from the
 * extras when the thread runs.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroToast;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Composes a direct message from app.deviceId to app.userId in the thread app.parentId ("0" starts
 * one) and posts it; the thread shows it when the caller reloads on return.
 */
public class DirectMessaging extends AbstractActivity {

	public static final String TAG = DirectMessaging.class.getName();

	private EditText message;
	/**
	 * Written by the background thread and read only in the sent runnable after the handler post.
	 */
	private String response;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mailmessage);

		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.direct_message));
		headerBar.configure(null, null, null);

		message = (EditText) findViewById(R.id.message);
		ViewBuilder.button((Button) findViewById(R.id.submit_button), getString(R.string.send_message), new Runnable() {
			public void run() {
				send();
			}
		});
	}

	private void send() {
		// Trimmed before the check, so a message of only spaces is rejected as empty.
		final String body = message.getText().toString().trim();
		if (Utils.isEmpty(body)) {
			MoroToast.makeText(context, R.string.error_msg_empty, Toast.LENGTH_SHORT);
			return;
		}
		findViewById(R.id.progress_component_large).setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("device_id", extras.getString("com.zalralor.application.deviceId")));
				params.add(new BasicNameValuePair("to_device_id", extras.getString("com.zalralor.application.userId")));
				params.add(new BasicNameValuePair("parent_id", extras.getString("com.zalralor.application.parentId")));
				params.add(new BasicNameValuePair("body", body));
				String url = confMan.getMessagesPostUrl();
				// This is a blocking network call, which is why it runs on its own thread.
				response = HttpClient.getInstance(context).postRequest(url, params);
				handler.post(sent);
			}
		}, StringHelper.buildString(TAG, "->", "send()")).start();
	}

	private Runnable sent = new Runnable() {
		public void run() {
			findViewById(R.id.progress_component_large).setVisibility(View.GONE);
			// Only the exact answer "true" counts as sent. null or any other text shows the error
			// and keeps the screen open with the typed text, so the user can retry.
			if ("true".equals(response)) {
				MoroToast.makeText(context, R.string.message_sent_successfully, Toast.LENGTH_SHORT);
				finish();
			} else {
				MoroToast.makeText(context, R.string.error_sending_message, Toast.LENGTH_LONG);
			}
		}
	};
}
