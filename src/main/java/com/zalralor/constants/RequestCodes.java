package com.zalralor.constants;

/**
 * Request codes (200 and up) for onActivityResult().
 *
 */
public interface RequestCodes {	
	
	/**
	 * Codes must stay distinct, or onActivityResult cannot tell two requests apart.
	 */
	int FB_SHARE = 200;
	int TWITTER_SHARE = 201;
	int EMAIL = 202;
	int SHARE = 203;
	int EMAIL_THEN_SHARE = 204;
	int WEIBO_SHARE = 205;
	int RENREN_SHARE = 206;
	
}
