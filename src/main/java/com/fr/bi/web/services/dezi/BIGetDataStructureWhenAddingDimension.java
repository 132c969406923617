/*
 * Builds the list of tables a new dimension can draw on: the tables named by the client's targets,
 * plus every table that BIConnectionManager relates to them. Each table appears once, tracked by
 * its BITableKey, and the result is printed as a targets array.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BITableFieldDefine;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetDataStructureWhenAddingDimension extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "get_data_structure_when_adding_dimension";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,String sessionID) throws Exception {
		//取到初始字段
		String targets_string = WebUtils.getHTTPRequestParameter(req, "targets");
		JSONArray targets_json = new JSONArray(targets_string);
		List<BITableKey> listed_table_keys = new ArrayList<BITableKey>();
		JSONArray list_targets = new JSONArray();
		for(int i = 0; i < targets_json.length(); i++){
			JSONObject jo = targets_json.getJSONObject(i);
			JSONObject jot = null;
			//取到target
			if(jo.has("table_infor")){
				jot = jo.getJSONObject("table_infor");
			}else if(jo.has("statistics_element")){
				jot = jo.getJSONObject("statistics_element");
			}
			//取到target的相关数据，构造出来BITableKey
			if(jot != null){
				BITableKey table_key = new BITableKey(jot.getString("connection_name"),
						jot.has("schema_name") ? jot.getString("schema_name") : null,
						jot.getString("table_name"));
				//只取到字段信息
				BITableFieldDefine field = null;
				if(jot.has("field_name")){
					field = new BITableFieldDefine(table_key.getDbName(), table_key.getSchema(),
							table_key.getTableName(), jot.getString("field_name"));
				}else{
					field = new BITableFieldDefine(table_key.getDbName(), table_key.getSchema(),
							table_key.getTableName());
				}
				JSONObject json = field.createJSON();
				if(json.has("table_name_text")){
					jot.put("table_name_text", json.get("table_name_text"));
				}
				// Deduplication relies on BITableKey equality, so of two targets on the same table
				// only the first object is kept.
				if(!listed_table_keys.contains(table_key)){
					list_targets.put(jot);
					listed_table_keys.add(table_key);
				}
			}
		}
		//找相关表
		Iterator all_paths = BIConnectionManager.getInstance().getAllKeysByTargets(listed_table_keys).iterator();
		while(all_paths.hasNext()){
			for(BIAbstractFieldDefine define : (Set<BIAbstractFieldDefine>) all_paths.next()){
				BITableKey table_key = define.createKey();
				if(!listed_table_keys.contains(table_key)){
					listed_table_keys.add(table_key);
					list_targets.put(define.createJSON());
				}
			}
		}
		JSONObject final_json = new JSONObject();
		final_json.put("targets", list_targets);
		WebUtils.printAsJSON(res, final_json);
	}

}
