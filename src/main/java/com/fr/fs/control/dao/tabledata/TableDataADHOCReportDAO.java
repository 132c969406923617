/*
 * Keeps ad hoc report nodes in TableDataSyncDB instead of platform tables, passing each call
 * straight through; only deletion adds logic of its own.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.ADHOCReportDAO;

import java.util.List;

/**
 * 数据集同步时的即时查询报表节点, 存在同步的设置中
 */
public class TableDataADHOCReportDAO implements ADHOCReportDAO {
	private static TableDataADHOCReportDAO instance = null;

	public static TableDataADHOCReportDAO getInstance() {
		if (instance == null) {
			instance = new TableDataADHOCReportDAO();
		}
		return instance;
	}

	private TableDataADHOCReportDAO() {
	}

	public void save(ADHOCReportNode node) throws Exception {
		TableDataSyncDB.getInstance().saveADHOCReportNode(node);
	}

	public List findByUserID(long userID) throws Exception {
		return TableDataSyncDB.getInstance().findADHOCReportNodeByUserId(userID);
	}

	public ADHOCReportNode findByID(long id) throws Exception {
		return TableDataSyncDB.getInstance().findADHOCReportNodeById(id);
	}

	public boolean delete(ADHOCReportNode node) throws Exception {
		// A null node gives false without reaching the store.
		return node != null && deleteByID(node.getId());
	}

	public boolean deleteByID(long id) throws Exception {
		// Existence is checked first, so a missing id returns false; the delete call's own outcome
		// is not used, and true follows once it completes.
		if (TableDataSyncDB.getInstance().findADHOCReportNodeById(id) == null) {
			return false;
		}
		TableDataSyncDB.getInstance().deleteADHOCReportNodeById(id);
		return true;
	}
}
