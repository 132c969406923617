/*
 * Reads rows from "vertical" and columns from "horizontal" on top of the base target parsing.
 */
package com.fr.bi.report.data;

import com.fr.json.JSONObject;

public class BITableReportSetting extends BIReportSetting {
	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);
		if(jo.has("vertical")){
			setRow(parseFields(jo.getJSONArray("vertical")));
		}
		if(jo.has("horizontal")){
			setColumn(parseFields(jo.getJSONArray("horizontal")));
		}
	}
	
	/**
	 * Replaces the first row field in place; a null name or no rows leaves the setting unchanged.
	 */
	public void setSelectedSwitchable(String name){
		if(name != null && getRow().length > 0){
			row[0] = name;
		}
	};
}
