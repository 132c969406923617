/*
 * Holds a cache's settings: name, in-memory element limit, eviction policy, and idle and live
 * times in seconds. It reads and writes them as one CacheConfig XML tag. readXML uses the same
 * defaults as the field initialisers (10, 200, 40), and the name is not part of the tag.
 */
package com.fr.cache;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 *  缓存器的一些设置
 */
public class CacheConfiguration implements XMLable, Cloneable {

	//Cache的名称
	protected String name;
	//最多在内存里存放的Unity的个数，超过个数后，将按照memoryStoreEvictionPolicy的设置，
	//将Unity送出内存
	protected int maxElementsInMemory = 10;

	/**
	 * LRU stays in effect when the XML has no memoryStoreEvictionPolicy attribute.
	 */
	protected MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.LRU;

	//Unity默认的空闲存活时间(秒)
	protected long timeToIdleSeconds = 200;
	//Unity默认的存活时间(秒)
	protected long timeToLiveSeconds = 40;

	/**
	 * Object.clone gives a shallow copy, so the clone shares the same policy object and name
	 * string.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public CacheConfiguration() {
	}


	public String getName() {
		return name;
	}

	/**
	 * Rejects null and any name containing '/', so "a/b" throws IllegalArgumentException.
	 */
	public final void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Cache name cannot be null.");
		}
		if (name.indexOf('/') != -1) {
			throw new IllegalArgumentException("Cache name cannot contain '/' characters.");
		}
		this.name = name;
	}

	public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
		return memoryStoreEvictionPolicy;
	}

	public final void setMemoryStoreEvictionPolicy(String policy) {
		this.memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.fromString(policy);
	}

	public int getMaxElementsInMemory() {
		return maxElementsInMemory;
	}

	public final void setMaxElementsInMemory(int maxElements) {
		this.maxElementsInMemory = maxElements;
	}


	public long getTimeToIdleSeconds() {
		return timeToIdleSeconds;
	}

	public final void setTimeToIdleSeconds(long timeToIdle) {
		this.timeToIdleSeconds = timeToIdle;
	}


	public long getTimeToLiveSeconds() {
		return timeToLiveSeconds;
	}

	public final void setTimeToLiveSeconds(long timeToLiveSeconds) {
		this.timeToLiveSeconds = timeToLiveSeconds;
	}


	
	public void readXML(XMLableReader reader) {
		// Acts only on a child node named CacheConfig; any other tag leaves every field unchanged.
		if (reader.isChildNode()) {
			if ("CacheConfig".equals(reader.getTagName())) {
				this.setMaxElementsInMemory(reader.getAttrAsInt("maxElementsInMemory", 10));
				String policy = reader.getAttrAsString(
						"memoryStoreEvictionPolicy", null);
				// The policy is set only when the attribute is present, so a missing attribute
				// keeps the current policy instead of resetting it.
				if (policy != null) {
					this.setMemoryStoreEvictionPolicy(policy);
				}
				this.setTimeToIdleSeconds(reader.getAttrAsLong("timeToIdleSeconds", 200));
				this.setTimeToLiveSeconds(reader.getAttrAsLong("timeToLiveSeconds", 40));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CacheConfig")
				.attr("maxElementsInMemory", this.getMaxElementsInMemory())
				.attr("memoryStoreEvictionPolicy", this.getMemoryStoreEvictionPolicy().toString())
				.attr("timeToIdleSeconds", this.getTimeToIdleSeconds())
				.attr("timeToLiveSeconds", this.getTimeToLiveSeconds())
				.end();
	}


}
