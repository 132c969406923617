/*
 * Returns every relation path between one target's table, read from its table_infor, and one
 * dimension's table. The result is a nested JSON array: one inner array per path, holding the
 * createJSON output of each relation in order.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetFullPathByATargetAndADimension extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "get_full_path_by_a_target_and_a_dimension";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		String target = WebUtils.getHTTPRequestParameter(req, "target");
		String dimension = WebUtils.getHTTPRequestParameter(req, "dimension");
		BITableRelation[][] relation = BIGetFullPathByTargetsAndDimensions.createNewRelationListByJson(new JSONObject(target).getJSONObject("table_infor"), new JSONObject(dimension));
		JSONArray result = new JSONArray();
		// A null relation list, meaning no path, and the zero-length list produced for the same
		// table both produce an empty outer array.
		if (relation != null) {
			for (int i = 0; i < relation.length; i++) {
				JSONArray ja = new JSONArray();
				BITableRelation[] rela = relation[i];
				for (int j = 0; j < rela.length; j++) {
					ja.put(rela[j].createJSON());
				}
				result.put(ja);
			}
		}
		WebUtils.printAsJSON(res, result);
	}
}
