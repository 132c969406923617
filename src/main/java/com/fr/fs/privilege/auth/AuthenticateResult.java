/*
 * Holds the outcome of one authentication: success means only a non-null authentication, so
 * FAILED, built with null, serves as the shared failure value.
 */
package com.fr.fs.privilege.auth;

/**
 * 一次认证的结果: 成功时带着认证得到的FSAuthentication
 */
public class AuthenticateResult {
	public static final AuthenticateResult FAILED = new AuthenticateResult(null);

	private FSAuthentication authentication;

	public AuthenticateResult(FSAuthentication authentication) {
		this.authentication = authentication;
	}

	public boolean success() {
		return authentication != null;
	}

	public FSAuthentication getFSAuthentication() {
		return authentication;
	}
}
