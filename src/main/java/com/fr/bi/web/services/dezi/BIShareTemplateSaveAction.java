/*
 * Replaces the set of users a template is shared with. template_id is parsed as a long, user_ids
 * is decrypted into a JSON array of ids, and both go to the shared-report DAO's reset call.
 */
package com.fr.bi.web.services.dezi;

import com.fr.fs.FSConfig;
import com.fr.general.Decrypt;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIShareTemplateSaveAction extends AbstractBIDeziAction {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		String rID = WebUtils.getHTTPRequestParameter(req, "template_id");
		String uIDStr = WebUtils.getHTTPRequestParameter(req, "user_ids");
		long rIDLong = Long.parseLong(rID);
		String uIDStrDec = Decrypt.decrypt(uIDStr, "DECRYPT_KEY_PLACEHOLDER");
		JSONArray uIDJa = new JSONArray(uIDStrDec);
		long[] uIDs = new long[uIDJa.length()];
		int len = uIDJa.length();
		// Each element must read as a long; an empty array passes a zero-length id array to the
		// reset.
		for(int i = 0; i < len; i++) {
			uIDs[i] = uIDJa.getLong(i);
		}
		FSConfig.getInstance().getControl().getBISharedReportDAO().resetSharedByReportIdAndUsers(rIDLong, uIDs);
	}

	@Override
	public String getCMD() {
		return "share_template_save";
	}

}
