/*
 * Answers setFSAttr by saving the whole login and title settings form in one request. Home page
 * URL, login title, login image ID, login URL, title image ID list and background image ID are
 * each read from the request and set on FSConfig. The config is then written once and the reply is
 * success. The fields differ in how blank input is handled: some are cleared and others keep their
 * old value.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 把保存的东西全部写进来
 */
public class FSManagerSetFSAttrAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "setFSAttr";
	}
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasFSTitlePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
        String homePageURL = WebUtils.getHTTPRequestParameter(req, "urlContent");
        // The home page URL is stored as received, including null when urlContent is absent.
        FSConfig.getInstance().setHomePageURL(homePageURL);

        String loginTitle = WebUtils.getHTTPRequestParameter(req, "selfDefinedTitleContent");
        // A blank or missing title is stored as the empty string, so the title is cleared rather
        // than kept.
        if(StringUtils.isBlank(loginTitle)){
        	loginTitle = "";
		}
        FSConfig.getInstance().setLoginTitle4FS(loginTitle);

        String loginImageID = WebUtils.getHTTPRequestParameter(req, "loginImageID");
        // A missing, blank or "null" login image ID leaves the stored one untouched; only a real
        // value replaces it. The login URL and background image below follow the same rule.
        if(!"null".equalsIgnoreCase(loginImageID) && StringUtils.isNotBlank(loginImageID)){
            FSConfig.getInstance().setLoginImageID4FS(loginImageID);
        }

        String loginUrl = WebUtils.getHTTPRequestParameter(req, "loginUrl");
        if(!"null".equalsIgnoreCase(loginUrl) && StringUtils.isNotBlank(loginUrl)){
            FSConfig.getInstance().setLoginUrl4FS(loginUrl);
        }

		String idsStr = WebUtils.getHTTPRequestParameter(req, "titleImageIDs");
		JSONArray ids = null;
		// Title image IDs behave differently: a missing or "null" value clears the list to an
		// empty array instead of keeping it.
		if("null".equalsIgnoreCase(idsStr) || idsStr == null){
			ids = new JSONArray();
		}
		else{
			ids = new JSONArray(idsStr);
		}
		FSConfig.getInstance().setAllFSTitleImageIDs(ids);

		String bgImageID = WebUtils.getHTTPRequestParameter(req, "BGImageID");
		if (!"null".equalsIgnoreCase(bgImageID) && StringUtils.isNotBlank(bgImageID)) {
			FSConfig.getInstance().setBgImageID4FS(bgImageID);
		}

		// One write saves every field together. If parsing titleImageIDs throws, the earlier
		// setters have already changed the in-memory config, but this write is skipped.
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());

		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write("success");
		pw.flush();
		pw.close();
		return;
	}
}
