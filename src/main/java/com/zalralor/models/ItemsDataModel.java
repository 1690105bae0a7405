/*
 * Reads a plist through the project's reader, takes its "items" array of dictionaries and builds
 * one DataRow per dictionary, with parallel keys and values arrays laid out in the order of the
 * keys field. Array-valued "extras" entries are pulled out into a separate table keyed by the
 * row's id rather than stored in the row. The other methods search the rows by GUID or derive
 * section data from the "grouping" value: the distinct groups, the first row of a group, and the
 * group index of a row.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.helpers.Utils;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class ItemsDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = ItemsDataModel.class.getName();
	
	public static final String ITEMS = "items";
	public static final String ID = "id";
	public static final String TYPE_ID = "type_id";
	public static final String ENTITY_ID = "entity_id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String IMG = "img";
	public static final String CREATED = "created";
	public static final String MODIFIED = "modified";
	public static final String SUBTEXT = "subtext";
	public static final String URL = "url";
	public static final String SORTORDER = "sortorder";
	public static final String GUID = "guid";
	public static final String LIKES = "likes";
	public static final String EXTRAS = "extras";
	public static final String EXTR_ID = "id";
	public static final String EXTR_TITLE = "title";
	public static final String GROUPING = "grouping";
	
	private static final String[] keys = {ID, ENTITY_ID, TYPE_ID, TITLE, DESCRIPTION, IMG, CREATED, MODIFIED, SUBTEXT, URL, SORTORDER, GUID, LIKES, EXTRAS, GROUPING};
	private static final String[] extraKeys = {ID, TITLE};
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private Hashtable<String, ArrayList<Hashtable<String, String>>> extras = new Hashtable<String, ArrayList<Hashtable<String,String>>>();

	public ItemsDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		Vector<PlistProperties> dicts = (Vector<PlistProperties>)properties.getProperty(ITEMS);
			
		// An empty array is reported as EmptyPlistException rather than producing an empty model.
		if (dicts.isEmpty()){
			throw new EmptyPlistException();
		}
		for (int i=0; i<dicts.size(); i++){
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			for (int k = 0; k < keys.length; k++){
				// A PlistReaderException for one key is swallowed, which leaves that slot null and
				// moves on to the next key.
				try {
					//map 'extras'
					if(dicts.get(i).getProperty(keys[k]) instanceof Vector){
						if(keys[k].equals(EXTRAS)){
							Vector<PlistProperties> extr = (Vector<PlistProperties>)dicts.get(i).getProperty(keys[k]);
							String id = (String)dicts.get(i).getProperty(ID);
							ArrayList<Hashtable<String, String>> litems = new ArrayList<Hashtable<String, String>>();
							for(int n = 0; n<extr.size(); n++){								
								Hashtable<String, String> h = new Hashtable<String, String>();
								for(String key : extraKeys){
									h.put(key, (String)extr.get(n).getProperty(key));
								}
								litems.add(h);
							}
							// A later row with the same id replaces the earlier entry in this
							// table.
							extras.put(id, litems);
						}
					}else{
						data.values[k] = (String)dicts.get(i).getProperty(keys[k]);
						data.keys[k] = keys[k];
					}
				} catch (PlistReaderException e) {
				}
			}
			items.add(data);
		}
	}
	
	public ArrayList<DataRow> getItems() {
		return this.items;
	}

	public DataRow getItem(String guid) {
		for (DataRow item : this.items) {
			if (item.getValue(GUID).equals(guid)) {
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Collects the distinct non-empty grouping values in order of first appearance; for groupings
	 * A, A, B and none, this yields [A, B].
	 */
	public ArrayList<String> getGroups() {
		ArrayList<String> groups = new ArrayList<String>();
		for (DataRow dr : this.items) {
			String groupType = dr.getValue(GROUPING);
			if (!Utils.isEmpty(groupType) && !groups.contains(groupType)) {
				groups.add(groupType);
			}
		}
		return groups;
	}
	
	public int getFirstItemPositionForGroup(String group) {
		int i = 0;
		for (DataRow dr : this.items) {
			String groupType = dr.getValue(GROUPING);
			if (!Utils.isEmpty(groupType) && groupType.equals(group)) {
				return i;
			}
			i++;
		}
		// Zero is also returned when no row has the group, which cannot be told apart from a match
		// on the first row.
		return 0;
	}

	/**
	 * Looks the row's grouping up in getGroups, which is rebuilt on each call. With groupings A,
	 * A, B and none, item 2 gives 1, while item 3, which has no grouping, matches nothing and gets
	 * groups.size(), here 2. An out-of-range position throws from the list.
	 */
	public int getGroupPositionForItem(int itemPosition) {
		DataRow dr = this.items.get(itemPosition);
		String groupType = dr.getValue(GROUPING);
		ArrayList<String> groups = getGroups();
		int i = 0;
		for (String group : groups) {
			if (group.equals(groupType)) {
				break;
			}
			i++;
		}
		return i;
	}
	
	public Hashtable<String, ArrayList<Hashtable<String, String>>> getExtras(){
			return extras;
	}
	
	public int getPosition(String guid) {
		for (int i=0; i < items.size(); i++) {
			if (items.get(i).getValue(GUID).equals(guid))
				return i;
		}
		
		// Minus one means no row has that GUID.
		return -1;
	}
}
