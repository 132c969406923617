/*
 * Holds the username and password exactly as given; the parent class returns them as principal and
 * credentials for an AuthenticationProvider to check.
 */
package com.fr.privilege.authentication;

/**
 * 用户名与密码的认证, 由认证方式(AuthenticationProvider)验证后设为通过并给出权限
 */
public class UsernamePasswordAuthentication extends AbstractCommonAuthentication {
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;

	public UsernamePasswordAuthentication(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUserName() {
		return username;
	}

	public String getPassWord() {
		return password;
	}
}
