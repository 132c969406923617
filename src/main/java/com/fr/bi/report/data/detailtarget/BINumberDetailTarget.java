/*
 * Numeric detail field with optional styling; its column comes from "statistics_element" and its
 * values are read straight from the cube index.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.json.JSONObject;

/**
 *	数字类型字段
 */
public class BINumberDetailTarget extends BIStyleTarget implements BIDetailTarget{

	private BIDataColumn column;
	
	public void parseJSON(JSONObject jo, long BDUID) throws Exception {
		super.parseJSON(jo,BDUID);
		if(jo.has("statistics_element")){
			column = new BIDataColumn();
			column.parseJSON(jo.getJSONObject("statistics_element"));
		}
	}
	
	/**
	 * Needs parseJSON to have seen "statistics_element"; otherwise column is null and this throws.
	 */
	public ColumnKey createSumaryKey(){
		return column.createColumnKey();
	}
	
	/**
	 * Returns the raw cell object; a null or negative rowCount yields null.
	 */
	public Object createDetailValue(ColumnKey dataKey, Integer rowCount){
		if(rowCount != null && rowCount.intValue() > -1){
			return CubeIndexLoader.getInstance().getTableIndex(dataKey).getRow(dataKey.getColumnIndex(), rowCount);
		} else {
			return null;
		}
		
	}
	
}
