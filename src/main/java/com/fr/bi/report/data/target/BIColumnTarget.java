/*
 * Reads the inherited target-and-dimension fields, then turns an optional field_item object into a
 * data column stored on the target.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.json.JSONObject;

public class BIColumnTarget extends BITargetAndDimension {

	private BIDataColumn sumary;



	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
		if (jo.has("field_item")) {
			sumary = new BIDataColumn();
			sumary.parseJSON(jo.getJSONObject("field_item"));
		}
	}
    
    
}
