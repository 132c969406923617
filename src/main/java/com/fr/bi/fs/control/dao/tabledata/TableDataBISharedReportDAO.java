/*
 * Shared-report data access that forwards every query and update to the TableDataSyncDB singleton.
 * Resetting a report's users also writes the FSConfig resource through the current environment,
 * while the two lookups only read. The single instance is created on the first getInstance call
 * and reused afterwards.
 */
package com.fr.bi.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.tabledata.TableDataSyncDB;

public class TableDataBISharedReportDAO implements BISharedReportDAO {

	private static TableDataBISharedReportDAO instance;

	public static TableDataBISharedReportDAO getInstance() {
		if (instance == null) {
			instance = new TableDataBISharedReportDAO();
		}
		return instance;
	}

	/**
	 * 重新获取和报表有关的用户
	 * 
	 * @param reportID
	 * @param userIds
	 * @throws Exception
	 */
	public void resetSharedByReportIdAndUsers(long reportID, long[] userIds) throws Exception {
		TableDataSyncDB.getInstance().resetSharedByReportIdAndUsers(reportID, userIds);
		// The sync store is updated first, and then FSConfig is written back through the current
		// environment, so the reset is saved along with that configuration.
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}

	/**
	 * 根据报表id获取相关的用户
	 * 
	 * @param reportID
	 * @return
	 */
	public User[] findUsersByReportId(long reportID) {
		// The report id is passed on as the template id, so shared reports and templates use the
		// same ids in the sync store.
		return TableDataSyncDB.getInstance().findUsersAccessableOfTemplateId(reportID);
	}

	/**
	 * 根据用户id获取相关
	 * 
	 * @param userId
	 * @return
	 */
	public long[] findTemplateIdsByUserId(long userId) {
		return TableDataSyncDB.getInstance().findTemplateIdsAccessable4UserId(userId);
	}

}
