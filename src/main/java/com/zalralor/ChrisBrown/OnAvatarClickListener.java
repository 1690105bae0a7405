/*
 * Click listener for avatars, on single views and on list rows, that opens a profile screen. A
 * non-empty userId wins and opens UserProfile; otherwise a twitterProfileId opens SocialProfile.
 * When neither is set the click does nothing.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.helpers.Utils;

public class OnAvatarClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String userId;
	private String twitterProfileId;
	private Context context;
	
	public OnAvatarClickListener(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}
	
	public OnAvatarClickListener(Context context, String userId, String twitterProfileId) {
		this.context = context;
		this.userId = userId;
		this.twitterProfileId = twitterProfileId;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		if (!Utils.isEmpty(userId)) {
			intent = new Intent(context, UserProfile.class);
			// NEW_TASK lets the start work when the stored context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.zalralor.application.userId", userId);
		} else if (twitterProfileId != null) {
			//open the social network profile
			intent = new Intent(context, SocialProfile.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			//Allows the user to click from within a comment to view a Twitter user's
			//profile page
			try {
				// A value that parses as an int, such as "12345", goes as userId; anything else,
				// such as a handle or a number too large for an int, goes as userName.
				Integer.parseInt(twitterProfileId);
				intent.putExtra("com.zalralor.application.userId", twitterProfileId);
			} catch (NumberFormatException e) {
				//it's a string
				intent.putExtra("com.zalralor.application.userName", twitterProfileId);
			} //end try/catch
		} //end ifelse
		
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's position is ignored, so every row wired to this listener opens the same
		// profile.
		onClick(view);
	}
}
