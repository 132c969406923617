/*
 * Inserts one row per call into the configured table through a parameterized INSERT that is
 * prepared once per connection and reused from pstmtMap. dmlSubmit runs the insert and, when at
 * least one row was affected, takes the first key column, asks the dialect for the value the
 * database just generated for it, re-reads that row and merges its columns into the caller's
 * expandColValue map. simpleSubmit does only the insert. The cached statement stays open until
 * closeStatement is called for that connection.
 */
package com.fr.write.config;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交配置。
 *
 */
public class InsertConfig extends DMLConfig {
	/**
	 * INSERT statements keyed by Connection: one statement per connection, rebound with new values
	 * for each row.
	 */
	protected Map pstmtMap = new HashMap();

	/**
	 * 提交。
	 * @param conn 数据库连接。
	 * @param cal 计算器。
	 * @param baseColValue 字段值。
	 * @throws SQLException 数据库操作异常。
	 */
	public int dmlSubmit(Connection conn, Calculator cal, Object[] baseColValue, Map expandColValue) throws SQLException {
		// The JDBC update count is returned as is, and only a positive count triggers reading back
		// the inserted row.
		int update = insert(conn, baseColValue);

		if (update > 0) {
			putSelfInCreaseColumn2Map(this, expandColValue, conn);
		}

		return update;
	}

	/**
	 * Inserts without reading back generated keys, so nothing reaches expandColValue, and the
	 * update count is dropped.
	 */
	public void simpleSubmit(Connection conn, Object[] baseColValue) throws SQLException {
		insert(conn, baseColValue);
	}

	/**
	 * 由自增长的主键得到记录,并将记录添加到Map,用于将插入后的记录的扩展到模板
	 * 目前主键只考虑一列的情况
	 * @param config InsertConfig配置。
	 * @param expandColValue 扩展表字段值。
	 * @param conn 数据库连接。
	 */
	private void putSelfInCreaseColumn2Map(DMLConfig config, Map expandColValue, Connection conn) throws SQLException {
		// With no target map there is nowhere to put the row, so no extra queries run.
		if (expandColValue == null) {
			return;
		}

		String keyName = null;

		// Only the first key column found is used, so a composite key is treated as its first
		// column.
		int size = config.getColumnConfigCount();

		for (int i = 0; i < size; i++) {
			ColumnConfig column = config.getColumnConfig(i);

			if (column.isKey()) {
				keyName = column.getColumnName();

				break;
			}
		}
		//没有主键,直接返回
		if (keyName == null) {
			return;
		}

		// type stays 0 unless a configured column name equals keyName, and it is passed to the
		// dialect as the key's SQL type.
		int type = 0;
		int count = getColumnConfigCount();

		for (int i = 0; i < count; i++) {
			if (ComparatorUtils.equals(getColumnName(i), keyName)) {
				type = getColumnType(getColumnName(i), conn);

				break;
			}
		}

		//找到插入的记录，并添加到Map
		Object iKey = findRecordInsertedBySelfincreaseKey(keyName, type, DialectFactory.generateDialect(conn), conn);

		// A null key means the identity query failed or returned nothing, and the map is then left
		// untouched.
		if (iKey != null) {
			// Columns of the fetched row overwrite any same-named entries already in
			// expandColValue.
			expandColValue.putAll(findRecordByKeyAndValue(keyName, iKey, conn, DialectFactory.generateDialect(conn)));
		}
	}

	/**
	 * Gets the table's column names from the metadata of a plain select on the table, then selects
	 * rows where columnName equals key and copies each column value into a map keyed by column
	 * name. The map is empty when the table reports no columns, when no row matches, or when the
	 * query throws, in which case the error is logged instead of propagated.
	 */
	private Map findRecordByKeyAndValue(String columnName, Object key, Connection conn, Dialect dialect) throws SQLException {
		Map map = new HashMap();

		//取得表的所有列名
		String[] columns = DBUtils.checkInColumnNames(conn, DataUtils.createSelectSQL(getTable(), null, dialect));

		if (columns.length == 0) {
			return map;
		}

		Where where = new Where();

		where.addColumn(columnName, key);

		//构造查询语句
		Select select = new Select(getTable(), where, dialect);
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		//在结果集合中遍历
		try {
			pstmt = select.createPreparedStatement(conn);
			rs = pstmt.executeQuery();

			// Only the first matching row is copied, so further rows with the same key value are
			// ignored.
			if (rs.next()) {
				for (int i = 0; i < columns.length; i++) {
					map.put(columns[i], rs.getObject(columns[i]));
				}
			}
		} catch (SQLException exc) {
			FRContext.getLogger().error(exc.getMessage(), exc);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstmt);
		}

		return map;
	}

	/**
	 * 获得刚插入的自增长主键值。
	 * @param keyName 主键列名。
	 * @param type 主键列SQL类型。
	 * @param dialect 数据库方言。
	 * @param conn 数据库连接。
	 * @return 获得刚插入的自增长主键值。
	 */
	private Object findRecordInsertedBySelfincreaseKey(String keyName, int type, Dialect dialect, Connection conn) {
		// The SQL that fetches the last generated identity comes entirely from the dialect, given
		// the table, the key column and its type. Any exception is logged and null is returned,
		// which makes the caller skip the row lookup.
		PreparedStatement ips = null;
		ResultSet rs = null;
		Object iKey = null;

		try {
			ips = conn.prepareStatement(dialect.getIdentitySelectString(dialect.table2SQL(getTable()), keyName, type));

			//取结果集合的第一行
			rs = ips.executeQuery();
			rs.next();
			iKey = rs.getObject(1);
			ips.close();
		} catch (Exception exc) {
			FRContext.getLogger().error(exc.getMessage(), exc);
		}

		return iKey;
	}

	/**
	 * Closes this connection's cached INSERT and forgets it, so the next insert on that connection
	 * prepares a fresh statement.
	 */
	protected void closeStatement(Connection conn) throws SQLException {
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);

		if (pstmt != null) {
			pstmt.close();
			pstmtMap.remove(conn);
		}
	}

	/**
	 * Prepares the INSERT on first use for a connection and caches it. The SQL therefore reflects
	 * the column configs as they were when it was first prepared.
	 */
	private PreparedStatement getInsertedPreparedStatement(Connection conn) throws SQLException {
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);

		if (pstmt == null) {
			pstmt = createInsertedPreparedStatement(conn);
			pstmtMap.put(conn, pstmt);
		}

		return pstmt;
	}

	/**
	 * 创建预编译语句。
	 * @param conn 数据库连接。
	 * @throws SQLException 数据库操作异常。
	 */
	public PreparedStatement createInsertedPreparedStatement(Connection conn) throws SQLException {
		// Builds one column and one placeholder per column config, in list order, and returns null
		// when there are no column configs.
		java.util.List columnList = new ArrayList();
		java.util.List valueList = new ArrayList();
		Dialect dialect = DialectFactory.generateDialect(conn);
		IntList fillList = new IntList();
		int size = getColumnConfigCount();

		for (int i = 0; i < size; i++) {
			columnList.add(dialect.column2SQL(getColumnConfig(i).getColumnName()));
			valueList.add("?");
			fillList.add(i);
		}

		if (valueList.size() == 0) {
			return null;
		}

		// For example, columns a and b on table t give INSERT INTO t (a,b) VALUES (?,?).
		String sql = "INSERT INTO " + getTable().toStatementSQLString(dialect) + " (" + StableUtils.join(columnList, ",") + ")" + " VALUES (" + StableUtils.join(valueList, ",") + ")";

		return conn.prepareStatement(sql.toString());
	}

	/**
	 * 给PreparedStatement填充插入语句的字段内容。
	 * @param pstmt PreparedStatement。
	 * @param conn 数据库连接。
	 * @param baseColValue 数据库字段。
	 * @throws SQLException 数据库操作异常。
	 */
	private void fillInsertedPreparedStatement(PreparedStatement pstmt, Connection conn,
			Object[] baseColValue) throws SQLException {
		// Binds baseColValue[i] to placeholder i+1, the same order the statement was built in, so
		// baseColValue needs at least as many entries as there are column configs. DBUtils
		// converts each value using the column's SQL type looked up on the connection.
		for (int i = 0, m = getColumnConfigCount(); i < m; i++) {
			DBUtils.applyColumnTypeValue(DialectFactory.generateDialect(conn), conn, getTable(),
					getColumnName(i), pstmt, i + 1, getColumnType(getColumnName(i), conn), baseColValue[i]);
		}
	}

	/**
	 * 执行插入语句。
	 * @param conn 数据库连接。
	 * @param colValue 字段值。
	 * @throws SQLException 数据库操作异常。
	 */
	private int insert(Connection conn, Object[] colValue) throws SQLException {
		// Statement lookup, binding and execution must happen in this order, because the cached
		// statement is shared by every row on the connection.
		PreparedStatement pstmt = getInsertedPreparedStatement(conn);

		fillInsertedPreparedStatement(pstmt, conn, colValue);

		return pstmt.executeUpdate();
	}

	public String toString() {
		return new StringBuffer().append("insert into ").append(table.toString()).append(" ").append(super.toString()).toString();
	}
}
