/*
 * Static factory that wraps the given properties in a new JDBCDAOManager and cannot itself be
 * instantiated.
 */
package com.fr.data.dao;

/**
 * 生成DAOManager.
 */
public class DAOManagerFactory {

	private DAOManagerFactory() {
	}

	public static JDBCDAOManager createJDBCDAOManager(JdbcDaoProperties properties) {
		return new JDBCDAOManager(properties);
	}
}
