/*
 * IMAGES matches any image subtype, while JPEG names one exact type.
 */
package com.zalralor.constants;

public interface MimeTypes {

	String IMAGES = "image/*";
	String JPEG = "image/jpeg";
	
}
