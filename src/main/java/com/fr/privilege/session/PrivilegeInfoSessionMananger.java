/*
 * Keeps the logged-in user's name, authorities and department/post data as HttpSession attributes
 * taken from a PrivilegeLoader, and reads them back through static getters. The getters return
 * null until login has written these attributes. login first calls logout on any loader already
 * stored in the session, then overwrites the values under the fixed keys that the getters read.
 */
package com.fr.privilege.session;

import com.fr.general.FArray;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PrivilegeInfoSessionMananger {
	public static final String FR_CURRENT_PRIVILEGE_LOADER = "fr_current_privilege_loader";

	/**
	 * 登陆
	 *
	 * @param loader          权限装载
	 * @param session         sesson
	 * @param response        http响应
	 */
	public static void login(PrivilegeLoader loader, HttpSession session,
							 HttpServletResponse response) {

		// A null loader or session makes login do nothing, so any earlier login stays in place.
		if (loader == null || session == null) {
			return;
		}
		PrivilegeLoader privilegeLoader = (PrivilegeLoader) session.getAttribute(FR_CURRENT_PRIVILEGE_LOADER);
		// The earlier loader's logout is called while its attributes are still in the session,
		// before the lines below replace them.
		if (privilegeLoader != null) {
			privilegeLoader.logout(session, response);
		}

		session.setAttribute("fr_username", loader.getUserName());
		session.setAttribute("fr_authority", loader.getAuthorities());
		session.setAttribute("fr_userposition", loader.getDepartmentAndPost());
		session.setAttribute(FR_CURRENT_PRIVILEGE_LOADER, loader);
	}


	/**
	 * 获得用户的名字
	 *
	 * @param session session
	 * @return 当前用户的名称
	 */
	public static String getCurrentUserName(HttpSession session) {
		if (session == null) {
			return null;
		}
		return (String) session.getAttribute("fr_username");
	}

	/**
	 * 获得用户的权限
	 *
	 * @param session session
	 * @return 当前用户的权限名列表
	 */
	public static FArray getCurrentAuthorities(HttpSession session) {
		if (session == null) {
			return null;
		}
		// The cast expects the value that login stored from getAuthorities. A value of another
		// type under this key would throw ClassCastException.
		return (FArray) session.getAttribute("fr_authority");
	}


	/**
	 * 获得用户所在部门ID和岗位ID数组
	 *
	 * @param session session
	 * @return 当前用户的岗位部门的ID信息
	 */
	public static FArray getCurrentDepartmentAndPost(HttpSession session) {
		if (session == null) {
			return null;
		}
		return (FArray) session.getAttribute("fr_userposition");
	}
}
