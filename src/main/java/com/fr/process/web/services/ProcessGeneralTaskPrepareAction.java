/*
 * Answers "preparegeneralquery" by turning each {parameter, name} object into one holding the name
 * under "showname" and the parameter as a key with an empty value. For example,
 * {"parameter":"status","name":"State"} becomes {"showname":"State","status":""}.
 */
package com.fr.process.web.services;

import com.fr.base.BaseUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessGeneralTaskPrepareAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "preparegeneralquery";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String conditions = WebUtils.getHTTPRequestParameter(req, "conditions");
		
		JSONArray ja = (JSONArray)BaseUtils.jsonDecode(conditions);
		JSONArray retJa = new JSONArray();
		
		for(int i = 0; i < ja.length(); i++){
			JSONObject jo = ja.getJSONObject(i);
			
			// getString throws if either key is missing, so no partial array is written.
			String parameter = jo.getString("parameter");
			String showname = jo.getString("name");
			
			JSONObject temp = new JSONObject();
			
			temp.put("showname", showname);
			temp.put(parameter, "");
			retJa.put(temp);
		}

		ProcessServiceUtils.writeBack(resp, retJa.toString());
	}
}
