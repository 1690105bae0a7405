package com.zalralor.userActions;

/**
 * Told by UtilityBar that an item was shared. The last argument is the server's reply, or the name
 * of the saved image file when the image was shared (that call comes from a worker thread).
 */
public interface OnUserActionSharing {
	public void onItemShared(String deviceId, String guid, String parentId, String commentType, String response);
}
