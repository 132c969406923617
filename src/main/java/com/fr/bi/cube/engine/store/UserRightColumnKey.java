/*
 * Column key standing for a precomputed row index from a user-right filter. Iterating it yields
 * exactly one entry, whose value is that index. Identity is the parent key plus filterHashCode,
 * and gvi is transient and not part of equality.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.GroupValueIndex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserRightColumnKey extends ColumnKey {

	private static final long serialVersionUID = -7314023318409359365L;
	private transient GroupValueIndex gvi;
	private int filterHashCode;
	private static final String error_name = "看到我说明出错了,不好意思我是来打酱油的";


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + filterHashCode;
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
		UserRightColumnKey other = (UserRightColumnKey) obj;
		// Keys with the same filter hash are equal even if their gvi objects differ.
		if(filterHashCode != other.filterHashCode){//同hashcode
			return false;
		}
		return true;
	}
	


	public UserRightColumnKey(ColumnKey columnKey,int filterHashCode,GroupValueIndex gvi) {
		super(columnKey);
		this.gvi = gvi;
		this.filterHashCode = filterHashCode;
	}


	/**
	 * tableKey and filter are ignored. In Group's recursion this gives one child per level whose
	 * index is the parent's index ANDed with gvi.
	 */
	public Iterator createValueMapIterator(BITableKey tableKey,Object filter) {
		Map map = new HashMap();
		map.put(error_name,gvi);
		return map.entrySet().iterator();
	}

	/**
	 * 对于用户权限生成的column,不具有按值过滤性能
	 */
	@Override
	public boolean isFilterByNoneValue() {
		return true;
	}
}
