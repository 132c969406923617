/*
 * Session login record holding only a user name and its authorities, with no departments or posts.
 * logout strips the name, authority and position attributes and the current-loader entry from the
 * session.
 */
package com.fr.privilege.session;

import com.fr.general.FArray;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 只有用户名与权限的登录信息
 */
public class BasePrivilegeLoader implements PrivilegeLoader {
	private String userName;
	private FArray authorities;

	public BasePrivilegeLoader(String userName, FArray authorities) {
		this.userName = userName;
		// A null authorities argument becomes an empty FArray, so getAuthorities never returns
		// null.
		this.authorities = authorities == null ? new FArray() : authorities;
	}

	public String getUserName() {
		return userName;
	}

	public FArray getAuthorities() {
		return authorities;
	}

	public FArray getDepartmentAndPost() {
		// A new empty FArray on each call, since this loader has no departments or posts.
		return new FArray();
	}

	public void logout(HttpSession session, HttpServletResponse response) {
		// Without a session there is nothing to remove.
		if (session == null) {
			return;
		}
		session.removeAttribute("fr_username");
		session.removeAttribute("fr_authority");
		session.removeAttribute("fr_userposition");
		session.removeAttribute(PrivilegeInfoSessionMananger.FR_CURRENT_PRIVILEGE_LOADER);
	}
}
