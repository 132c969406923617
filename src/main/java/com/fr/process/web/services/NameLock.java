/*
 * Hands out one monitor object per name from a static map; both methods lock on the class, so
 * get-or-create is atomic.
 */
package com.fr.process.web.services;

import java.util.HashMap;
import java.util.Map;

/**
 * 按流程名加锁, 同名流程的保存依次进行.
 */
public class NameLock {

	private static Map locks = new HashMap();

	/**
	 * 该名字的锁, 同一名字在移除前总是同一个对象.
	 */
	public static synchronized Object generateNameLock(String name) {
		Object lock = locks.get(name);
		if (lock == null) {
			lock = new Object();
			locks.put(name, lock);
		}
		return lock;
	}

	public static synchronized void removeNameLock(String name) {
		// After removal the next call for that name creates a different object.
		locks.remove(name);
	}
}
