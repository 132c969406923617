/*
 * Contract for a platform login: the user it stands for and whether it holds root rights.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;

import java.io.Serializable;

/**
 * 管理平台用户权限认证信息
 *
 */
public interface FSAuthentication extends Serializable {
    /**
     * 获取用户信息
     * @return 用户信息
     */
    public UserInfo getUserInfo();

    public boolean isRoot();
}
