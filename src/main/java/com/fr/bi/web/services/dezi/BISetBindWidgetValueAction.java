/*
 * Stores a widget's bound values in the caller's design session. It parses the config JSON, which
 * holds widget_name and a widget_value array, flattens every object in that array into one
 * name-to-value map, and hands the map to the session. A non-design session, a missing config or a
 * missing key ends the call with nothing stored and no response written.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BISetBindWidgetValueAction extends AbstractBIDeziAction {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		SessionIDInfor si = SessionDealWith.getSessionIDInfor(sessionID);
		if(si == null || !(si instanceof BIDesignSessionIDInfo)) {
			return;
		}
		BIDesignSessionIDInfo sessionInfo = (BIDesignSessionIDInfo)si;
		String config = WebUtils.getHTTPRequestParameter(req, "config");
		if(config == null) {
			return;
		}
		JSONObject configJO = new JSONObject(config);
		if(!configJO.has("widget_name") || !configJO.has("widget_value")) {
			return;
		}
		String widgetName = configJO.getString("widget_name");
		Map<String, Object> vls = new HashMap<String, Object>();
		JSONArray jsa = configJO.getJSONArray("widget_value");
		int len = jsa.length();
		// Objects are merged in array order, so a key repeated in a later object overwrites the
		// earlier value; [{a:1},{a:2,b:3}] yields {a=2, b=3}.
		for(int i = 0; i < len; i++) {
			JSONObject wvJO = jsa.getJSONObject(i);
			JSONArray ja = wvJO.names();
			int len2 = ja.length();
			for(int j = 0; j < len2; j++) {
				String key = ja.getString(j);
				vls.put(key, wvJO.get(key));
			}
		}
		sessionInfo.setBindWidgeValue(widgetName, vls);
	}

	@Override
	public String getCMD() {
		return "set_bind_widget_value";
	}

}
