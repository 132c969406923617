/*
 * Supplies the connection and table mappers for creating process tables in the platform database.
 * The connection is always PlatformDB.getDB(). The mapper array holds whatever addTableMapper has
 * added so far, and both mapper methods lock the instance.
 */
package com.fr.fs.dao.properties;

import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程在平台库中建表用的JDBCDaoProperties: 表格映射器由调用者逐个加入
 */
public class ProcessDaoProperties implements JdbcDaoProperties {

	private List tableMappers = new ArrayList();

	public JDBCDatabaseConnection createDataBaseConnection() {
		return PlatformDB.getDB();
	}

	public synchronized ObjectTableMapper[] getAllObjTableMappers() {
		// Builds a new array on each call, in the order the mappers were added; duplicates are
		// kept.
		return (ObjectTableMapper[]) tableMappers.toArray(new ObjectTableMapper[tableMappers.size()]);
	}

	/**
	 * 增加一个表格映射器, 空的不加
	 */
	public synchronized void addTableMapper(ObjectTableMapper mapper) {
		if (mapper != null) {
			tableMappers.add(mapper);
		}
	}
}
