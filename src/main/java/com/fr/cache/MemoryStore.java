package com.fr.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The elements of a cache held in memory. When it holds the cache's maxElementsInMemory elements
 * (0 for no limit), putting a new one first gives one up as the cache's eviction policy says;
 * the listeners hear of it as a removal.
 */
public class MemoryStore {
	private final FRCache cache;
	/**
	 * Keys are kept in insertion order. The first key is the oldest put, or under LRU the least
	 * recently read, because get puts a read key again.
	 */
	private Map map = new LinkedHashMap();

	protected MemoryStore(FRCache cache) {
		this.cache = cache;
	}

	public static MemoryStore create(FRCache cache) {
		return new MemoryStore(cache);
	}

	public synchronized boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	/**
	 * 取得元素并记下这次读取; LRU时它成为最近使用的
	 */
	public synchronized Unity get(Object key) {
		Unity unity = (Unity) map.get(key);
		if (unity != null) {
			unity.updateAccessStatistics();
			if (MemoryStoreEvictionPolicy.LRU.equals(cache.getMemoryStoreEvictionPolicy())) {
				// Removing and putting again moves the key to the end, the most recently used
				// place.
				map.remove(key);
				map.put(key, unity);
			}
		}
		return unity;
	}

	/**
	 * 取得元素, 不记读取
	 */
	public synchronized Unity getQuiet(Object key) {
		return (Unity) map.get(key);
	}

	public void put(Unity unity) {
		Unity evicted = null;
		synchronized (this) {
			Object key = unity.getObjectKey();
			// A key already present is replaced without eviction. Under every policy it moves to
			// the end as the newest.
			if (map.containsKey(key)) {
				map.remove(key);
			} else {
				int max = cache.getMaxElementsInMemory();
				// A max of 0 or less means no limit. Eviction only runs when the map is not empty.
				if (max > 0 && map.size() >= max) {
					evicted = evict();
				}
			}
			map.put(key, unity);
		}
		// Listeners are told outside the lock, so a listener may call back into this store.
		if (evicted != null) {
			cache.getCacheEventNotificationService().notifyElementRemoved(evicted);
		}
	}

	private Unity evict() {
		Object victimKey = null;
		// LFU gives up the element with the fewest hits. On a tie the earliest in map order goes,
		// because only a strictly smaller count replaces it. With hits 2, 1, 1, the second goes.
		if (MemoryStoreEvictionPolicy.LFU.equals(cache.getMemoryStoreEvictionPolicy())) {
			long fewest = Long.MAX_VALUE;
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				long hits = ((Unity) entry.getValue()).getHitCount();
				if (hits < fewest) {
					fewest = hits;
					victimKey = entry.getKey();
				}
			}
		} else {
			// LRU: 最久未使用的在最前; FIFO: 最早放入的在最前
			victimKey = map.keySet().iterator().next();
		}
		return (Unity) map.remove(victimKey);
	}

	public synchronized Unity remove(Object key) {
		return (Unity) map.remove(key);
	}

	public synchronized Object[] getKeyArray() {
		return map.keySet().toArray();
	}

	public synchronized int getSize() {
		return map.size();
	}

	public synchronized void dispose() {
		map.clear();
	}
}
