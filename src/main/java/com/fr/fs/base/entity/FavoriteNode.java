/*
 * Bean recording that one user marked one directory entry, identified by entry type and entry id,
 * as a favourite. Equality and hash use user, type and entry id only, so two rows for the same
 * favourite compare equal whatever their own ids.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * 用户收藏的目录节点, 表FR_T_FAVORITENODE
 */
public class FavoriteNode extends DAOBean {
	/**
	 * -1 is the unset value for both user and entry.
	 */
	private long userId = -1;
	private int type;
	private long entryid = -1;

	public FavoriteNode() {
	}

	public FavoriteNode(long userId, int type, long entryid) {
		this.userId = userId;
		this.type = type;
		this.entryid = entryid;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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

	/**
	 * Example: user 1, type 2, entry 3 give (31 * 1 + 2) * 31 + 3 = 1026.
	 */
	protected int hashCode4Properties() {
		int result = (int) (userId ^ (userId >>> 32));
		result = 31 * result + type;
		return 31 * result + (int) (entryid ^ (entryid >>> 32));
	}

	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		FavoriteNode other = (FavoriteNode) obj;
		return this.userId == other.userId && this.type == other.type && this.entryid == other.entryid;
	}
}
