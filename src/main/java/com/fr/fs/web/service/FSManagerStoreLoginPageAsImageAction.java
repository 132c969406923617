/*
 * Answers storeLoginImage for users with the title privilege. It passes the HTML text from
 * loginHtmlStr to GraphUtils.toImages together with two fixed string arguments, and writes nothing
 * to the response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.htmltojpg.GraphUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerStoreLoginPageAsImageAction extends
		ActionNoSessionCMD {

	// 预留imageID 和 attachID关联
	final public String LOGINIMAGEATTACHID = "5555555-4444-3333-2222-111111111111";
	

	
	public String getCMD() {
		return "storeLoginImage";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasFSTitlePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		// The HTML is passed on as received, so a missing parameter hands null to toImages.
		String html = WebUtils.getHTTPRequestParameter(req, "loginHtmlStr");
		GraphUtils.toImages(html, "000000003126754", "2009");
	}

	
}
