package com.fr.privilege.session;

import com.fr.general.FArray;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录时装进会话的用户信息: 用户名, 权限(角色名)与岗位
 */
public interface PrivilegeLoader {

	public String getUserName();

	/**
	 * 角色名
	 */
	public FArray getAuthorities();

	/**
	 * 岗位, 每个是 {departments, jobTitle}
	 */
	public FArray getDepartmentAndPost();

	/**
	 * 同一会话再次登录或登出时, 清掉这次登录放进会话的东西
	 */
	public void logout(HttpSession session, HttpServletResponse response);
}
