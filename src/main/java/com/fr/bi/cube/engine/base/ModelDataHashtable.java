/*
 * Hashtable whose synchronized put stores the entry but always returns null, never the value it
 * replaced; get just delegates.
 */
package com.fr.bi.cube.engine.base;

import java.util.Hashtable;

public class ModelDataHashtable extends Hashtable {
	private static final long serialVersionUID = -7905520606564409037L;

	public synchronized Object put(Object key, Object value) {
		super.put(key, value);
		return null;
	}

	public synchronized Object get(Object key) {
		return super.get(key);
	}

}
