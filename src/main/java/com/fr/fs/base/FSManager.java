/*
 * Holds one shared keeper that decides whether a request's platform authentication may enter,
 * granting success only when an authentication carrying user info is present.
 */
package com.fr.fs.base;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;

/**
 * 平台的守门者: 判断一次请求的平台认证能否进入平台
 */
public class FSManager {
	private static final FSKeeper KEEPER = new FSKeeper();

	private FSManager() {
	}

	public static FSKeeper getFSKeeper() {
		return KEEPER;
	}

	public static class FSKeeper {
		/**
		 * 登录了平台(有认证与用户)时允许, 否则转到平台的登录页
		 */
		public PrivilegeVote access(FSAuthentication authentication) {
			// A missing authentication and one without user info are treated alike and both get
			// the platform auth error vote.
			if (authentication == null || authentication.getUserInfo() == null) {
				return FSPrivilegeVote.FS_AUTH_ERROR;
			}
			return PrivilegeVoteImpls.SUCCESS;
		}
	}
}
