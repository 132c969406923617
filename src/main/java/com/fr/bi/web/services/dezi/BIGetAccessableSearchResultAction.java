/*
 * Runs a keyword search over the business packages available to the caller's design session and
 * prints the JSON result.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessableSearchResultAction extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "get_accessable_search_result";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor designSession = SessionDealWith.getSessionIDInfor(sessionID);
		if(!(designSession instanceof BIDesignSessionIDInfo)){
			// A session that is not a design session gets an empty JSON object, and no search
			// runs.
			WebUtils.printAsJSON(res, new JSONObject());
			return;
		}
		BIDesignSessionIDInfo session = (BIDesignSessionIDInfo)designSession;
		String search_text = WebUtils.getHTTPRequestParameter(req, "keyword");
		String resource_mode = WebUtils.getHTTPRequestParameter(req, "package_name");
		String resource_path = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String packagename = WebUtils.getHTTPRequestParameter(req, "table_name");
		// After the session and keyword, the values read from the package_name, table_name and
		// connection_name parameters are passed in that order.
		WebUtils.printAsJSON(res, BIBusiPackManager.getInstance().
				search4keywordAsJson(session, search_text, resource_mode, packagename, resource_path));
	}

}
