/*
 * Custom-role RoleEntryPrivilege with no fields of its own; the getClass check in equals keeps it
 * distinct from company-role privileges.
 */
package com.fr.fs.base.entity;

/**
 * CustomRole对目录节点的权限, 表FR_T_CUSTOMROLEENTRYPRIVILEGE
 */
public class CustomRoleEntryPrivilege extends RoleEntryPrivilege {

	public CustomRoleEntryPrivilege() {
	}

	public CustomRoleEntryPrivilege(long roleId) {
		super(roleId);
	}

	public CustomRoleEntryPrivilege(long roleId, int type, long entryid) {
		super(roleId, type, entryid);
	}
}
