package com.fr.cache;

/**
 * Listens to a cache; each method does nothing until overridden.
 */
public class CacheEventAdapter {

	/**
	 * 元素被移除(或被置换出内存)后
	 */
	public void notifyElementRemoved(FRCache cache, Unity element) throws CacheException {
	}

	/**
	 * 过期的元素被移除后
	 */
	public void notifyElementExpired(FRCache cache, Unity element) {
	}

	/**
	 * 缓存关闭时
	 */
	public void dispose() {
	}
}
