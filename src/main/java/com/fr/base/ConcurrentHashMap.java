package com.fr.base;

/**
 * A thread-safe hash map: the JDK's ConcurrentHashMap under the name the code imports.
 */
public class ConcurrentHashMap extends java.util.concurrent.ConcurrentHashMap {

	public ConcurrentHashMap() {
		super();
	}

	public ConcurrentHashMap(int initialCapacity) {
		super(initialCapacity);
	}
}
