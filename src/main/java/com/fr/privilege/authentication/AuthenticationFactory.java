/*
 * Looks up the Authentication stored in the caller's existing HTTP session under a given attribute
 * name, with a shortcut for the fixed key used by common report access.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 提取登陆信息类，用来提取session中的验证信息
 */
public class AuthenticationFactory {

	/**
	 * 构造函数
	 */
	private AuthenticationFactory() {
	}

	/**
	 * 内部单元格报表和扩展报表等访问，不需要数据部分的登录访问。得到登录用户的登录信息
	 * 
	 * @param req
	 *            HttpServletRequest请求
	 * @return Authentication 返回权限信息
	 */
	public static Authentication exAuth4CommonAccess(
			final HttpServletRequest req) {
		return extractAuthentication(req, "fr_authentication_key");
	}

	/**
	 * 根据request从session得到权限信息
	 * 
	 * @param req
	 *            HttpServletRequest请求
	 * @param authenticationName
	 *            session中的名字
	 * @return Authentication 返回权限信息
	 */
	public static Authentication extractAuthentication(
			final HttpServletRequest req, final String authenticationName) {
		Authentication authentication = null;
		// Passing false keeps a lookup from creating a session. With no session, a missing
		// attribute or an attribute of another type, the result stays null.
		final HttpSession session = req.getSession(false);

		if (session != null) {
			final Object authObject = session.getAttribute(authenticationName);

			if (authObject instanceof Authentication) {
				authentication = (Authentication) authObject;
			}
		}

		return authentication;
	}

}
