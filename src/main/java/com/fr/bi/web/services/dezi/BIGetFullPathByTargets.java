/*
 * For each clicked dimension, builds an entry with its name, its type and a map that pairs every
 * new target with the dimension's table. Each map item carries the target's table JSON and a
 * trimmed copy of the dimension's statistics element. When a path exists, that copy has the first
 * path stored as target_relation. The dimension's table is looked up in firstTargetDimensionMap by
 * name, not taken from the clicked dimension itself.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetFullPathByTargets extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "get_full_path_by_targets";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
	    String firstTargetDimensionMap = WebUtils.getHTTPRequestParameter(req, "firstTargetDimensionMap");
	    String targets = WebUtils.getHTTPRequestParameter(req, "newTargets");
		String dimensions = WebUtils.getHTTPRequestParameter(req, "dimensions");      
		JSONArray newTargets = new JSONArray(targets);
		JSONArray clickedDimensions = new JSONArray(dimensions);
		JSONArray map = new JSONArray(firstTargetDimensionMap);
		// Keyed by nameOfDimension, so if a name repeats, the later entry's statistics_element
		// replaces the earlier one.
		Map<String, JSONObject> mapList = new HashMap<String, JSONObject>();
		for(int i = 0; i < map.length(); i++){
			JSONObject jo = map.getJSONObject(i);
			mapList.put(jo.getString("nameOfDimension"), jo.getJSONObject("statistics_element"));
		}
		JSONArray result = new JSONArray();
        
        for (int i = 0; i < clickedDimensions.length(); i++) {
        	boolean isSinglePath = true;
        	JSONObject defaultDimension = new JSONObject();
        	JSONArray analysis = new JSONArray();
            JSONObject tempDimensionObject = clickedDimensions.getJSONObject(i);
        	String dimensionName = tempDimensionObject.getString("name");
        	defaultDimension.put("name",dimensionName );
			defaultDimension.put("type", tempDimensionObject.getInt("type"));
        	defaultDimension.put("map", analysis);
        	for (int j = 0; j < newTargets.length(); j++) {
        		JSONObject target = new JSONObject();
        		// A target uses table_infor when it has one, and otherwise its statistics_element.
        		JSONObject tempTargetObject = newTargets.getJSONObject(j).has("table_infor")? newTargets.getJSONObject(j).getJSONObject("table_infor"): newTargets.getJSONObject(j).getJSONObject("statistics_element");
        		target.put("name", newTargets.getJSONObject(j).get("name"));
        		target.put("target", tempTargetObject);
        		JSONObject dimensionObject = BIGetFullPathByTargetsAndDimensions.cloneDimensionJsonObject(mapList.get(dimensionName));
				BITableRelation[][] relation = BIGetFullPathByTargetsAndDimensions.createNewRelationListByJson(tempTargetObject, mapList.get(dimensionName));
				if(relation != null){
					JSONArray ja = new JSONArray();
					// Only the first path is serialized. A zero-length list, which is the
					// same-table case, gives an empty target_relation array and keeps the
					// dimension single-path.
					if(relation.length > 0){
						BITableRelation[] rela = relation[0];
						for(int s = 0; s < rela.length; s++){
							ja.put(rela[s].createJSON());
						}	
					}
					dimensionObject.put("target_relation", ja);
					if(relation.length > 1){
						if(isSinglePath){
							isSinglePath = false;
						}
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
        	// Stays true only when every target produced a non-null relation list with at most one
        	// path; any missing or ambiguous path makes it false.
        	defaultDimension.put("isSinglePath", isSinglePath);
			result.put(defaultDimension);
        }
		WebUtils.printAsJSON(res, result);
	}
}
