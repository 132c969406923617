/*
 * Shared, stateless vote constants: SUCCESS permits, and the others refuse either by sending the
 * browser to the login page or by answering 403 with a fixed message. Each returns its name from
 * toString, for example VOTE:MP_ROLE_ERROR, so the constants can be told apart when printed.
 */
package com.fr.privilege.filter.core;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeVote;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 常用的权限检查结果
 */
public class PrivilegeVoteImpls {

	private PrivilegeVoteImpls() {
	}

	/**
	 * 允许
	 */
	public static final PrivilegeVote SUCCESS = new PrivilegeVote() {
		public boolean isPermitted() {
			return true;
		}

		// Nothing to do: a permitted request just goes on.
		public void action(HttpServletRequest request, HttpServletResponse response) throws Exception {
		}

		public String toString() {
			return "VOTE:SUCCESS";
		}
	};

	/**
	 * 没有登录(或认证没通过): 转到登录页
	 */
	public static final PrivilegeVote MP_AUTH_ERROR = new LoginVote("VOTE:MP_AUTH_ERROR");

	/**
	 * 免检的链接过期了: 转到登录页
	 */
	public static final PrivilegeVote MP_AUTH_TIMEOUT = new LoginVote("VOTE:MP_AUTH_TIMEOUT");

	/**
	 * 登录了但角色没有这个权限
	 */
	public static final PrivilegeVote MP_ROLE_ERROR = new ForbiddenVote("VOTE:MP_ROLE_ERROR", "No privilege!");

	/**
	 * 只有系统管理员能进入权限配置
	 */
	public static final PrivilegeVote MP_AUTH_PLATFORM_ERROR = new ForbiddenVote("VOTE:MP_AUTH_PLATFORM_ERROR", "Only the system manager can access!");

	private static class LoginVote implements PrivilegeVote {
		private String name;

		LoginVote(String name) {
			this.name = name;
		}

		public boolean isPermitted() {
			return false;
		}

		public void action(HttpServletRequest request, HttpServletResponse response) throws Exception {
			// The login page comes from the UI that PrivilegeManager holds at the moment of the
			// call, not at the moment the vote was built.
			PrivilegeManager.getInstance().getUi().redirect2LoginUI(request, response);
		}

		public String toString() {
			return name;
		}
	}

	private static class ForbiddenVote implements PrivilegeVote {
		private String name;
		private String message;

		ForbiddenVote(String name, String message) {
			this.name = name;
			this.message = message;
		}

		public boolean isPermitted() {
			return false;
		}

		public void action(HttpServletRequest request, HttpServletResponse response) throws Exception {
			// sendError commits the response, so nothing should be written to it after this.
			response.sendError(HttpServletResponse.SC_FORBIDDEN, message);
		}

		public String toString() {
			return name;
		}
	}
}
