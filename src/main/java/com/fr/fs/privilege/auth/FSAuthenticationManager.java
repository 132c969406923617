/*
 * Looks up, by static call, the platform authentication stored in the request's HTTP session.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.web.FSConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 取得请求所在会话中登录平台得到的认证
 */
public class FSAuthenticationManager {

	private FSAuthenticationManager() {
	}

	/**
	 * 会话中的平台认证, 没有登录时为null
	 */
	public static FSAuthentication exAuth4FineServer(HttpServletRequest req) {
		if (req == null) {
			return null;
		}
		// getSession(false) means a lookup never creates a session; a null request, no session, or
		// an attribute of another type all give null.
		HttpSession session = req.getSession(false);
		if (session == null) {
			return null;
		}
		Object auth = session.getAttribute(FSConstants.P_KEYS.PRIVILEGE_AUTHENCATION_KEY);
		return auth instanceof FSAuthentication ? (FSAuthentication) auth : null;
	}
}
