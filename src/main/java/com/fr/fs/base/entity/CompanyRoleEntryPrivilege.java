/*
 * Company-role RoleEntryPrivilege with no fields of its own; the getClass check in equals keeps it
 * distinct from custom-role privileges.
 */
package com.fr.fs.base.entity;

/**
 * CompanyRole对目录节点的权限, 表FR_T_COMPANYROLEENTRYPRIVILEGE
 */
public class CompanyRoleEntryPrivilege extends RoleEntryPrivilege {

	public CompanyRoleEntryPrivilege() {
	}

	public CompanyRoleEntryPrivilege(long roleId) {
		super(roleId);
	}

	public CompanyRoleEntryPrivilege(long roleId, int type, long entryid) {
		super(roleId, type, entryid);
	}
}
