package com.zalralor.xml;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A plist dictionary: every scalar is a String, every array a Vector of PlistProperties or
 * String, every nested dictionary a PlistProperties.
 */
public class PlistProperties {

	private LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

	public PlistProperties(NSDictionary dict) {
		for (Map.Entry<String, NSObject> entry : dict.entrySet()) {
			properties.put(entry.getKey(), convert(entry.getValue()));
		}
	}

	private static Object convert(NSObject obj) {
		if (obj instanceof NSDictionary) {
			return new PlistProperties((NSDictionary) obj);
		} else if (obj instanceof NSArray) {
			Vector<Object> v = new Vector<Object>();
			for (NSObject o : ((NSArray) obj).getArray()) {
				v.add(convert(o));
			}
			return v;
		}
		return String.valueOf(obj);
	}

	/**
	 * Throws when this dictionary has no such key.
	 */
	public Object getProperty(String key) throws PlistReaderException {
		Object value = properties.get(key);
		if (value == null) {
			throw new PlistReaderException("no property " + key);
		}
		return value;
	}

	/**
	 * The first value under key, searching depth-first through nested dictionaries and arrays.
	 */
	public Object getPropertyRecursive(String key) throws PlistReaderException {
		Object value = find(this, key);
		if (value == null) {
			throw new PlistReaderException("no property " + key);
		}
		return value;
	}

	private static Object find(Object node, String key) {
		if (node instanceof PlistProperties) {
			Map<String, Object> map = ((PlistProperties) node).properties;
			if (map.containsKey(key)) {
				return map.get(key);
			}
			for (Object child : map.values()) {
				Object found = find(child, key);
				if (found != null) {
					return found;
				}
			}
		} else if (node instanceof Vector) {
			for (Object child : (Vector<?>) node) {
				Object found = find(child, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
