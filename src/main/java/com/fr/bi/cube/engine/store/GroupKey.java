/*
 * Composite map key pairing a target table key with an ordered array of column keys. Equality
 * compares the array element-wise with Arrays.equals and the table with equals, and the hash
 * combines CubeUtils.hashCode of the array with the table's hash.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.io.CubeUtils;

import java.util.Arrays;

public class GroupKey {

	private ColumnKey[] key;
	private BITableKey targetTableKey;

	public GroupKey(BITableKey targetTableKey, ColumnKey[] key) {
		this.targetTableKey = targetTableKey;
		this.key = key;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + CubeUtils.hashCode(key);
		result = prime * result
				+ ((targetTableKey == null) ? 0 : targetTableKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GroupKey other = (GroupKey) obj;
		if (!Arrays.equals(key, other.key)) {
			return false;
		}
		if (targetTableKey == null) {
			if (other.targetTableKey != null) {
				return false;
			}
		} else if (!targetTableKey.equals(other.targetTableKey)) {
			return false;
		}
		return true;
	}

	/**
	 * 数据是否合法
	 * @return
	 */
	public boolean checkKey() {
		if(targetTableKey == null) {
			return false;
		}
		if(key == null){
			return false;
		}
		for(int i = 0,len = key.length;i<len;i++){
			if(key[i] == null){
				return false;
			}
		}
		return true;
	}
	
}
