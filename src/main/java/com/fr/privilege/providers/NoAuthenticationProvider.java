/*
 * Rejects every login that reaches doAuthenticate, so only the root manager, whom the base class
 * checks first, can log in; it also lists no roles.
 */
package com.fr.privilege.providers;

import com.fr.privilege.Authority;
import com.fr.privilege.authentication.AbstractAuthentication;

/**
 * 不认证: 除系统管理员外, 都不能以用户名与密码登录(只能匿名访问)
 */
public class NoAuthenticationProvider extends AuthenticationProvider {

	protected boolean doAuthenticate(AbstractAuthentication authentication) throws Exception {
		return false;
	}

	public Authority[] listAuthorities() throws Exception {
		return new Authority[0];
	}

	public int uType() {
		return -1;
	}
}
