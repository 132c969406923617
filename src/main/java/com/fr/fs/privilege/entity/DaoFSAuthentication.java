/*
 * Login backed by the UserInfo given at construction. The root flag comes from the base class and
 * starts false, and equality compares this user.
 */
package com.fr.fs.privilege.entity;

import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.auth.AbstractFSAuthentication;
import com.fr.fs.privilege.auth.FSAuthentication;

public class DaoFSAuthentication extends AbstractFSAuthentication implements FSAuthentication {
    private static final long serialVersionUID = 1L;
    private UserInfo user = null;

    public DaoFSAuthentication(UserInfo userInfo) {
        this.user = userInfo;
    }

    public UserInfo getUserInfo() {
        return this.user;
    }



}
