/*
 * Hands out plist readers. The one reader fetches a url's bytes and turns them into a
 * PlistProperties tree. An empty fetch becomes IOException, and data that fails to parse or lacks
 * a dictionary root becomes PlistReaderException.
 */
package com.zalralor.xml;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;

import java.io.IOException;

public class PlistFactory {

	/**
	 * Returns a new reader on each call, and the reader keeps no state.
	 */
	public static AbstractReader createReader() {
		return new PlistReader();
	}

	/**
	 * Fetches the bytes through HttpClient (kept intact, so XML and binary plists both parse)
	 * and parses them with dd-plist.
	 */
	private static class PlistReader extends AbstractReader {

		@Override
		public PlistProperties parse(String url, Context context) throws PlistReaderException, IOException {
			byte[] bytes = HttpClient.getInstance(context).getBinaryBytes(url);
			// Null and zero-length results are treated alike, so the parser never sees empty
			// input.
			if (bytes == null || bytes.length == 0) {
				throw new IOException(StringHelper.buildString("no data from ", url));
			}
			NSObject root;
			try {
				// Any parser failure is rewrapped with the url beside its message, and the
				// original stack trace is dropped.
				root = PropertyListParser.parse(bytes);
			} catch (Exception e) {
				throw new PlistReaderException(StringHelper.buildString("not a plist: ", url, " ", e.getMessage()));
			}
			// A plist whose root is an array or a scalar is refused even though it parsed.
			if (!(root instanceof NSDictionary)) {
				throw new PlistReaderException(StringHelper.buildString("no dictionary at the root of ", url));
			}
			return new PlistProperties((NSDictionary) root);
		}
	}
}
