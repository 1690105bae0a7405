/*
 * Reads a single store link from a plist feed and exposes it through getLink.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.helpers.Logger;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;

public class StoreDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = StoreDataModel.class.getName();

	public static final String LINK = "link";

	private String link;

	/**
	 * A feed without a link leaves it null, and Store then tells the user.
	 */
	public StoreDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		// Only the lookup of link is guarded: a failure there is logged and leaves link null,
		// while a failed parse above still leaves the constructor as an exception.
		try {
			link = (String) properties.getProperty(LINK);
		} catch (PlistReaderException e) {
			Logger.loge(TAG, e.getMessage());
		}
	}

	public String getLink() {
		return link;
	}
}
