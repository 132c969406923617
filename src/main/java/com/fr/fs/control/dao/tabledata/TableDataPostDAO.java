/*
 * Reads posts by id, by name or all at once, each straight from the TableDataSyncDB singleton.
 * Save and delete always throw UnsupportedOperationException, so posts cannot be changed through
 * this DAO.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.PostDAO;

import java.util.List;

/**
 * 同步数据集中的职位: 只读, 职位由数据集给出
 */
public class TableDataPostDAO implements PostDAO {
	private static TableDataPostDAO instance = null;

	public static TableDataPostDAO getInstance() {
		if (instance == null) {
			instance = new TableDataPostDAO();
		}
		return instance;
	}

	private TableDataPostDAO() {
	}

	/**
	 * Any write attempt fails here instead of reaching the sync store.
	 */
	public void save(Post post) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean deleteByID(long id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Post findByID(long id) throws Exception {
		return TableDataSyncDB.getInstance().findPostById(id);
	}

	public List findAll() throws Exception {
		return TableDataSyncDB.getInstance().findAllPost();
	}

	public Post findByPostName(String name) throws Exception {
		return TableDataSyncDB.getInstance().findPostByPostName(name);
	}
}
