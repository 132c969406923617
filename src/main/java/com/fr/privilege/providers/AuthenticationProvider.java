/*
 * Base for the ways logins are checked. On any provider, authenticate first lets the root manager
 * in, with the single root authority. Any other authentication already marked as authenticated,
 * such as a FreeAuthentication, passes as it is. Everything else goes to the subclass's
 * doAuthenticate, and its answer is stored on the authentication. Anything that is not an
 * AbstractAuthentication fails. readXML and writeXML do nothing here; subclasses with settings
 * override them.
 */
package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AbstractAuthentication;
import com.fr.privilege.authentication.AbstractCommonAuthentication;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 认证方式: 验证一次认证的用户名与密码并给出他的权限(角色).
 * 系统管理员(PrivilegeManager中的名字与密码)在任何认证方式下都通过.
 */
public abstract class AuthenticationProvider implements XMLable {
	/**
	 * 系统管理员的权限名
	 */
	public static final String ROOT_AUTHORITY = "root";

	/**
	 * 认证, 通过时把认证设为已通过并填上权限
	 */
	public boolean authenticate(Authentication authentication) throws Exception {
		if (!(authentication instanceof AbstractAuthentication)) {
			return false;
		}
		AbstractAuthentication auth = (AbstractAuthentication) authentication;
		// A FreeAuthentication never takes the root check; it passes only if it is already
		// authenticated, otherwise it falls through to doAuthenticate.
		if (authentication instanceof AbstractCommonAuthentication && !(authentication instanceof FreeAuthentication)) {
			AbstractCommonAuthentication common = (AbstractCommonAuthentication) authentication;
			if (PrivilegeManager.getInstance().isRootManager(common.getUserName(), common.getPassWord())) {
				auth.setRoot(true);
				auth.setAuthorities(new Authority[]{new Authority(ROOT_AUTHORITY)});
				auth.setAuthenticated(true);
				return true;
			}
		} else if (authentication.isAuthenticated()) {
			// 已经由会话中的权限通过了的认证(FreeAuthentication)
			return true;
		}
		boolean passed = doAuthenticate(auth);
		// The outcome is written back, so a failed check also marks the authentication as not
		// authenticated.
		auth.setAuthenticated(passed);
		return passed;
	}

	/**
	 * 非系统管理员的认证, 通过时填上权限
	 */
	protected abstract boolean doAuthenticate(AbstractAuthentication authentication) throws Exception;

	/**
	 * 全部权限(角色), 分配模板权限时用
	 */
	public abstract Authority[] listAuthorities() throws Exception;

	/**
	 * 认证方式的类别: -1不认证, 0数据集, 1 LDAP, 2 HTTP
	 */
	public abstract int uType();

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
