/*
 * Helpers shared by the platform services, which read the logged-in user from the request's
 * authentication.
 */
package com.fr.fs.web.service;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;

import javax.servlet.http.HttpServletRequest;

/**
 * 平台服务共用的方法
 */
public class ServiceUtils {
	/**
	 * 没有登录平台时的用户id
	 */
	public static final long noAuthenticatedUser = -1L;

	private ServiceUtils() {
	}

	/**
	 * 登录平台的用户的id, 没有登录时为noAuthenticatedUser
	 */
	public static long getCurrentUserID(HttpServletRequest req) {
		FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
		// No authentication or no user info gives noAuthenticatedUser (-1) rather than an
		// exception.
		if (auth == null || auth.getUserInfo() == null) {
			return noAuthenticatedUser;
		}
		return auth.getUserInfo().getId();
	}
}
