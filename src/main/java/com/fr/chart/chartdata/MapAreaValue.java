/*
 * Holds an ordered list of MapTitleValue entries for one map area. Lookups return defaults instead
 * of failing: 0 for the first value on an empty list, and a new MapTitleValue for an index out of
 * range. toJSONObject writes the entries, in order, into a "titleValues" array.
 */
package com.fr.chart.chartdata;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MapAreaValue {
	
	private List titleValues = new ArrayList();
	
	public MapAreaValue(){
		
	}

	public MapAreaValue(MapTitleValue value) {
		this.titleValues.add(value);
	}
	
	/**
	 * Returns true when the list is empty or every entry has an empty title. It stops at the first
	 * non-empty title.
	 */
	public boolean isTitleValueNull(){
		if(this.titleValues.size() <= 0){
			return true;
		}else {
			boolean isAllValueNull = true;
			for(int i = 0 , size = this.titleValues.size(); i < size; i++){
				MapTitleValue value = (MapTitleValue)this.titleValues.get(i);
				if(StringUtils.isNotEmpty(value.getTitle())){
					isAllValueNull = false;
					break;
				}
			}
			return isAllValueNull;
		}
	}
	
	public double getFirstTitleValue(){
		if(this.titleValues.size() <= 0){
			return 0;
		}else {
			return ((MapTitleValue)this.titleValues.get(0)).getValue();
		}
	}
	
	public void clearTitleValues(){
		this.titleValues.clear();
	}
	
	public void addTitleValue(MapTitleValue value){
		this.titleValues.add(value);
	}
	
	public MapTitleValue getTitleValue(int order){
		// The default object returned here is not added to the list, so changes made to it are
		// lost.
		if(order < 0 || order >= this.titleValues.size()){
			return new MapTitleValue();
		}else {
			return (MapTitleValue)this.titleValues.get(order);
		}
	}
	
	public int titleValueSize(){
		return this.titleValues.size();
	}
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo = new JSONObject();
		JSONArray ja = new JSONArray();
		for(int i = 0, size = this.titleValues.size(); i < size; i++){
			JSONObject je = ((MapTitleValue)this.titleValues.get(i)).toJSONObject();
			ja.put(je);
		}
		jo.put("titleValues", ja);
		
		return jo;
	}
	
}
