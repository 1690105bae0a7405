package com.zalralor.userActions;

/**
 * Told by UtilityBar, on the UI thread, that a comment or reply was posted.
 */
public interface OnUserActionCommentPost {
	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType);
}
