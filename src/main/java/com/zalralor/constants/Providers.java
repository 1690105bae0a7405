/*
 * Identifiers and endpoints for outside services: lowercase provider names, custom-scheme and web
 * URLs, and two service lists.
 */
package com.zalralor.constants;

public interface Providers {
	String FACEBOOK = "facebook";
	String TWITTER = "twitter";
	String YOU_TUBE = "youtube";
	String DAILY_MOTION = "dailymotion";
	String RENREN = "renren";
	String WEIBO = "weibo";
	String VIMEO = "vimeo";
	String USTREAM_PROTOCOL = "ustream://tv.ustream.player";
	String FOURSQUARE = "foursquare";
	/**
	 * Ends with the query key, so an app package name is appended directly to form the store link.
	 */
	String MARKET_APP_URL = "market://details?id=";
	String TWITTER_URL ="http://www.twitter.com";
	String FB_LOGIN_URL = "https://www.facebook.com/login.php";
	String FB_LOGIN_MOBILE_URL = "https://m.facebook.com";
	/**
	 * Starts with a slash and has no host, as FOURSQUARE_SESSION_URL does.
	 */
	String FB_SESSION_URL = "/services/fbandroid/facebookSession";
	String MORO_PRIVACY_URL ="http://app-vendor.example/home/privacy";
	String MOZES_TOS_URL = "http://www.mozes.com/go/tos";
	String FOURSQUARE_URL = "https://foursquare.com";
	String FOURSQUARE_SESSION_URL = "/services/foursquareconnect";
	String ITUNES_URL = "itms://itunes.apple.com";
	String AMAZON 		= "amazon";
	String ADMOB 		= "admob";
	/**
	 * Both lists repeat the provider literals rather than referencing the constants above, so they
	 * match those constants by value only.
	 */
	String[] SHARE_SERVICES = {"facebook", "twitter", "weibo", "renren"};
	String[] CHECKIN_SERVICES = { "facebook", "foursquare" };
}
