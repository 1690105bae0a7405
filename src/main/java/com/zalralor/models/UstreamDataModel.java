package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Rows of the band's Ustream channels.
 * No screen in the app reads them yet: the model only parses its feed, so a broken feed still
 * ends in an error.
 */
public class UstreamDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = UstreamDataModel.class.getName();

	public static final String USTREAM = "ustream";
	public static final String CHANNEL_ID = "channel_id";
	public static final String TITLE = "title";

	private static final String[] keys = {CHANNEL_ID, TITLE};
	private ArrayList<DataRow> items;

	public UstreamDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(USTREAM), keys);
	}
}
