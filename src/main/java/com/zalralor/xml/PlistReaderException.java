/*
 * Checked error for unusable plist data or a missing requested key.
 */
package com.zalralor.xml;

public class PlistReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlistReaderException(String message) {
		super(message);
	}
}
