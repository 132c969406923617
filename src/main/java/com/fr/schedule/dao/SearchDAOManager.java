/*
 * Lazily builds one shared JDBC DAOManager from ScheduleDAOProperties and hands out new sessions
 * from it. On first use it also checks the DAO tables, then creates the Quartz and schedule module
 * tables over a platform connection. Failures in that setup are only logged, so the manager is
 * still kept and returned.
 */
package com.fr.schedule.dao;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.schedule.tables.ScheduleTables;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.tables.QuartzTables;

import java.sql.Connection;

public class SearchDAOManager {
	/**
	 * Shared by all callers and assigned only once, under the class lock in getJDBCDAOManager.
	 */
	private static DAOManager manager = null;

	public static DAOSession createSession() {
		return getJDBCDAOManager().startSession();
	}

	/**
	 * 首次调用时创建JDBC数据库操作管理器并生成所需表
	 */
	public static synchronized DAOManager getJDBCDAOManager() {
		if (manager == null) {
			manager = DAOManagerFactory.createJDBCDAOManager(ScheduleDAOProperties.getInstance());
			try {
				manager.checkTables(); // 建库
				Connection cnx = PlatformDB.getDB().createConnection();
				try {
					QuartzTables quartzTables = new QuartzTables();
					ScheduleTables scheduleTables = new ScheduleTables();
					quartzTables.generatorModuleTables(cnx);
					scheduleTables.generatorModuleTables(cnx);
				} finally {
					DBUtils.closeConnection(cnx);
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return manager;
	}
}
