package com.zalralor.userActions;

/**
 * Listener type that UtilityBar keeps for image saving; nothing is called on it.
 */
public interface OnUserActionSavingImage {
}
