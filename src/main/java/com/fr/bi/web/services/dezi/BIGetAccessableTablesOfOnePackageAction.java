/*
 * Lists, as JSON, the tables of one business package. The package is found by name among the
 * packages the design session can use for analysis.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessableTablesOfOnePackageAction extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "get_accessable_tables_of_one_package";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor designSession = SessionDealWith.getSessionIDInfor(sessionID);
		// A session that is not a design session gets an empty object.
		if(!(designSession instanceof BIDesignSessionIDInfo)){
			WebUtils.printAsJSON(res, new JSONObject());
			return;
		}
		BIDesignSessionIDInfo session = (BIDesignSessionIDInfo)designSession;
		String packagename = WebUtils.getHTTPRequestParameter(req, "package_name");
		BIBusiPack busipack = BIBusiPackManager.getInstance().getAnalysisUsePackByName(session, packagename);
		// An unknown package name also yields an empty object, so the client gets the same shape
		// for both misses.
		if(busipack == null){
			WebUtils.printAsJSON(res, new JSONObject());
		}else{
			WebUtils.printAsJSON(res, busipack.asJsonWithTableNames(true));
		}
	}

}
