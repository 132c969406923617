/*
 * Base for login objects that keep a root flag and leave the user to subclasses through
 * getUserInfo. Equality and toString both read that user, so a subclass's getUserInfo decides how
 * they behave.
 */
package com.fr.fs.privilege.auth;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

abstract public class AbstractFSAuthentication implements FSAuthentication, Serializable {

    private static final long serialVersionUID = 5846413362332382520L;
    private boolean isRoot = false; // 是否为root, 默认为false

    public boolean isRoot(){
        return isRoot;
    }

    public void setRoot(boolean isRoot){
        this.isRoot = isRoot;
    }

    /**
     * 如果两个对象有相同的用户且root标记相同, 认为对象相等
     */
    public boolean equals(Object superUser) {
        // Equal only when the other object is also of this type, both users match by
        // ComparatorUtils.equals and both root flags agree.
        return superUser instanceof AbstractFSAuthentication &&
                ComparatorUtils.equals(((AbstractFSAuthentication) superUser).getUserInfo(), this.getUserInfo())
                && ((AbstractFSAuthentication) superUser).isRoot == this.isRoot;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString()).append(": ");
        // A missing user prints as "null" instead of failing on getUsername.
        buffer.append("User: ").append(getUserInfo() != null ? getUserInfo().getUsername() : "null").append("; ");
        return buffer.toString();
    }

}
