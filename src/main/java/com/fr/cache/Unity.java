package com.fr.cache;

import java.io.Serializable;

/**
 * One element of a cache: a key, its value, and the times that decide when it expires.
 *
 * It expires timeToLive seconds after it was made, or timeToIdle seconds after it was last used
 * (read or updated); 0 means never for either.
 */
public class Unity implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Object key;
	private final Object value;

	private long creationTime;
	private long lastAccessTime;
	private long lastUpdateTime;
	private long hitCount;

	private int timeToLive;
	private int timeToIdle;
	private boolean lifespanSet;

	public Unity(Object key, Object value) {
		this.key = key;
		this.value = value;
		// lastAccessTime and lastUpdateTime start at 0, so idle time counts from creation until
		// first use.
		this.creationTime = System.currentTimeMillis();
	}

	public Object getObjectKey() {
		return key;
	}

	public Object getObjectValue() {
		return value;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public long getHitCount() {
		return hitCount;
	}

	public void setTimeToLive(int timeToLiveSeconds) {
		// A negative value becomes 0, meaning never. lifespanSet becomes true even for 0.
		this.timeToLive = Math.max(0, timeToLiveSeconds);
		this.lifespanSet = true;
	}

	public void setTimeToIdle(int timeToIdleSeconds) {
		this.timeToIdle = Math.max(0, timeToIdleSeconds);
		this.lifespanSet = true;
	}

	public int getTimeToLive() {
		return timeToLive;
	}

	public int getTimeToIdle() {
		return timeToIdle;
	}

	/**
	 * @return 是否设置过存活时间或空闲时间
	 */
	public boolean isLifespanSet() {
		return lifespanSet;
	}

	/**
	 * 清除访问记录(放入缓存时)
	 */
	public void resetAccessStatistics() {
		lastAccessTime = 0;
		hitCount = 0;
	}

	/**
	 * 记下一次读取
	 */
	public void updateAccessStatistics() {
		lastAccessTime = System.currentTimeMillis();
		hitCount++;
	}

	/**
	 * 记下一次更新(同一个键被重新放入缓存)
	 */
	public void updateUpdateStatistics() {
		lastUpdateTime = System.currentTimeMillis();
	}

	public boolean isExpired() {
		return isExpired(System.currentTimeMillis());
	}

	boolean isExpired(long now) {
		// Seconds become milliseconds as long, so large values cannot overflow int. With
		// timeToLive 60, the element expires only when more than 60000 ms have passed; exactly
		// 60000 is not yet expired.
		if (timeToLive > 0 && now - creationTime > timeToLive * 1000L) {
			return true;
		}
		if (timeToIdle > 0) {
			// The latest of the three times is taken, so the 0 left by resetAccessStatistics never
			// makes an element look idle since before it was made.
			long lastUsed = Math.max(creationTime, Math.max(lastAccessTime, lastUpdateTime));
			return now - lastUsed > timeToIdle * 1000L;
		}
		return false;
	}

	public String toString() {
		return "Unity[" + key + "=" + value + "]";
	}
}
