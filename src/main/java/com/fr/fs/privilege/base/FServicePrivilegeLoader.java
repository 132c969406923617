/*
 * Holds, in the session, the privilege data of a platform user: the base class keeps the user name
 * and role names, and this class adds the department-and-post array. Logging out also removes the
 * platform authentication and tells UserControl.
 */
package com.fr.fs.privilege.base;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.FSConstants;
import com.fr.general.FArray;
import com.fr.privilege.session.BasePrivilegeLoader;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录平台的用户在会话中的信息: 用户名, 自定义角色名与岗位.
 * 登出时连同平台的认证一起去掉.
 */
public class FServicePrivilegeLoader extends BasePrivilegeLoader {
	private FArray departmentAndPost;

	public FServicePrivilegeLoader(String userName, FArray roleNames, FArray departmentAndPost) {
		super(userName, roleNames);
		// A null array becomes an empty FArray, so getDepartmentAndPost never returns null.
		this.departmentAndPost = departmentAndPost == null ? new FArray() : departmentAndPost;
	}

	public FArray getDepartmentAndPost() {
		return departmentAndPost;
	}

	public void logout(HttpSession session, HttpServletResponse response) {
		// With no session, nothing runs, not even the base logout.
		if (session == null) {
			return;
		}
		// The platform authentication is removed and UserControl logs out that user id before the
		// base class logout runs.
		Object auth = session.getAttribute(FSConstants.P_KEYS.PRIVILEGE_AUTHENCATION_KEY);
		if (auth instanceof FSAuthentication) {
			session.removeAttribute(FSConstants.P_KEYS.PRIVILEGE_AUTHENCATION_KEY);
			UserControl.getInstance().logout(((FSAuthentication) auth).getUserInfo().getId());
		}
		super.logout(session, response);
	}
}
