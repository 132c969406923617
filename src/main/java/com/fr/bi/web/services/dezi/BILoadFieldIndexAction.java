/*
 * Loads the group index of one dimension field into the cube index loader, and writes no response
 * body. Both the field and targetField parameters must be present and must not equal the literal
 * string null; otherwise the action returns silently.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.data.BIDataColumn;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BILoadFieldIndexAction extends AbstractBIDeziAction {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		String field = WebUtils.getHTTPRequestParameter(req, "field");
		String targetFields = WebUtils.getHTTPRequestParameter(req, "targetField");
		if (field == null || targetFields == null) {
			return;
		}
		if(ComparatorUtils.equals("null", field) || ComparatorUtils.equals("null", targetFields)) {
			return;
		}
		JSONObject jo = new JSONObject(field);
		BIDataColumn dimension = new BIDataColumn();
		// The field JSON becomes a BIDataColumn, and its createColumnKey result selects the index
		// to load.
		dimension.parseJSON(jo);
		JSONObject jtemp = new JSONObject(targetFields);
		BIDataColumn target = new BIDataColumn();
		// The targetField JSON is parsed too, so malformed JSON there throws before the load. Only
		// the dimension's key reaches loadGroupIndex.
		target.parseJSON(jtemp);
		CubeIndexLoader.getInstance().loadGroupIndex(dimension.createColumnKey());
	}

	@Override
	public String getCMD() {
		return "load_field_index";
	}
}
