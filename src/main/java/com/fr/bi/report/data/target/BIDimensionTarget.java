/*
 * Builds a target's dimension mapping and its filter conditions from JSON, after the superclass
 * has read the summary fields. Each dimension_maps entry links a dimension name to a column: a
 * time-difference column when its element has first_field_name, and a plain data column otherwise.
 * Each conditions entry becomes a column key and a filter whose kind depends on the shape of its
 * range. Subclasses read targetFilterMap when they create summary keys, so parseJSON must run
 * first.
 */
package com.fr.bi.report.data.target;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.filter.NumberTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.StringTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TimeDeltraTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TimeTargetFilter;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.BITargetDimensionDefine;
import com.fr.bi.data.BITimeDeltraColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract  class BIDimensionTarget  extends BISumaryTarget {

	/**
	 * Maps each dimension name to its parsed column. A later entry with the same name replaces an
	 * earlier one.
	 */
	private Map dimension = new HashMap();

	/**
	 * Maps each column key to one combined filter. Subclasses pass this map into every summary key
	 * they build.
	 */
	protected Map targetFilterMap =  new HashMap();
	
	public  void parseJSON(JSONObject obj, long userID) throws Exception {
		super.parseJSON(obj,userID);
		if (obj.has("dimension_maps")) {
			JSONArray jarray = obj.getJSONArray("dimension_maps");
			int len = jarray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jo = jarray.getJSONObject(i);
				if(jo.has("nameOfDimension")&& jo.has("statistics_element")){
					String nameOfDimension = jo.getString("nameOfDimension");
					Object element = jo.get("statistics_element");
					// An element that is not a JSON object is skipped without any log.
					if(element instanceof JSONObject){
						JSONObject elementJo = (JSONObject)element;
						if(elementJo.has("first_field_name")){
							//如果是时间差
							BITimeDeltraColumn col = new BITimeDeltraColumn();
							col.parseJSON(elementJo);
							dimension.put(nameOfDimension, col);
						}else{
							//如果是一般的字段
							BIDataColumn col = new BIDataColumn();
							col.parseJSON(elementJo);	
							dimension.put(nameOfDimension, col);
						}
					}
				}else{
					// Entries missing either key are logged and skipped, and parsing goes on with
					// the next entry.
					FRContext.getLogger().error(new StringBuffer().append("error missing field:").append(jo.toString()).append(this.getClass().getName()).toString());
				}
				
			}
		}

		if(obj.has("conditions")){
			JSONArray jarray = obj.getJSONArray("conditions");
			int len = jarray.length();
			for(int i=0;i<len;i++){
				JSONObject jo = jarray.getJSONObject(i);
				Object element = jo.get("statistics_element");
				ColumnKey col = null;
				if(element instanceof JSONObject ){
					JSONObject elementJo = (JSONObject)element;
					if(elementJo.has("first_field_name")){
						//如果是时间差
						BITimeDeltraColumn tdc = new BITimeDeltraColumn();
						tdc.parseJSON(elementJo);
						// A time-difference condition gets its unit from the condition itself, not
						// from the element, and keeps the key's default unit when unit is absent.
						BITimeDeltraColumnKey key = (BITimeDeltraColumnKey) tdc.createColumnKey();
						if(jo.has("unit")){
							key.setUnit(jo.getInt("unit"));
						}
						col = key;
					}else{
						//如果是一般的字段
						BIDataColumn dc = new BIDataColumn();
						dc.parseJSON(elementJo);
						col = dc.createColumnKey();
					}

				}

				TargetFilter filter = null;
				// A range array gives a string filter. An object with start or end gives a time
				// filter. An object with smallSide gives a time-difference filter for
				// time-difference keys and a number filter for other keys. For example,
				// {"range":{"smallSide":…}} with a first_field_name element gives
				// TimeDeltraTargetFilter. Any other range shape leaves filter null, and the
				// condition is dropped.
				if (col !=null && jo.has("range")){
					Object o = jo.get("range");
					if(o instanceof JSONArray){  //STRING
						filter = new StringTargetFilter();
					}else if(o instanceof JSONObject){
						JSONObject rangeJo = (JSONObject)o;
						if(rangeJo.has("start")|| rangeJo.has("end")){ //TIME
							filter = new TimeTargetFilter();
						}else if(rangeJo.has("smallSide")) {
							if(col instanceof BITimeDeltraColumnKey ){	//时间差区间 
								filter = new TimeDeltraTargetFilter();
							}else{  //NUMBER
								filter = new NumberTargetFilter();
							}
						}
					}
					if(filter != null){
						filter.parseJSON(jo, userID);
					}															
				}
				if(col != null && filter != null){
					// Conditions whose column keys are equal are chained with AND onto the filter
					// already stored for that key.
					TargetFilter tfilter = filter.AND( (TargetFilter)targetFilterMap.get(col));
					targetFilterMap.put(col, tfilter);
				}
								
			}
		}

	}
	
	/**
	 * dim's name must have been registered through dimension_maps, because the lookup result is
	 * cast and used directly.
	 */
	public boolean hasAccessablePrivilege(BIDimension dim, BIDesignSessionIDInfo userInfo) {
		return ((BITargetDimensionDefine)dimension.get(dim.getName())).hasPackageAccessiblePrivilege(userInfo);
	}
	
	public ColumnKey createColumnKey(BIDimension dim){
		return dim.createColumnKey(((BITargetDimensionDefine) dimension.get(dim.getName())));
	}

}
