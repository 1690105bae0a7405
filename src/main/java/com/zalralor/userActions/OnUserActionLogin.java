package com.zalralor.userActions;

/**
 * Told when the user logs in or out.
 */
public interface OnUserActionLogin {
	public void onUserLoginSuccessfully(String deviceId);

	public void onUserLogoutSuccessfully(String deviceId);
}
