/*
 * For each newly added dimension, picks a name not already in use. It then reports, for every
 * target, the first relation path between the target's table and the dimension's table, plus
 * whether every path was unique. The same JSON shape is built by the targets-only action, which
 * reuses this class's two static helpers. cloneDimensionJsonObject trims a dimension JSON to its
 * table and field keys. createNewRelationListByJson turns two table JSON objects into the relation
 * paths that CubeUtils computes.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetFullPathByTargetsAndDimensions extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "get_full_path_by_targets_and_dimensions";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
	    String targets = WebUtils.getHTTPRequestParameter(req, "targets");
		String allDimensionNames = WebUtils.getHTTPRequestParameter(req, "dimensions");      
		String newDimensions = WebUtils.getHTTPRequestParameter(req, "newDimensions");
		JSONArray targetList = new JSONArray(targets);
		JSONArray dimensionList = new JSONArray(allDimensionNames);
		JSONArray newDimensionList = new JSONArray(newDimensions);
		// The existing dimension names seed the used-name list, so new names avoid them.
		List<String> dimensionNameList = new ArrayList<String>();
		for(int i = 0 ; i < dimensionList.length(); i++) {
			dimensionNameList.add(dimensionList.getJSONObject(i).getString("name"));
		}
		JSONArray result = new JSONArray();
        
        for (int i = 0; i < newDimensionList.length(); i++) {
        	boolean isSinglePath = true;
        	JSONObject defaultDimension = new JSONObject();
        	JSONArray analysis = new JSONArray();
            JSONObject tempDimensionObject = newDimensionList.getJSONObject(i);
            // The display text field_name_text is preferred; field_name is used only when it is
            // absent.
            String dimensionName = tempDimensionObject.has("field_name_text") ? tempDimensionObject.getString("field_name_text"): tempDimensionObject.getString("field_name");
            String temp = dimensionName;
            int count = 1;
            // The counter suffix is always appended to the original name and is not accumulated.
            // For example, if Sales and Sales1 are taken, the loop tries Sales1 and then Sales2,
            // and returns Sales2.
            while(dimensionNameList.contains(dimensionName)){
            	dimensionName = new StringBuffer().append(temp).append(String.valueOf(count)).toString();
            	count ++;
            }
            // Recording the chosen name makes later new dimensions in the same request avoid it
            // too.
            dimensionNameList.add(dimensionName);
        	defaultDimension.put("name",dimensionName );
			defaultDimension.put("type", tempDimensionObject.getInt("field_type"));
        	defaultDimension.put("map", analysis);
        	for (int j = 0; j < targetList.length(); j++) {
        		JSONObject target = new JSONObject();
        		JSONObject tempTargetObject = null;
        		// A target with neither table_infor nor statistics_element is skipped entirely: it
        		// adds no map item and does not affect isSinglePath.
        		if(targetList.getJSONObject(j).has("table_infor")){
        			tempTargetObject = targetList.getJSONObject(j).getJSONObject("table_infor");
        		} else if(targetList.getJSONObject(j).has("statistics_element")){
        			tempTargetObject = targetList.getJSONObject(j).getJSONObject("statistics_element");
        		}
        		if(tempTargetObject != null){
            		target.put("name", targetList.getJSONObject(j).get("name"));
            		target.put("target", tempTargetObject);
            		// The paths are computed from the request's dimension object, while
            		// target_relation is written only onto the fresh clone.
            		BITableRelation[][] relation = createNewRelationListByJson(tempTargetObject, tempDimensionObject);
            		JSONObject dimensionObject = cloneDimensionJsonObject(newDimensionList.getJSONObject(i));
    				if(relation != null){
    					JSONArray ja = new JSONArray();
    					if(relation.length > 0){
    						BITableRelation[] rela = relation[0];
    						for(int s = 0; s < rela.length; s++){
    							ja.put(rela[s].createJSON());
    						}	
    					}
    					dimensionObject.put("target_relation", ja);
    					// More than one path means the dimension's link to this target is
    					// ambiguous. A null list in the else branch clears the flag as well.
    					if(relation.length > 1 && isSinglePath){
    						isSinglePath = false;
    					}
    				} else{
    					dimensionObject.remove("target_relation");
    					if(isSinglePath){
    						isSinglePath = false;
    					}
    				}
    				target.put("dimension", dimensionObject);
    				analysis.put(target);
        		}
        	}
        	defaultDimension.put("isSinglePath", isSinglePath);
			result.put(defaultDimension);
        }
		WebUtils.printAsJSON(res, result);
	}
	
	/**
	 * Copies exactly seven keys. schema_name, table_name_text and field_name_text are put as null
	 * when absent. The required keys throw JSONException through getString or getInt when missing.
	 * No other key, target_relation included, is carried over.
	 */
	protected static JSONObject cloneDimensionJsonObject(JSONObject oldDimension) throws JSONException{
		JSONObject dimension = new JSONObject();
		dimension.put("connection_name", oldDimension.getString("connection_name"));
		dimension.put("schema_name", oldDimension.has("schema_name") ? oldDimension.getString("schema_name") : null);
		dimension.put("table_name", oldDimension.getString("table_name"));
		dimension.put("table_name_text", oldDimension.has("table_name_text") ? oldDimension.getString("table_name_text") : null);
		dimension.put("field_name", oldDimension.getString("field_name"));
		dimension.put("field_name_text", oldDimension.has("field_name_text") ? oldDimension.getString("field_name_text") : null);
		dimension.put("field_type", oldDimension.getInt("field_type"));
		return dimension;
	}
	
	/**
	 * Each side becomes a BITableKey built from connection_name, an optional schema_name (null
	 * when absent) and table_name. The pair is then handed to CubeUtils.createNewRelationList.
	 */
	protected static  BITableRelation[][] createNewRelationListByJson(JSONObject targetTable, JSONObject relationTable) throws JSONException{
		BITableKey table = new BITableKey(targetTable.getString("connection_name"), targetTable.has("schema_name") ? targetTable.getString("schema_name"): null, targetTable.getString("table_name"));
		BITableKey relation_table = new BITableKey(relationTable.getString("connection_name"), relationTable.has("schema_name")? relationTable.getString("schema_name"): null, relationTable.getString("table_name"));
		BITableRelation[][] tableRelations = CubeUtils.createNewRelationList(table, relation_table);
        // When both keys have equal hash codes and no list was found, a zero-length array is
        // returned instead of null. Callers then treat the pair as linked with no relations rather
        // than as having no path.
        if(table.hashCode() == relation_table.hashCode() && tableRelations == null) {
        	tableRelations = new BITableRelation[0][];
        }
		return tableRelations;
	}
}
