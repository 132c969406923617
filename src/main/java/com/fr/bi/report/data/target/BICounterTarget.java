/*
 * Counts rows for a target whose column comes from the table_infor object, applying the dimension
 * filters that the superclass has already parsed.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.single.CountKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;

public class BICounterTarget extends BIDimensionTarget {

	private BIDataColumn sumary;

	
	
    @Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
		if (jo.has("table_infor")) {
			sumary = new BIDataColumn();
			sumary.parseJSON(jo.getJSONObject("table_infor"));
		}
	}

	@Override
    public  BITargetKey createSumaryKey(){
    	// Needs parseJSON to have run, so that the column from table_infor and the collected
    	// filters are both set before the count key is built.
    	ColumnKey key = CubeIndexLoader.getInstance().createColumnKey(sumary);
		return new CountKey(key, targetFilterMap);
    }
	
}
