/*
 * Holds the one process-wide privilege filter behind a class lock and routes each request check to
 * it, permitting everything while none is set.
 */
package com.fr.privilege.base;

import com.fr.privilege.filter.core.PrivilegeVoteImpls;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前起作用的模板权限控制; 没有注册时访问模板不受控制
 */
public class PrivilegeFilterRegister {
	private static PrivilegeFilter privilegeFilter = null;

	private PrivilegeFilterRegister() {
	}

	public static synchronized void registPrivilegeFilter(PrivilegeFilter filter) {
		privilegeFilter = filter;
		if (filter != null) {
			filter.init4Server();
		}
	}

	public static synchronized void removePrivilegeFilter() {
		privilegeFilter = null;
	}

	public static synchronized PrivilegeFilter getPrivilegeFilter() {
		return privilegeFilter;
	}

	/**
	 * 用注册的权限控制检查请求
	 */
	public static PrivilegeVote doPrivilegeFilter(HttpServletRequest req) {
		// Read once into a local, so a removal between the null check and the call cannot cause a
		// NullPointerException; filter itself runs outside the lock.
		PrivilegeFilter filter = getPrivilegeFilter();
		if (filter == null) {
			return PrivilegeVoteImpls.SUCCESS;
		}
		return filter.filter(req);
	}
}
