/*
 * Result of a privilege check: callers ask isPermitted and, when it is false, let action write the
 * response.
 */
package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限检查的结果: 是否允许, 不允许时怎样回应
 */
public interface PrivilegeVote {

	public boolean isPermitted();

	/**
	 * 不允许时对请求的回应(转到登录页, 说明没有权限…)
	 */
	public void action(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
