package com.zalralor.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One feed row as parallel key and value arrays. Entries of keys may be null.
 */
public class DataRow implements Serializable {
	private static final long serialVersionUID = 1L;

	public String[] keys;
	public String[] values;

	public DataRow() {
	}

	/**
	 * Either list may be null, which leaves that array null.
	 */
	public DataRow(ArrayList<String> keys, ArrayList<String> values) {
		if (keys != null) {
			this.keys = keys.toArray(new String[keys.size()]);
		}
		if (values != null) {
			this.values = values.toArray(new String[values.size()]);
		}
	}

	/**
	 * The value of the first entry named key, or null.
	 */
	public String getValue(String key) {
		if (keys == null || values == null) {
			return null;
		}
		for (int i = 0; i < keys.length && i < values.length; i++) {
			if (keys[i] != null && keys[i].equals(key)) {
				return values[i];
			}
		}
		return null;
	}

	public void addData(String key, String value) {
		int n = keys == null ? 0 : keys.length;
		String[] k = new String[n + 1];
		String[] v = new String[n + 1];
		for (int i = 0; i < n; i++) {
			k[i] = keys[i];
			v[i] = values != null && i < values.length ? values[i] : null;
		}
		k[n] = key;
		v[n] = value;
		keys = k;
		values = v;
	}
}
