package com.fr.cache;

import java.io.Serializable;

/**
 * Which element a full memory store gives up: the least recently used (LRU), the least often used
 * (LFU) or the first put in (FIFO).
 */
public final class MemoryStoreEvictionPolicy implements Serializable {
	public static final MemoryStoreEvictionPolicy LRU = new MemoryStoreEvictionPolicy("LRU");
	public static final MemoryStoreEvictionPolicy LFU = new MemoryStoreEvictionPolicy("LFU");
	public static final MemoryStoreEvictionPolicy FIFO = new MemoryStoreEvictionPolicy("FIFO");

	private final String name;

	/**
	 * There are only the three constants. equals compares names, so a deserialized copy equals its
	 * constant.
	 */
	private MemoryStoreEvictionPolicy(String name) {
		this.name = name;
	}

	/**
	 * @param policy "LRU", "LFU"或"FIFO", 不分大小写; 其他的为LRU
	 */
	public static MemoryStoreEvictionPolicy fromString(String policy) {
		// Null and unknown names give LRU: "lfu" gives LFU, "MRU" gives LRU.
		if (policy != null) {
			if (policy.equalsIgnoreCase("LFU")) {
				return LFU;
			} else if (policy.equalsIgnoreCase("FIFO")) {
				return FIFO;
			}
		}
		return LRU;
	}

	public boolean equals(Object obj) {
		return obj instanceof MemoryStoreEvictionPolicy && ((MemoryStoreEvictionPolicy) obj).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
