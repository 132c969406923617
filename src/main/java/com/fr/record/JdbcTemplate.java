package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.AbstractDML;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;

/**
 * Runs statements on a database, each on a connection of its own that is committed and closed.
 */
public class JdbcTemplate {

	private JDBCDatabaseConnection database;

	public JdbcTemplate(JDBCDatabaseConnection database) {
		this.database = database;
	}

	/**
	 * Runs the statement and commits it; returns the number of rows it touched.
	 */
	public int execute(AbstractDML dml) throws Exception {
		Connection conn = null;
		try {
			conn = database.createConnection();
			int count = dml.execute(conn);
			// Commit only without auto-commit, because JDBC commit() throws SQLException in
			// auto-commit mode.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
			return count;
		} finally {
			// Runs on success and on failure. If execute throws, nothing is committed here.
			DBUtils.closeConnection(conn);
		}
	}
}
