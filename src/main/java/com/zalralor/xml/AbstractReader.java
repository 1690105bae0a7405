package com.zalralor.xml;

import android.content.Context;

import java.io.IOException;

/**
 * Reads a plist feed into its root dictionary.
 */
public abstract class AbstractReader {

	/**
	 * Throws IOException when the url gives no data, PlistReaderException when the data is not a
	 * plist with a dictionary at its root.
	 */
	public abstract PlistProperties parse(String url, Context context) throws PlistReaderException, IOException;
}
