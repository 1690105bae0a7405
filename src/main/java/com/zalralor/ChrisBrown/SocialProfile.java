package com.zalralor.ChrisBrown;

import android.net.Uri;

/**
 * A user's social profile by the social network's user id (app.userId) or user name
 * (app.userName), shown as UserProfile shows a profile.
 */
public class SocialProfile extends UserProfile {

	@Override
	protected String getProfileUrl() {
		String user = userId != null ? userId : extras.getString("com.zalralor.application.userName");
		return String.format(getString(R.string.profile_social_url), confMan.getBandId(), Uri.encode(user));
	}
}
