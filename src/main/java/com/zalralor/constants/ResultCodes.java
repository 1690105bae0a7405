/*
 * Integer codes for activity results and HTTP redirect checks, plus two tag strings.
 */
package com.zalralor.constants;

/**
 * Result codes for onActivityResult() and HTTP redirect status codes.
 *
 */
public interface ResultCodes {
	
	// redirect URLs
	int URL_NO_REDIRECT 			= 200;
	/**
	 * These match standard HTTP status numbers: 200 means no redirect, and the 3xx values are
	 * redirect statuses, listed here out of numeric order.
	 */
	int URL_MULTIPLE_CHOICES 		= 300;
	int URL_MOVED_PERMANENTLY 		= 301;
	int URL_REDIRECT_SEE_OTHER 		= 303;
	int URL_NON_SPECIFIED_REDIRECT 	= 302;
	int URL_TEMPORARY_REDIRECT 		= 307;
	
	// service logins/shares
	int EMAIL_SUBMIT_SUCCESS 	= 101;
	/**
	 * Together with the code above, the service codes run from 101 to 116 without gaps, clear of
	 * Android's RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	int EMAIL_SUBMIT_FAILURE 	= 102;
	int TWITTER_LOGIN_SUCCESS 	= 103;
	int TWITTER_LOGOUT_SUCCESS 	= 104;
	int TWITTER_SHARE_SUCCESS 	= 105;	
	int FACEBOOK_LOGIN_SUCCESS 	= 106;
	int FACEBOOK_LOGOUT_SUCCESS = 107;
	int FACEBOOK_SHARE_SUCCESS 	= 108;
	int FOURSQUARE_LOGIN_SUCCESS = 109;
	int FOURSQUARE_LOGOUT_SUCCESS = 110;
	int WEIBO_LOGIN_SUCCESS = 111;
	int WEIBO_LOGOUT_SUCCESS = 112;
	int WEIBO_SHARE_SUCCESS = 113;
	int RENREN_LOGIN_SUCCESS = 114;
	int RENREN_LOGOUT_SUCCESS = 115;
	int RENREN_SHARE_SUCCESS = 116;
	
	// tags
	String TRUE = "true";
	/**
	 * TRUE and FALSE hold the same strings as Vals.TRUE and Vals.FALSE.
	 */
	String FALSE = "false";

}
