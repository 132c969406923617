/*
 * Holds a user's id, username and optional description as a serializable, cloneable value whose
 * equals and hashCode both use all three fields.
 */
package com.fr.fs.base.entity;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;

import java.io.Serializable;

public class UserInfo implements FCloneable, Serializable {

    private long id;
    private String username;
    private String desc;

    public UserInfo(long id, String username) {
        this.id = id;
        this.username = username;
    }

    /**
     * The int id is widened to long, so an id above Integer.MAX_VALUE can only come through the
     * other constructor or setId.
     */
    public UserInfo(int userId, String username, String desc) {
        this.id = userId;
        this.username = username;
        this.desc = desc;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        result = prime * result + ((desc == null) ? 0 : desc.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also accepts subclass instances, and a null argument makes it false, so null
        // never equals a UserInfo.
        return obj instanceof UserInfo &&
                this.id == ((UserInfo) obj).id &&
                ComparatorUtils.equals(this.username, ((UserInfo) obj).username) &&
                ComparatorUtils.equals(this.desc, ((UserInfo) obj).desc);
    }

    /**
     * super.clone copies the fields directly. They are a long and two immutable Strings, so the
     * copy shares nothing that can change.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
