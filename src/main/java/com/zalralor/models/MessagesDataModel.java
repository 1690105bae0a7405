/*
 * Parses a plist, takes the "messages" array found by recursive lookup and builds one DataRow per
 * message with its id, parent, sender details, body, timestamps and reply count, in the order of
 * the keys field. Messages are retrieved as the list or by id, or counted.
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
import java.util.ArrayList;
import java.util.Vector;

public class MessagesDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = MessagesDataModel.class.getName();
	
	public static final String MESSAGES = "messages";
	
	public static final String MESSAGE_ID = "id";
	public static final String PARENT_ID = "parent_id";
	public static final String DEVICE_ID = "from_device_id";
	public static final String APP_ID = "app_id";
	/**
	 * This is the same plist key as DEVICE_ID; the keys field uses this name, so both constants
	 * read the one field.
	 */
	public static final String SENDER_DEVICE_ID = "from_device_id";
	public static final String SENDER_DEVICE_NICKNAME = "nickname";
	public static final String SENDER_DEVICE_IMAGE = "profile_image";
	public static final String BODY = "body";
	public static final String CREATED = "created";
	public static final String TIMEAGO = "timeago";
	public static final String REPLY_COUNT = "reply_count";
	public static final String REPLIES = "replies";
	
	/**
	 * REPLIES is not listed here, so nested replies are not copied into the rows.
	 */
	private String[] keys = {MESSAGE_ID, PARENT_ID, SENDER_DEVICE_ID, APP_ID, SENDER_DEVICE_NICKNAME, SENDER_DEVICE_IMAGE, BODY, CREATED, TIMEAGO, REPLY_COUNT};
	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	public MessagesDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		Vector<PlistProperties> dicts = (Vector<PlistProperties>)properties.getPropertyRecursive(MESSAGES);
		
		// An empty messages array throws EmptyPlistException instead of giving an empty model.
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}
		for (int i=0; i<dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			
			for (int k = 0; k < keys.length; k++) {
				// Setting the key first keeps it even when the read fails and the value stays
				// null.
				data.keys[k] = keys[k];
				try {
					data.values[k] = (String)dicts.get(i).getProperty(keys[k]);
				} catch (Exception e){
					Logger.loge(TAG, e.getMessage());
				}
			}
			items.add(data);
		}
	}
	
	public ArrayList<DataRow> getMessages() {
		return items;
	}
	
	/**
	 * Linear search by message id; null is returned when nothing matches.
	 */
	public DataRow getMessage(String id) {
		for (DataRow item : items) {
			if (item.getValue(MESSAGE_ID).equals(id)) {
				return item;
			}
		}
		
		return null;
	}
	
	public int getCount() {
		try {
			return this.items.size();
		} catch (NullPointerException e) {
			return 0;
		}
	}

}
