package com.zalralor.ChrisBrown;


/**
 * A user's social profile by the social network's user id (app.userId) or user name
 * (app.userName), shown as UserProfile shows a profile.
 */
public class SocialProfile extends UserProfile {

	@Override
	protected String getProfileUrl() {
		String user = userId != null ? userId : extras.getString("com.zalralor.application.userName");
		return confMan.getSocialProfileUrl(user);
	}
}
