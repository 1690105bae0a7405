package com.zalralor.ChrisBrown;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Lock state per item id, stored by LockedFileManager: 0 unlocked, 1 locked, 2 unlocked here,
 * 3 group shared once. A null id has no state.
 */
public class LockedItemModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private HashMap<Long, Integer> items = new HashMap<Long, Integer>();

	public Integer getItem(Long id) {
		return items.get(id);
	}

	public void put(Long id, int state) {
		items.put(id, state);
	}
}
