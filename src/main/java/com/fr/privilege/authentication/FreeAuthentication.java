package com.fr.privilege.authentication;

import com.fr.privilege.Authority;

/**
 * 简单权限控制中默认的权限信息
 * 
 * 
 */
public class FreeAuthentication extends AbstractCommonAuthentication {

	private static final long serialVersionUID = 5794585709061643035L;

	private String username = null;

	/**
	 * 构造函数，默认空数组
	 */
	public FreeAuthentication() {
		this(new Authority[0]);
	}

	/**
	 * 构造函数
	 * 
	 * @param authority
	 *            权限
	 */
	public FreeAuthentication(Authority authority) {
		// A null authority gives a one-element array holding null, not an empty array.
		this(new Authority[] { authority });
	}

	/**
	 * 构造函数，指定权限组
	 * 
	 * @param authorities
	 *            权限组
	 */
	public FreeAuthentication(Authority[] authorities) {
		this(null, authorities);
		
	}
	
	 /**
     * 构造函数，指定用户名和权限组
     * 
     * @param userName
     * 			用户名           
     * @param authorities
     *            权限组
     */
	public FreeAuthentication(String userName, Authority[] authorities) {
		// userName may be null. The constructors that take only authorities leave it null.
		this.username = userName;
		setAuthorities(authorities);
		// Every instance counts as authenticated from construction, whatever authorities it holds.
		setAuthenticated(true);
	}

	/**
	 * 得到密码，始终为null
	 * 
	 * @return null
	 */
	public String getPassWord() {
		return null;
	}

	/**
     * 得到登录名
     * 
     * @return 登录名
     */
    public String getUserName() {
        return this.username;
    }

}
