/*
 * Base bean granting a role access to one directory entry, named by entry type and entry id; the
 * subclasses only tag which kind of role roleId refers to. Equality and hash leave out the row's
 * own id.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * 角色对一个目录节点(类型与id)的权限
 */
public abstract class RoleEntryPrivilege extends DAOBean {
	/**
	 * Protected so subclasses can read the fields directly; -1 marks an unset role or entry.
	 */
	protected long roleId = -1;
	protected int type;
	protected long entryid = -1;

	public RoleEntryPrivilege() {
	}

	public RoleEntryPrivilege(long roleId) {
		this.roleId = roleId;
	}

	public RoleEntryPrivilege(long roleId, int type, long entryid) {
		this.roleId = roleId;
		this.type = type;
		this.entryid = entryid;
	}

	public long getRoleId() {
		return roleId;
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getEntryid() {
		return entryid;
	}

	public void setEntryid(long entryid) {
		this.entryid = entryid;
	}

	protected int hashCode4Properties() {
		int result = (int) (roleId ^ (roleId >>> 32));
		result = 31 * result + type;
		return 31 * result + (int) (entryid ^ (entryid >>> 32));
	}

	/**
	 * 同一个角色对同一个节点的权限相等, 不看id
	 */
	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}
		// getClass rather than instanceof keeps a company-role and a custom-role privilege apart
		// even when role, type and entry match.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		RoleEntryPrivilege other = (RoleEntryPrivilege) obj;
		return this.roleId == other.roleId && this.type == other.type && this.entryid == other.entryid;
	}
}
