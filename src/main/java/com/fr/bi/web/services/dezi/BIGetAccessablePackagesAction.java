/*
 * Returns the business packages visible to the caller's design session as a JSON array, with the
 * package counts that BIBusiPackManager builds.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessablePackagesAction extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "get_accessable_packages";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor designSession = SessionDealWith.getSessionIDInfor(sessionID);
		if(!(designSession instanceof BIDesignSessionIDInfo)){
			// A session that is not a design session gets an empty array, so the response stays an
			// array as on the normal path.
			WebUtils.printAsJSON(res, new JSONArray());
			return;
		}
		BIDesignSessionIDInfo session = (BIDesignSessionIDInfo)designSession;
		JSONArray ja = BIBusiPackManager.getInstance().asJsonWithPackageCount(session);
		WebUtils.printAsJSON(res, ja);
	}

}
