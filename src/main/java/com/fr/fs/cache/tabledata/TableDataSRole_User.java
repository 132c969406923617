/*
 * Links a custom role id to a user name in a synced dataset. The constructor sets both fields, and
 * they have no setters.
 */
package com.fr.fs.cache.tabledata;

/**
 * 同步数据集中自定义角色与用户(用户名)的关联
 */
public class TableDataSRole_User extends TableDataDAOBean {
	private long sRoleId;
	private String userName;

	public TableDataSRole_User(long id, long sRoleId, String userName) {
		super(id);
		this.sRoleId = sRoleId;
		this.userName = userName;
	}

	public long getsRoleId() {
		return sRoleId;
	}

	public String getUserName() {
		return userName;
	}
}
