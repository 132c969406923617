/*
 * Holds a favorite node as a row of a synced dataset, keyed by user name instead of user id. It
 * copies the type and entry id from a FavoriteNode, and getFavoriteNode rebuilds one for a user id
 * the caller supplies.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.FavoriteNode;

/**
 * 同步数据集中的收藏节点: 以用户名代替用户id
 */
public class TableDataFavoriteNode extends TableDataDAOBean {
	private String userName;
	private int type;
	private long entryid;

	public TableDataFavoriteNode(long id) {
		super(id);
	}

	public TableDataFavoriteNode(String userName, FavoriteNode node) {
		super(node.getId());
		this.userName = userName;
		this.type = node.getType();
		this.entryid = node.getEntryid();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public FavoriteNode getFavoriteNode(long userId) {
		FavoriteNode node = new FavoriteNode(userId, type, entryid);
		// The FavoriteNode constructor takes no row id, so the id is set afterwards to point at
		// the same row.
		node.setId(getId());
		return node;
	}
}
