/*
 * Handles the "setLoginUrl" command. It uses the same title privilege check as the login title
 * action, then stores the requested login address on FSConfig and writes the config out through
 * the current environment.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置资源管理平台登录地址
 */
public class FSLoadSetLoginUrlAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "setLoginUrl";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long currentUserId = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasFSTitlePrivilege(currentUserId)) {
			throw new NoPrivilegeException();
		}

		// 设置新的资源管理平台登录地址
		String loginUrl = WebUtils.getHTTPRequestParameter(req, "loginUrl");
        // The literal text "null", in any letter case, becomes a real null. This lets a client
        // clear the custom URL, and the sign-in action then falls back to its built-in pages when
        // the URL is blank.
        if("null".equalsIgnoreCase(loginUrl)){
          loginUrl = null;
        }
        
		FSConfig.getInstance().setLoginUrl4FS(loginUrl);
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}

}
