/*
 * Keeps a cache's listeners in registration order and sends them removal, expiry and shutdown
 * notices. Registering and unregistering are synchronized. Each notice loops over a snapshot taken
 * by copy(), so a listener may register or unregister during a notice without disturbing the loop.
 */
package com.fr.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The listeners registered with a cache, and the notices sent to them.
 */
public class RegisteredEventListeners {
	private final FRCache cache;
	private final List listeners = new ArrayList();

	public RegisteredEventListeners(FRCache cache) {
		this.cache = cache;
	}

	public synchronized void registerListener(CacheEventAdapter listener) {
		// Null and an already registered listener (by equals) are ignored, so each listener hears
		// each notice once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized boolean unregisterListener(CacheEventAdapter listener) {
		return listeners.remove(listener);
	}

	private synchronized List copy() {
		return new ArrayList(listeners);
	}

	/**
	 * 通知元素被移除; null不通知
	 */
	public void notifyElementRemoved(Unity unity) throws CacheException {
		if (unity == null) {
			return;
		}
		// A listener that throws CacheException stops the loop, and later listeners miss that
		// notice.
		Iterator it = copy().iterator();
		while (it.hasNext()) {
			((CacheEventAdapter) it.next()).notifyElementRemoved(cache, unity);
		}
	}

	/**
	 * 元素已过期时通知它过期; null或未过期的不通知
	 */
	public void notifyElementExpiry(Unity unity) {
		// Expiry is checked again here, so passing an element that has not expired yet sends
		// nothing.
		if (unity == null || !unity.isExpired()) {
			return;
		}
		Iterator it = copy().iterator();
		while (it.hasNext()) {
			((CacheEventAdapter) it.next()).notifyElementExpired(cache, unity);
		}
	}

	/**
	 * 通知所有的监听器缓存关闭, 然后清空
	 */
	public void dispose() {
		Iterator it = copy().iterator();
		while (it.hasNext()) {
			((CacheEventAdapter) it.next()).dispose();
		}
		// The list is cleared under the lock, only after every listener's dispose has run.
		synchronized (this) {
			listeners.clear();
		}
	}
}
