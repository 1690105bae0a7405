package com.zalralor.models;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Row readers shared by the models. An xml row names every key in the order given and leaves the
 * value null when the feed lacks it. A dd-plist dictionary becomes a HashMap whose leaves are all
 * Strings, nested dictionaries HashMaps and arrays ArrayLists.
 */
class PlistRows {

	static ArrayList<DataRow> read(Vector<PlistProperties> dicts, String[] keys) {
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		for (PlistProperties dict : dicts) {
			rows.add(read(dict, keys));
		}
		return rows;
	}

	static DataRow read(PlistProperties dict, String[] keys) {
		DataRow data = new DataRow();
		data.keys = keys.clone();
		data.values = new String[keys.length];
		for (int k = 0; k < keys.length; k++) {
			try {
				data.values[k] = (String) dict.getProperty(keys[k]);
			} catch (PlistReaderException e) {
			}
		}
		return data;
	}

	static ArrayList<HashMap<String, Object>> toMaps(NSObject array) {
		ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
		for (NSObject item : ((NSArray) array).getArray()) {
			if (item instanceof NSDictionary) {
				maps.add(toMap((NSDictionary) item));
			}
		}
		return maps;
	}

	static HashMap<String, Object> toMap(NSDictionary dict) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, NSObject> entry : dict.entrySet()) {
			map.put(entry.getKey(), toJava(entry.getValue()));
		}
		return map;
	}

	private static Object toJava(NSObject obj) {
		if (obj instanceof NSDictionary) {
			return toMap((NSDictionary) obj);
		} else if (obj instanceof NSArray) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (NSObject o : ((NSArray) obj).getArray()) {
				list.add(toJava(o));
			}
			return list;
		}
		return obj.toString();
	}
}
