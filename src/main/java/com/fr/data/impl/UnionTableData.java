/*
 * Combines the data models of several table data sources into one UnionDataModel, which merges
 * their columns and rows.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * As in: SQL 'UNION' clause.
 * UNION 引入的不是子查询，而是两个独立的查询
 * 
 * UnionDataModel比较复杂，需要处理元数据的一致性，这在UnionDataModel中进行 
 */
public class UnionTableData extends MultiTDTableData {
	private static final long serialVersionUID = -8490937378420236563L;
	
	public UnionTableData() {
		super();
	}
	
	public DataModel createDataModel(Calculator cal){
		List tdList = super.createTableDataList();
		List dmList = new ArrayList();
		// Null entries in the list are skipped, so they add no rows or columns.
		for(int i = 0; i < tdList.size(); i++){
            TableData tempTd = (TableData)tdList.get(i);
            if (tempTd != null) {
			    dmList.add(tempTd.createDataModel(cal));
            }
		}
		
		return new UnionDataModel(dmList);
	}
	
	/**
	 * 是否相等
	 *
	 * @param obj 比较对象
	 * @return 不相等为false
	 */
	public boolean equals(Object obj) {
		return obj instanceof UnionTableData && super.equals(obj);
	}
	
}
