/*
 * Keeps users' BI reports by handing each call to the shared TableDataSyncDB store, adding guards
 * before it: a null name finds nothing, and a negative id finds or deletes nothing. Deletion
 * checks first that the report exists, so callers learn whether anything was removed; one instance
 * of this class is made on first use.
 */
package com.fr.bi.fs.control.dao.tabledata;

import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.fs.cache.tabledata.TableDataSyncDB;

import java.util.List;

/**
 * The BI reports of the users kept in the platform's table data store.
 */
public class TableDataBIReportDAO implements BIReportDAO {

	private static TableDataBIReportDAO instance;

	public static TableDataBIReportDAO getInstance() {
		if (instance == null) {
			instance = new TableDataBIReportDAO();
		}
		return instance;
	}

	public void saveOrUpdate(BIReportNode node) throws Exception {
		TableDataSyncDB.getInstance().saveOrUpdateBIReportNode(node);
	}

	/**
	 * A negative user id has no reports: null, as the database store gives.
	 */
	public List findByUserID(long userID) throws Exception {
		if (userID < 0) {
			return null;
		}
		return TableDataSyncDB.getInstance().findBIReportNodeByUserId(userID);
	}

	public BIReportNode findByID(long id) throws Exception {
		return TableDataSyncDB.getInstance().findBIReportNodeById(id);
	}

	public BIReportNode findByName(String name) throws Exception {
		return name == null ? null : TableDataSyncDB.getInstance().findBIReportNodeByName(name);
	}

	public boolean delete(BIReportNode node) throws Exception {
		// A null node gives false without touching the store; otherwise the result is that of
		// deleteByID on the node's id.
		return node != null && deleteByID(node.getId());
	}

	public boolean deleteByID(long id) throws Exception {
		// For example, id 7 with no stored report returns false and the store's delete is never
		// called.
		if (id < 0 || TableDataSyncDB.getInstance().findBIReportNodeById(id) == null) {
			return false;
		}
		TableDataSyncDB.getInstance().deleteBIReportNodeById(id);
		return true;
	}
}
