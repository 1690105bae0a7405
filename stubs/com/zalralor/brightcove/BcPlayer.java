/*
 * Stand-in for the Brightcove video player, an outside video service. It asks the content stand-in
 * (base_url + "brightcove") for the video's playable URL by id and token, plays it in a VideoView, and
 * shows the not-available dialog when there is none.
 */
package com.zalralor.brightcove;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.VideoView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Utils;

public class BcPlayer extends Activity {

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bc_player);
		final long videoId = getIntent().getLongExtra("com.zalralor.application.videoId", 0);
		final String token = getIntent().getStringExtra("com.zalralor.application.APIToken");
		final String lookup = getString(R.string.base_url) + "brightcove?video_id=" + videoId + "&token=" + Uri.encode(token);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final String url = HttpClient.getInstance(getApplicationContext()).makeHttpGetRequestGetString(lookup);
				handler.post(new Runnable() {
					public void run() {
						play(url);
					}
				});
			}
		}, "BcPlayer").start();
	}

	private void play(String url) {
		if (Utils.isEmpty(url) || !url.startsWith("http")) {
			new AlertDialog.Builder(this).setTitle(R.string.video_not_available_caption)
					.setMessage(R.string.video_not_available_message)
					.setPositiveButton(R.string.video_not_available_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			return;
		}
		VideoView video = (VideoView) findViewById(R.id.videoViewFs);
		video.setVideoURI(Uri.parse(url));
		video.start();
	}
}
