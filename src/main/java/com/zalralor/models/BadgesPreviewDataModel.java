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
 * Rows of one badge and the fans who earned it.
 * No screen in the app reads them yet: the model only parses its feed, so a broken feed still
 * ends in an error.
 */
public class BadgesPreviewDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = BadgesPreviewDataModel.class.getName();

	public static final String BADGES = "badges";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String IMG = "img";
	public static final String CREATED = "created";

	private static final String[] keys = {ID, TITLE, DESCRIPTION, IMG, CREATED};
	private ArrayList<DataRow> items;

	public BadgesPreviewDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(BADGES), keys);
	}
}
