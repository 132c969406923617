package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

import javax.servlet.http.HttpServletRequest;

/**
 * 访问模板时的权限控制, 存在权限配置中
 */
public interface PrivilegeFilter extends XMLable {

	/**
	 * 服务器启动时的初始化
	 */
	public void init4Server();

	/**
	 * PrivilegeFilterRegister returns this vote unchanged as the answer for the request.
	 */
	public PrivilegeVote filter(HttpServletRequest req);

	/**
	 * 类别: 0用户名密码, 1角色, 2数字签名
	 */
	public int getID();
}
