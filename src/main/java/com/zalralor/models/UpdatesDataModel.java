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
 * Rows of the band's status updates.
 * No screen in the app reads them yet: the model only parses its feed, so a broken feed still
 * ends in an error.
 */
public class UpdatesDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = UpdatesDataModel.class.getName();

	public static final String UPDATES = "updates";
	public static final String ID = "id";
	public static final String BODY = "body";
	public static final String CREATED = "created";

	private static final String[] keys = {ID, BODY, CREATED};
	private ArrayList<DataRow> items;

	public UpdatesDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(UPDATES), keys);
	}
}
