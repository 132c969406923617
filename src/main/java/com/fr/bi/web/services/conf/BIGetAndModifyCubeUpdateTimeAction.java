package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The hour of the day the cube is generated again; a "hour" parameter sets it first and saves it.
 */
public class BIGetAndModifyCubeUpdateTimeAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_and_modify_cube_update_time";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String hour = WebUtils.getHTTPRequestParameter(req, "hour");
		// A blank or missing "hour" only reads the current value; nothing is set or written.
		if (StringUtils.isNotBlank(hour)) {
			// A non-numeric hour throws here, before anything is changed or saved.
			BIBusiPackManager.getInstance().setUpdatehour(Integer.parseInt(hour));
			FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
		}
		// The answer always carries the hour now in force, so a set request echoes what was
		// stored.
		WebUtils.printAsJSON(res, new JSONObject().put("hour", BIBusiPackManager.getInstance().getUpdatehour()));
	}
}
