/*
 * Renames an ADHOC data set from oldname to newname, persists the data source manager and returns
 * the data set's JSON with text set to the new name.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCEditDataAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "edit_ac_data";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String oldName = WebUtils.getHTTPRequestParameter(req, "oldname");
		String newName = WebUtils.getHTTPRequestParameter(req, "newname");
		ADHOCTableData ac = DatasourceManager.getInstance().getADHOC(oldName);
		// An unknown old name ends the request with no body written.
		if (ac == null) {
			return;
		}
		// The old entry is removed before the put, so only newname remains; unlike the add action,
		// this path does not test whether newname is already taken.
		DatasourceManager.getInstance().removeADHOC(oldName);
		DatasourceManager.getInstance().putADHOC(newName, ac);
		FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
		JSONObject jo = ac.createJSON();
		jo.put("text", newName);
		WebUtils.printAsJSON(res, jo);
	}
}
