/*
 * Checks FRCache eviction under the LRU and FIFO policies with room for two elements, expiry of an
 * element past its time to live, and the storing and removing of an attachment by its ID in
 * AttachmentSource.
 */
package com.fr.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FRCacheTest {

	/**
	 * A cache named test that holds at most max elements under the given eviction policy, with
	 * both cache-wide time to live and time to idle set to 0.
	 */
	private static FRCache cache(int max, String policy) {
		CacheConfiguration configuration = new CacheConfiguration();
		configuration.setName("test");
		configuration.setMaxElementsInMemory(max);
		configuration.setMemoryStoreEvictionPolicy(policy);
		configuration.setTimeToLiveSeconds(0);
		configuration.setTimeToIdleSeconds(0);
		return new FRCache(configuration);
	}

	@Test
	public void aFullCacheGivesUpTheLeastRecentlyUsed() {
		FRCache cache = cache(2, "LRU");
		final List removed = new ArrayList();
		cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
			public void notifyElementRemoved(FRCache c, Unity element) {
				removed.add(element.getObjectKey());
			}
		});
		cache.put("a", "1");
		cache.put("b", "2");
		// Reading a makes b the least recently used, so putting c evicts b, and the listener
		// records only b.
		cache.getObject("a");
		cache.put("c", "3");

		assertEquals("1", cache.getObject("a"));
		assertNull(cache.getObject("b"));
		assertEquals("3", cache.getObject("c"));
		assertEquals(1, removed.size());
		assertEquals("b", removed.get(0));
	}

	@Test
	public void fifoGivesUpTheFirstPutIn() {
		FRCache cache = cache(2, "FIFO");
		cache.put("a", "1");
		cache.put("b", "2");
		// FIFO ignores the read: a went in first, so it is evicted when c arrives.
		cache.getObject("a");
		cache.put("c", "3");
		assertNull(cache.getObject("a"));
		assertEquals("2", cache.getObject("b"));
	}

	@Test
	public void anElementPastItsTimeToLiveIsGone() {
		FRCache cache = cache(0, "LRU");
		Unity unity = new Unity("k", "v");
		unity.setTimeToLive(1);
		cache.put(unity);
		assertEquals("v", cache.getObject("k"));
		// The time to live is 1 second, so 1001 ms from now the element counts as expired.
		assertEquals(true, unity.isExpired(System.currentTimeMillis() + 1001));
	}

	@Test
	public void anAttachmentIsKeptAndFoundByItsId() {
		byte[] bytes = new byte[]{1, 2, 3};
		AttachmentSource.putAttachment("test-id", new Attachment("test-id", "image", "a.png", bytes));
		Attachment found = AttachmentSource.getAttachment("test-id");
		assertEquals("a.png", found.getFilename());
		assertArrayEquals(bytes, found.getBytes());
		AttachmentSource.removeAttachment("test-id");
		assertNull(AttachmentSource.getAttachment("test-id"));
	}
}
