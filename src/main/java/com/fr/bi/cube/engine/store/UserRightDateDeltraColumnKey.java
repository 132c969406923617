/*
 * Extends the user-right column key with a start and end DateKey. Both bounds take part in
 * equality and hashing, and a null bound is handled on each side.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;

public class UserRightDateDeltraColumnKey extends UserRightColumnKey {
	private static final long serialVersionUID = 6413959976336313852L;
	private DateKey start, end;



	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixes end and then start into the parent hash, so a key with bounds usually hashes apart
		// from the parent-only hash.
		result = prime * result + ((end == null) ? 0 : end.hashCode());
		result = prime * result + ((start == null) ? 0 : start.hashCode());
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj) {//同一
			return true;
		}
		if (!super.equals(obj)) {//相同类型的Column
			return false;
		}
		if (getClass() != obj.getClass()) {//不同类型
			return false;
		}
		UserRightDateDeltraColumnKey other = (UserRightDateDeltraColumnKey) obj;
		if (end == null) {
			if (other.end != null) {
				return false;
			}
		} else if (!end.equals(other.end)) {
			return false;
		}
		if (start == null) {
			if (other.start != null) {
				return false;
			}
		} else if (!start.equals(other.start)) {
			return false;
		}
		return true;
	}



	public UserRightDateDeltraColumnKey(ColumnKey columnKey,
			int filterHashCode, GroupValueIndex gvi, DateKey start, DateKey end) {
		super(columnKey, filterHashCode, gvi);
		this.start = start;
		this.end = end;
	}



	/**
	 * Returns the bound as given to the constructor, which may be null.
	 */
	public DateKey getMinDateKey() {
		return start;
	}

	public DateKey getMaxDateKey() {
		return end;
	}

}
