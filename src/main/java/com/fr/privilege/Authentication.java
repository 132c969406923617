/*
 * Getters only. PrivilegeManager.checkIsRoot reads an Authentication from the session under
 * fr_authentication_key.
 */
package com.fr.privilege;

import java.io.Serializable;

/**
 * 一次认证: 认证的主体(用户名)与凭据(密码), 认证后得到的权限(角色), 是否通过, 是否是系统管理员
 */
public interface Authentication extends Serializable {

	public Object getPrincipal();

	public Object getCredentials();

	public Authority[] getAuthorities();

	public boolean isAuthenticated();

	public boolean isRoot();
}
