package com.zalralor.userActions;

/**
 * Told by UtilityBar, from its worker thread, that an item was added to the favourites.
 */
public interface OnUserActionFavorite {
	public void onFavoriteSuccess(String deviceId, String guid, String controller, String response);
}
