/*
 * Interns arrays of classes: getInstance returns one shared key for each distinct sequence of
 * classes, compared element by element. indexOf finds a class's slot by identity first, then by
 * assignability.
 */
package com.fr.data.dao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 一组类, 作为关联对象的键; 相同的一组类共用一个实例.
 */
public class ClassArrayKey {
	private static final Map CACHE = new HashMap();

	private Class[] classes;

	private ClassArrayKey(Class[] classes) {
		this.classes = classes;
	}

	public static ClassArrayKey getInstance(Class[] classes) {
		// The array is cloned, so later changes to the caller's array do not alter a cached key;
		// null becomes an empty array.
		ClassArrayKey key = new ClassArrayKey(classes == null ? new Class[0] : classes.clone());
		// Lookup and insert happen under one lock, so two callers with equal arrays get the same
		// instance; nothing here removes entries.
		synchronized (CACHE) {
			ClassArrayKey cached = (ClassArrayKey) CACHE.get(key);
			if (cached == null) {
				CACHE.put(key, key);
				cached = key;
			}
			return cached;
		}
	}

	/**
	 * 某个类在数组中的位置, 没有时是-1
	 */
	public int indexOf(Class cls) {
		// Exact matches win. Example: for {Object, String}, indexOf(String) gives 1 even though
		// Object also fits, and indexOf(Integer) gives 0 from the second loop.
		for (int i = 0; i < classes.length; i++) {
			if (classes[i] == cls) {
				return i;
			}
		}
		for (int i = 0; i < classes.length; i++) {
			if (classes[i] != null && cls != null && classes[i].isAssignableFrom(cls)) {
				return i;
			}
		}
		return -1;
	}

	public boolean equals(Object obj) {
		// Element comparison uses Class equality, which is identity, and order matters: {A, B} and
		// {B, A} are different keys.
		return obj instanceof ClassArrayKey && Arrays.equals(classes, ((ClassArrayKey) obj).classes);
	}

	public int hashCode() {
		return Arrays.hashCode(classes);
	}
}
