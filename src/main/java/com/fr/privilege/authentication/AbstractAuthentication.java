/*
 * Holds the shared state of an authentication for subclasses that supply the principal and
 * credentials. That state is the granted authorities, an authenticated flag and a root flag. Plain
 * setters fill it, and getAuthorities hands out a copy. equals and toString combine this state
 * with the subclass's getPrincipal and getCredentials.
 */
package com.fr.privilege.authentication;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;

/**
 * Authentication的抽象实现,提供通用的Authentication方法
 * 
 * 
 */
public abstract class AbstractAuthentication implements Authentication {
    
	private static final long serialVersionUID = 5846413362332382520L;
	
    /**
     * Stored as given by setAuthorities, without copying, so it may be null until set.
     */
    private Authority[] authorities;
    private boolean     authenticated = false;
    private boolean     isRoot        = false;

    /**
     * 设置权限数组
     * @param authorities 权限数组
     */
    public void setAuthorities(Authority[] authorities) {
        this.authorities = authorities;
    }

    /**
     * 得到授权信息
     * 
     * @return 权限数组
     */
    public Authority[] getAuthorities() {
    	// Never returns null: an unset array yields an empty one, so callers can test the length
    	// directly. Otherwise a fresh copy is returned, so writing into the result leaves this
    	// object's array unchanged.
    	if(authorities==null) {
    		return new Authority[0];
    	}
    	Authority[] authoritys=new Authority[authorities.length];
    	System.arraycopy(authorities, 0, authoritys, 0, authorities.length);
        return authoritys;
    }

    /**
     * 获取认证是否通过
     * 
     * @return true认证 false不认证
     */
    public boolean isAuthenticated() {
        return this.authenticated;
    }

    /**
     * 设置认证是否通过
     * 
     * @param b true认证 false不认证
     */
    public void setAuthenticated(boolean b) {
        this.authenticated = b;
    }
    
    
    /**
	 * 是否是超级用户
	 * 
	 * @return 是true
	 */
	public boolean isRoot() {
		return isRoot;
	}
	
	/**
	 * 设置超级用户
	 * 
	 * @param b true是超级用户false不是
	 */
	public void setRoot(boolean b) {
		isRoot = b;
	}

    /**
     * Equal only to another AbstractAuthentication with the same raw authorities array,
     * credentials, principal and authenticated flag, each compared through ComparatorUtils.equals.
     * The root flag plays no part, so two objects that differ only in isRoot are equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof AbstractAuthentication
               && ComparatorUtils.equals(((AbstractAuthentication) obj).authorities, this.authorities)
               && ComparatorUtils.equals(((AbstractAuthentication) obj).getCredentials(), this.getCredentials())
               && ComparatorUtils.equals(((AbstractAuthentication) obj).getPrincipal(), this.getPrincipal())
               && ((AbstractAuthentication) obj).authenticated == this.authenticated;
    }

    /**
     * Helpful for logging 重载toString方法，打印当前类的属性值
     * 
     * @return String 以字符串的形式返回
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString()).append(": ");
        sb.append("Principal: ").append(this.getPrincipal()).append("; ");
        // The credentials are never written out; only a fixed placeholder appears.
        sb.append("Password: [PROTECTED]; ");
        sb.append("Authenticated: ").append(this.isAuthenticated()).append("; ");

        if (this.getAuthorities() != null) {
            sb.append("Granted Authorities: ");

            for (int i = 0; i < this.getAuthorities().length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }

                sb.append(this.getAuthorities()[i].toString());
            }
        } else {
            sb.append("Not granted any authorities");
        }

        return sb.toString();
    }
}
