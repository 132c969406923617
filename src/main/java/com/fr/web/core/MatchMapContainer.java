package com.fr.web.core;

import com.fr.general.ComparatorUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Something kept for one map of parameters, found again by a map with the same entries.
 */
public abstract class MatchMapContainer {

	protected Map paraMap;

	protected MatchMapContainer(Map paraMap) {
		this.paraMap = paraMap == null ? new HashMap() : new HashMap(paraMap);
	}

	/**
	 * Whether the map holds the same keys with equal values as the map of this container.
	 */
	public boolean match(Map map) {
		if (map == null) {
			return paraMap.isEmpty();
		}
		if (map.size() != paraMap.size()) {
			return false;
		}
		Iterator it = paraMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (!map.containsKey(entry.getKey()) || !ComparatorUtils.equals(entry.getValue(), map.get(entry.getKey()))) {
				return false;
			}
		}
		return true;
	}
}
