/*
 * Hands out one lock object per id together with a use count. Each thread records only the key it
 * last took, and releaseIDLock decrements that key's count, dropping the entry when it reaches
 * zero.
 */
package com.fr.fs.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 按id给出锁对象: 同一个id在使用期间得到同一个锁. 调用getIDLock的线程用完后调用releaseIDLock.
 */
public class IDLockCreator {
	private Map locks = new HashMap();
	private ThreadLocal current = new ThreadLocal();

	/**
	 * 得到id的锁, 并记下当前线程持有它
	 */
	public synchronized Object getIDLock(long id) {
		Long key = new Long(id);
		Object[] lock = (Object[]) locks.get(key);
		if (lock == null) {
			// The lock is an array holding the key and a one-element counter, so the count can
			// change without replacing the map value.
			lock = new Object[]{key, new int[1]};
			locks.put(key, lock);
		}
		((int[]) lock[1])[0]++;
		current.set(key);
		return lock;
	}

	/**
	 * 释放当前线程上次取得的锁, 没有线程使用时把它移走
	 */
	public synchronized void releaseIDLock() {
		Long key = (Long) current.get();
		if (key == null) {
			return;
		}
		current.set(null);
		Object[] lock = (Object[]) locks.get(key);
		if (lock != null && --((int[]) lock[1])[0] <= 0) {
			locks.remove(key);
		}
	}
}
