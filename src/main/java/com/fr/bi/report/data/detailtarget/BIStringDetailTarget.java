/*
 * String detail field that takes its column from "statistics_element" and returns cell values
 * unchanged; the date target extends it to format values.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.json.JSONObject;

/**
 *	字符串类型字段
 */
public class BIStringDetailTarget extends BITargetAndDimension implements BIDetailTarget{
	
	private BIDataColumn column;
	
	public void parseJSON(JSONObject jo, long BDUID) throws Exception {
		super.parseJSON(jo,BDUID);
		if(jo.has("statistics_element")){
			column = new BIDataColumn();
			column.parseJSON(jo.getJSONObject("statistics_element"));
		}
	}

	/**
	 * Needs a parsed "statistics_element"; with no column this throws NullPointerException.
	 */
	@Override
	public ColumnKey createSumaryKey() {
		return column.createColumnKey();
	}

	/**
	 * Looks the row up in the table index for dataKey at its column index; a null or negative
	 * rowCount gives null.
	 */
	@Override
	public Object createDetailValue(ColumnKey dataKey, Integer rowCount) {
		if(rowCount != null && rowCount.intValue() > -1){
			return CubeIndexLoader.getInstance().getTableIndex(dataKey).getRow(dataKey.getColumnIndex(), rowCount);
		} else {
			return null;
		}	
	}

	
}
