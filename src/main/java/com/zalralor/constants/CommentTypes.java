/*
 * Lowercase type tags for comments, compared as strings, so TIP_CALC must keep its embedded space.
 */
package com.zalralor.constants;

public interface CommentTypes {	
	
	String LOCATION = "locations";
	String MUSIC = "music";
	String MENUS = "menus";
	String PHOTOS = "photos";
	String VIDEO = "video";
	String USTREAM = "ustream";
	String FAN_WALL = "fanwall";
	String TIP_CALC = "tip calculator";
	String ITEM = "item";
	String SHOW = "show";
}
