/*
 * Supplies JDBCDAOManager with its database connection source and all of its object-table mappers.
 */
package com.fr.data.dao;

import com.fr.data.impl.JDBCDatabaseConnection;

/**
 * JDBCDAOManager的配置: 数据连接与所有对象表映射.
 */
public interface JdbcDaoProperties {

	public JDBCDatabaseConnection createDataBaseConnection();

	public ObjectTableMapper[] getAllObjTableMappers();
}
