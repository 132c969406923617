package com.fr.fs.privilege.auth;

/**
 * 平台的认证方式: 用用户名与密码认证一个用户
 */
public interface AuthenticationProvider {

	/**
	 * 认证, 失败时结果的success()为false
	 */
	public AuthenticateResult authenticate(String username, String password) throws Exception;
}
