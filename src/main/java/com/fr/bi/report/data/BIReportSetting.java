/*
 * Holds a report's target, row and column field names as string arrays; parseJSON fills the
 * targets from the "target" array and subclasses fill rows and columns.
 */
package com.fr.bi.report.data;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

/**
 * 报表设置，包括指标与维度的设置
 *
 */
public abstract class BIReportSetting implements ParseJSON{
	private String[] sumary;
	protected String[] row;
	protected String[] column;
	
	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		if(jo.has("target")){
			setSumary(parseFields(jo.getJSONArray("target")));
		}
	} 
	
	/**
	 * Copies each array element as a string, keeping its order; an empty array yields a
	 * zero-length result.
	 */
	protected String[] parseFields(JSONArray ja) throws Exception{
		String[] fields = new String[ja.length()];
		for(int i = 0,size = ja.length(); i < size; i++){
			fields[i] = ja.getString(i);
		}
		return fields;
	}
	
	/**
	 * The getters never return null: an unset field is replaced by an empty array, which is then
	 * kept.
	 */
	public String[] getSumary() {
		if(sumary == null){
			sumary = new String[0];
		}
		return sumary;
	}
	public void setSumary(String[] sumary) {
		this.sumary = sumary;
	}
	public String[] getRow() {
		if(row == null){
			row = new String[0];
		}
		return row;
	}
	public void setRow(String[] row) {
		this.row = row;
	}
	public String[] getColumn() {
		if(column == null){
			column = new String[0];
		}
		return column;
	}
	public void setColumn(String[] column) {
		this.column = column;
	}
	
	public abstract void setSelectedSwitchable(String id);
}
