/*
 * Looks up an ADHOC data set by the CJK-decoded dataname parameter and returns its JSON with the
 * name added under text, or the string false when no data set has that name.
 */
package com.fr.web.core.service;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCDealDataNameAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "deal_ac_dataname";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
	        throws Exception {
		DatasourceManager ts = DatasourceManager.getInstance();
		// Decoding happens before the lookup, so stored names are matched against the decoded
		// form, which is also what is echoed back as text.
		String dataName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "dataname"));
		ADHOCTableData adhoc = ts.getADHOC(dataName);

		if (adhoc == null){
			WebUtils.printAsString(res, "false");
			return;
		}
		JSONObject jo = adhoc.createJSON();
		jo.put("text", dataName);

		WebUtils.printAsJSON(res, jo);
	}
}
