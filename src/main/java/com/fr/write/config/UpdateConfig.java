/*
 * Updates the rows matching a WHERE built from the row's values, setting every non-key column.
 * Statements are cached per pair of connection and WHERE SQL text, so rows whose WHERE renders to
 * the same SQL reuse one prepared statement and only rebind values. simpleSubmit checks for a
 * WHERE, a table and at least one non-key column. update then prepares or reuses the statement,
 * binds the non-key values followed by the WHERE's own parameters, and executes it. closeStatement
 * closes every cached statement for a connection.
 */
package com.fr.write.config;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 提交配置。
 *
 */
public class UpdateConfig extends DMLConfig {
	/**
	 * Keyed by StatementCacheKey, which pairs a connection with the WHERE text.
	 */
	protected Map pstmtMap = new HashMap();

	/**
	 * Filled on the first call to getColumnConfigListWithoutKey and reused afterwards.
	 */
	private List columnConfigListWithoutKey = null;

	/**
	 * 提交。
	 * @param conn 数据库连接。
	 * @param cal 计算器。
	 * @param baseColValue 字段值。
	 * @throws SQLException 数据库操作异常。
	 */
	public int dmlSubmit(Connection conn, Calculator cal, Object[] baseColValue, Map expandColValue) throws SQLException {
		// cal and expandColValue are not used, and the update count, or -1, is returned.
		return simpleSubmit(conn, baseColValue);
	}

	public int simpleSubmit(Connection conn, Object[] baseColValue) throws SQLException {
		Where where = generateWhere(conn, baseColValue);

		// -1 signals that nothing was attempted, and IntelliDMLConfig then checks whether the row
		// exists.
		if (where == null || table == null) {
			return -1;
		}

		// With only key columns there is nothing to SET, so no statement is built.
		if (getColumnConfigListWithoutKey().size() == 0) {
			return -1;
		}

		return update(conn, baseColValue, where);
	}

	/**
	 * True only for a non-null Update holding at least one column.
	 */
	private static boolean validate(Update sql) {
		return (sql != null) && (sql.getColumnCount() > 0);
	}

	/**
	 * 执行Update 语句。
	 * @param conn 数据库连接。
	 * @param colValue 字段值。
	 * @param where where语句。
	 */
	int update(Connection conn, Object[] colValue, Where where) throws SQLException {
		// The WHERE text is both part of the cache key and appended verbatim to the UPDATE, and a
		// null where gives an empty suffix.
		PreparedStatement pstmt = getPreparedStatement(conn, where == null ? "" : where.toStatementSQLString(DialectFactory.generateDialect(conn)));

		fillUpdatePreparedStatement(pstmt, conn, where, colValue);

		return pstmt.executeUpdate();
	}


	/**
	 * 创建预编译语句。
	 * @param conn 数据库连接。
	 * @param whereSql where中的SQL语句。
	 * @throws SQLException 数据库异常。
	 */
	public PreparedStatement createPreparedStatement(Connection conn, String whereSql) throws SQLException {
		// Assigns each non-key column a placeholder and appends whereSql directly. For example,
		// with key id and columns a and b on table t, the SQL is "UPDATE t SET a=?,b=? " followed
		// by whereSql.
		int count = getColumnConfigCount();
		Dialect dialect = DialectFactory.generateDialect(conn);
		List list = new ArrayList();

		for (int i = 0; i < count; i++) {
			if (!getColumnConfig(i).isKey()) {
				list.add(new StringBuffer().append(dialect.column2SQL(getColumnName(i))).append("=?").toString());
			}
		}

		String table = getTable().toStatementSQLString(dialect);
		String where = "";
		StringBuffer strSet = new StringBuffer();

		// The leading space separates the assignment list from SET, and the trailing one separates
		// it from the appended WHERE text.
		strSet.append(' ');

		for (int i = 0, n = list.size(); i < n; i++) {
			strSet.append(list.get(i));

			if(i < n - 1) {
				strSet.append(',');
			}
		}

		strSet.append(' ');

		String str = strSet.toString();
		String sql = "UPDATE " + table + " SET" + str + whereSql;

		return conn.prepareStatement(sql.toString());
	}

	/**
	 * 给PreparedStatement填充Update语句的字段内容。
	 * @param pstmt PreparedStatement。
	 * @param conn 数据库连接。
	 * @param where where内容。
	 * @param colValue 字段值。
	 * @throws SQLException 数据库操作异常。
	 */
	private void fillUpdatePreparedStatement(PreparedStatement pstmt, Connection conn, Where where,
			Object[] colValue) throws SQLException {
		Dialect dialect = DialectFactory.generateDialect(conn);
		// index counts only non-key columns, so placeholders stay contiguous while colValue is
		// indexed by column-config position. For example, with columns id (key), a and b, a binds
		// colValue[1] to placeholder 1 and b binds colValue[2] to placeholder 2.
		int index = 0;

		for (int i = 0, count = getColumnConfigCount(); i < count; i++) {
			ColumnConfig columnConfig = getColumnConfig(i);

			if (columnConfig.isKey()) {
				continue;
			}

			DBUtils.applyColumnTypeValue(dialect, conn, getTable(),
					columnConfig.getColumnName(), pstmt, index + 1, getColumnType(columnConfig.getColumnName(), conn), colValue[i]);

			index++;
		}

		// WHERE parameters continue right after the last SET placeholder, at index+1.
		if (where != null) {
			where.applyColumnTypeValue(dialect, conn, getTable(), pstmt, index + 1);
		}
	}

	public String toString() {
		// Unlike IntelliDMLConfig.toString, this has no null check on table.
		return new StringBuffer().append("update ").append(table.toString()).append(" ").append(super.toString()).toString();
	}

	/**
	 * Two calls get the same statement only when both the connection and the WHERE text are equal.
	 */
	protected PreparedStatement getPreparedStatement(Connection conn, String whereSql) throws SQLException {
		StatementCacheKey key = new StatementCacheKey(conn, whereSql);
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(key);

		if (pstmt == null) {
			pstmt = createPreparedStatement(conn, whereSql);
			pstmtMap.put(key, pstmt);
		}

		return pstmt;
	}

	/**
	 * Removing through the iterator drops entries while scanning. Connections are compared by
	 * identity here, not through equals.
	 */
	protected void closeStatement(Connection conn) throws SQLException {
		for (Iterator iter = pstmtMap.keySet().iterator(); iter.hasNext();) {
			StatementCacheKey key = (StatementCacheKey) iter.next();

			if (key.conn == conn) {
				DBUtils.closeStatement((Statement) pstmtMap.get(key));

				iter.remove();
			}
		}
	}

	/**
	 * Built once from columnConfigList on the first call and returned as is afterwards.
	 */
	public List getColumnConfigListWithoutKey() {
		if(columnConfigListWithoutKey != null) {
			return columnConfigListWithoutKey;
		}

		columnConfigListWithoutKey = new ArrayList();

		for(int i = 0; i < columnConfigList.size(); i++) {
			ColumnConfig cc = getColumnConfig(i);

			if(!cc.isKey()) {
				columnConfigListWithoutKey.add(cc);
			}
		}

		return columnConfigListWithoutKey;
	}

	/**
	 * Because this is an inner class, its hash and equality also include the enclosing
	 * UpdateConfig.
	 */
	private class StatementCacheKey {
		private Connection conn;
		private String whereString;

		public int hashCode() {
			final int PRIME = 31;
			int result = 1;

			// Mixes in the enclosing config's hash, alongside the connection and WHERE text below,
			// with the usual 31-multiplier scheme.
			result = PRIME * result + getOuterType().hashCode();
			result = PRIME * result + ((conn == null) ? 0 : conn.hashCode());
			result = PRIME * result + ((whereString == null) ? 0 : whereString.hashCode());

			return result;
		}

		public StatementCacheKey(Connection conn, String whereString) {
			this.conn = conn;
			this.whereString = whereString;
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			if (getClass() != obj.getClass()) {
				return false;
			}

			final StatementCacheKey other = (StatementCacheKey) obj;

			// Keys are compared by their enclosing configs first, then by connection and WHERE
			// text, with null matching only null.
			if (!ComparatorUtils.equals(getOuterType(), other.getOuterType())) {
				return false;
			}

			if (conn == null) {
				if (other.conn != null) {
					return false;
				}
			} else if (!ComparatorUtils.equals(conn, other.conn)) {
				return false;
			}

			if (whereString == null) {
				if (other.whereString != null) {
					return false;
				}
			} else if (!ComparatorUtils.equals(whereString, other.whereString)) {
				return false;
			}

			return true;
		}

		public Connection getConn() {
			return conn;
		}

		public void setConn(Connection conn) {
			this.conn = conn;
		}

		public String getWhereString() {
			return whereString;
		}

		public void setWhereString(String whereString) {
			this.whereString = whereString;
		}

		private UpdateConfig getOuterType() {
			return UpdateConfig.this;
		}
	}
}
