/*
 * Maps the generic principal and credentials of an authentication to a username and a password
 * that subclasses supply.
 */
package com.fr.privilege.authentication;

/**
 * 以用户名为主体, 密码为凭据的认证
 */
public abstract class AbstractCommonAuthentication extends AbstractAuthentication {

	public abstract String getUserName();

	public abstract String getPassWord();

	public Object getPrincipal() {
		return getUserName();
	}

	public Object getCredentials() {
		return getPassWord();
	}
}
