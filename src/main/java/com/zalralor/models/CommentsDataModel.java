package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * One page of comments (the fan wall, or the replies to one comment) with the server's total and,
 * for replies, the comment they answer.
 */
public class CommentsDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = CommentsDataModel.class.getName();

	public static final String COMMENTS = "comments";
	public static final String COMMENT = "comment";
	public static final String TOTAL = "total";

	public static final String ID = "id";
	public static final String GUID = "guid";
	public static final String ITEM_ID = "item_id";
	public static final String PARENT_ID = "parent_id";
	public static final String TYPE_ID = "type_id";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String BODY = "body";
	public static final String CREATED = "created";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";
	public static final String HIDDEN = "hidden";
	public static final String REPLY_COUNT = "reply_count";

	private static final String[] keys = {ID, GUID, ITEM_ID, PARENT_ID, TYPE_ID, DEVICE_ID, NICKNAME, PROFILE_IMAGE, BODY, CREATED, THUMBNAIL, FULLSIZE, HIDDEN, REPLY_COUNT};
	private ArrayList<DataRow> items;
	private HashMap<String, Object> comment = new HashMap<String, Object>();
	private int total;

	/**
	 * An empty list is allowed (a wall or a thread with no comments yet). Without a total the
	 * total is the number of rows; without a parent comment the map stays empty.
	 */
	public CommentsDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getProperty(COMMENTS), keys);
		try {
			total = Integer.parseInt((String) properties.getProperty(TOTAL));
		} catch (Exception e) {
			total = items.size();
		}
		try {
			DataRow parent = PlistRows.read((PlistProperties) properties.getProperty(COMMENT), keys);
			for (int k = 0; k < keys.length; k++) {
				if (parent.values[k] != null) {
					comment.put(keys[k], parent.values[k]);
				}
			}
		} catch (PlistReaderException e) {
		}
	}

	public ArrayList<DataRow> getCommentsDataRows() {
		return items;
	}

	public HashMap<String, Object> getComment() {
		return comment;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * The gallery opens at this index, so an unknown guid gives the first photo, 0.
	 */
	public int getItemIndex(String guid) {
		for (int i = 0; i < items.size(); i++) {
			if (guid != null && guid.equals(items.get(i).getValue(GUID)))
				return i;
		}
		return 0;
	}
}
