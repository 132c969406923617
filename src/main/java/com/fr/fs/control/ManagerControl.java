/*
 * Lazily created singleton that drops platform tables through the JDBC DAO manager. It picks
 * either the entry tables or all the others, depending on whether a mapper's class is an Entry.
 * Afterwards it refreshes the DAO manager and reinitializes every platform cache.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.JDBCDAOManager;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.FSDAOManager;
import com.fr.web.platform.entry.Entry;

import java.sql.Connection;
import java.sql.Statement;

/**
 * 系统管理: 删掉平台的表(下次用到时重新建表并初始化).
 */
public class ManagerControl {
	private static ManagerControl instance;

	public static ManagerControl getInstance() {
		if (instance == null) {
			instance = new ManagerControl();
		}
		return instance;
	}

	private ManagerControl() {
	}

	/**
	 * 删掉目录节点的表
	 */
	public void dropAllEntryTables() throws Exception {
		dropTables(true);
	}

	/**
	 * 删掉目录节点以外的平台表(用户, 角色, 部门…)
	 */
	public void dropAllTablesExceptEntry() throws Exception {
		dropTables(false);
	}

	private void dropTables(boolean entry) throws Exception {
		DAOManager manager = FSDAOManager.getJDBCDAOManager();
		// With any other manager, nothing is dropped and the caches are left as they are.
		if (!(manager instanceof JDBCDAOManager)) {
			return;
		}
		JDBCDAOManager jdbc = (JDBCDAOManager) manager;
		ObjectTableMapper[] mappers = jdbc.getAllMappers();
		Connection conn = null;
		try {
			conn = jdbc.createConnection();
			// Mappers are walked from last to first.
			for (int i = mappers.length - 1; i >= 0; i--) {
				// Skips a mapper when its entry status differs from the flag. Example: with entry
				// true, the mapper for a non-Entry class such as User is skipped.
				if (Entry.class.isAssignableFrom(mappers[i].getObjectClass()) != entry) {
					continue;
				}
				Statement stmt = conn.createStatement();
				try {
					stmt.execute("DROP TABLE " + mappers[i].getTable().toStatementSQLString(jdbc.getDialect()));
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				} finally {
					DBUtils.closeStatement(stmt);
				}
			}
		} finally {
			DBUtils.closeConnection(conn);
		}
		// Runs after the connection is closed; the caches are then reset so that none keep rows
		// from the dropped tables.
		FSDAOManager.refreshManager();
		UserCache.removeAllCache();
		EntryCache.reInit();
		CustomRoleCache.reInitCache();
		CompanyRoleCache.reinitCache();
		DepartmentCache.reInit();
	}
}
