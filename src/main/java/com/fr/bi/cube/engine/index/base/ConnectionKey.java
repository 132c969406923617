/*
 * Identifies a connection between two tables by its start and end table keys so it can be used as
 * a hash key; two keys are equal only when both ends match under BITableKey.equals, and either end
 * may be null.
 */
package com.fr.bi.cube.engine.index.base;

import com.fr.bi.cube.engine.store.BITableKey;

/**
 * 表之间连接的关键字，由起始表和结束表确定。
 */
public class ConnectionKey {
	private BITableKey start;
	private BITableKey end;
	/**
	 * Cached hash where 0 means not yet computed, so a pair whose hash really is 0 is recomputed
	 * on every call.
	 */
	private int hashValue = 0;

	public ConnectionKey(BITableKey start, BITableKey end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public int hashCode() {
		if (hashValue == 0) {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((end == null) ? 0 : end.hashCode());
			result = prime * result + ((start == null) ? 0 : start.hashCode());
			hashValue = result;
		}
		return hashValue;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConnectionKey other = (ConnectionKey) obj;
		if (end == null) {
			if (other.end != null)
				return false;
		} else if (!end.equals(other.end))
			return false;
		if (start == null) {
			if (other.start != null)
				return false;
		} else if (!start.equals(other.start))
			return false;
		return true;
	}
}
