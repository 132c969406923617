package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.Filter;
import com.fr.json.ParseJSON;

/**
 * 筛选规则
 * 
 */
public interface NodeFilter extends Filter, ParseJSON {
	
	/**
	 * 取交集
	 */
	NodeFilter AND(NodeFilter filter);
	
	/**
	 * 根据列创建新的列，如处理DateColumn的group
	 */
	ColumnKey createNewColumnKey(ColumnKey column);
	

	/**
	 * 判断是否含有
	 */
	boolean contains(Object key);
}
