/*
 * Stores favorite nodes while user data comes from a synchronized dataset, by passing every call
 * on to the TableDataSyncDB singleton. The class holds no data of its own. Deleting resolves the
 * id to a stored node before removing it.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.FavoriteNodeDAO;

import java.util.List;

/**
 * 数据集同步时的收藏节点, 存在同步的设置中
 */
public class TableDataFavoriteNodeDAO implements FavoriteNodeDAO {
	private static TableDataFavoriteNodeDAO instance = null;

	/**
	 * Creates the single instance on the first call and returns the same one afterwards.
	 */
	public static TableDataFavoriteNodeDAO getInstance() {
		if (instance == null) {
			instance = new TableDataFavoriteNodeDAO();
		}
		return instance;
	}

	private TableDataFavoriteNodeDAO() {
	}

	public void save(FavoriteNode node) throws Exception {
		TableDataSyncDB.getInstance().saveFavoriteNode(node);
	}

	public boolean deleteByID(long id) throws Exception {
		// The store deletes by node object, so the id is looked up first; an unknown id returns
		// false and leaves the store untouched.
		FavoriteNode node = TableDataSyncDB.getInstance().findFavoriteById(id);
		if (node == null) {
			return false;
		}
		TableDataSyncDB.getInstance().deleteFavoriteNode(node);
		return true;
	}

	public List findByUserID(long userID) throws Exception {
		return TableDataSyncDB.getInstance().findFavoriteNodes(userID);
	}

	/**
	 * 同步的设置中只能按用户取收藏
	 */
	public List findAll() throws Exception {
		// Callers that need every user's favorites get UnsupportedOperationException here.
		throw new UnsupportedOperationException();
	}
}
