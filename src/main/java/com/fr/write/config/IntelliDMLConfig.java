/*
 * Decides for each row whether to delete, update or insert into the configured table. dmlSubmit
 * builds a WHERE from the row's values. With a valid WHERE, it deletes when a key column is marked
 * deleted, and otherwise tries an update and stops if the row exists. Rows flagged deleted are
 * then dropped, and the rest are inserted through a lazily created InsertConfig, which also feeds
 * the new row back into expandColValue. Helper configs share this object's table, column list and
 * submit jobs through copyConfig, setTable keeps their table in step, and closeStatement releases
 * this object's and the helpers' statements for a connection.
 */
package com.fr.write.config;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.InsertOrUpdate;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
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
public class IntelliDMLConfig extends DMLConfig {
	/**
	 * Created on the first insert, and shares table and column list with this object through
	 * copyConfig.
	 */
	private InsertConfig insertConfig = null;
	/**
	 * Per-connection INSERT statements prepared by getPreparedStatement.
	 */
	protected Map pstmtMap = new HashMap();

	/**
	 * Only read by setTable and closeStatement here, because deletes use a Delete built directly
	 * in dmlSubmit.
	 */
	private DeleteConfig deleteConfig = null;

	/**
	 * Created on the first tryUpdate call.
	 */
	private UpdateConfig updateConfig = null;

	/**
	 * 提交。
	 * @param conn 数据库连接。
	 * @param cal 计算器。
	 * @param baseColValue 字段值。
	 * @throws SQLException 数据库操作异常。
	 */
	protected int dmlSubmit(Connection conn, Calculator cal, Object[] baseColValue, Map expandColValue) throws SQLException {
		// Returns -1 when there are no columns or no table, or when the row is flagged deleted.
		// Otherwise it returns the affected-row count of the chosen statement.
		int count = getColumnConfigCount();

		if (count == 0 || table == null) {
			return -1;
		}

		Dialect dialect = DialectFactory.generateDialect(conn);
		Where where = generateWhere(conn, baseColValue);

		// Delete and update are tried only when the WHERE built from the row's values is valid.
		// Otherwise the row goes straight to the insert path.
		if (Where.validate(where)) {
			if(doDelete(cal)) {
				// Deletion takes precedence: if any key column reports isDeleted, the matching
				// rows are removed and nothing is updated or inserted.
				return new Delete(table, where, dialect).execute(conn);
			}
			else {
				// tryUpdate returns -1 only when no row matches the WHERE. A 0 means the row
				// exists but nothing changed, which still counts as handled, so no insert follows.
				int updatedRow = tryUpdate(conn, baseColValue, dialect, where);

				if(updatedRow != -1)
					return updatedRow;
			}
		}

		// A row flagged deleted that did not resolve to an existing record is not inserted.
		if(isDeleted(cal)) {
			return -1;
		}

		if (insertConfig == null) {
			insertConfig = new InsertConfig();
			copyConfig(insertConfig);
		}

		// When a key column exists, the insert also puts the new row's values into expandColValue.
		return insertConfig.dmlSubmit(conn, cal, baseColValue, expandColValue);
	}

	/**
	 * Follows the same update-else-insert path as dmlSubmit, but without delete handling or
	 * reading back the row. The caller's dialect drives the update and the existence check.
	 */
	public void simpleSubmit(Connection conn, Dialect dialect, Object[] baseColValue) throws SQLException {
		int count = getColumnConfigCount();

		if (count == 0 || table == null) {
			return;
		}

		Where where = generateWhere(conn, baseColValue);

		if (Where.validate(where) && tryUpdate(conn, baseColValue, dialect, where) != -1) {
			return;
		}

		if (insertConfig == null) {
			insertConfig = new InsertConfig();
			copyConfig(insertConfig);
		}

		insertConfig.simpleSubmit(conn, baseColValue);
	}

	/**
	 * Runs the UPDATE first and returns a positive count at once. Otherwise it selects with the
	 * same WHERE to tell "row exists but nothing changed" (0) from "no such row" (-1).
	 * UpdateConfig returns -1 when it has nothing to set, and that also falls through to this
	 * check. A SELECT error is logged and yields -1, which sends the caller to insert.
	 */
	private int tryUpdate(Connection conn, Object[] baseColValue, Dialect dialect, Where where) throws SQLException {
		if (updateConfig == null) {
			updateConfig = new UpdateConfig();
			copyConfig(updateConfig);
		}

		// Null calculator and map are passed because UpdateConfig.dmlSubmit ignores both.
		int updateResult = updateConfig.dmlSubmit(conn, null, baseColValue, null);

		if(updateResult > 0)
			return updateResult;


		Select select = new Select(table, where, dialect);
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		int result = -1;

		try {
			pstmt = select.createPreparedStatement(conn);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				result = 0;
			}
		} catch (SQLException exc) {
			FRContext.getLogger().error(exc.getMessage(), exc);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstmt);
		}

		return result;
	}

	/**
	 * Assigns the same list objects rather than copies, so the helpers see later changes made to
	 * these lists.
	 */
	private void copyConfig(DMLConfig desConfig) {
		desConfig.table = this.table;
		desConfig.columnConfigList = this.columnConfigList;
		desConfig.submitJobList = this.submitJobList;
	}

	/**
	 * Pushes the new table to every helper already created, so their statements target the same
	 * table.
	 */
	public void setTable(Table table) {
		this.table = table;

		if (insertConfig != null) {
			insertConfig.table = this.table;
		}

		if (deleteConfig != null) {
			deleteConfig.table = this.table;
		}

		if (updateConfig != null) {
			updateConfig.table = this.table;
		}
	}

	/**
	 * Closes this object's cached INSERT for the connection, then asks each existing helper to
	 * close its own statements for it.
	 */
	protected void closeStatement(Connection conn) throws SQLException {
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);

		if (pstmt != null) {
			pstmt.close();
		}

		if (insertConfig != null) {
			insertConfig.closeStatement(conn);
		}

		if (deleteConfig != null) {
			deleteConfig.closeStatement(conn);
		}

		if (updateConfig != null) {
			updateConfig.closeStatement(conn);
		}
	}

	/**
	 * 创建预编译语句。
	 * @param conn 数据库连接。
	 * @throws SQLException 数据库操作异常。
	 */
	protected PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		// Builds INSERT INTO table (c1,...) VALUES (?,...), with one placeholder per column
		// config, or returns null when there are none.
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
		// Binds baseColValue[i] to placeholder i+1 in column-config order, typed by the column's
		// SQL type on this connection.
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
		// Uses this object's own cached INSERT from pstmtMap, not insertConfig.
		PreparedStatement pstmt = getPreparedStatement(conn);

		fillInsertedPreparedStatement(pstmt, conn, colValue);

		return pstmt.executeUpdate();
	}


	/**
	 * 是否要删除记录。
	 * @param cal 计算器。
	 * @return 是否要删除。
	 */
	private boolean doDelete(Calculator cal) {
		// True when any key column's config reports isDeleted for the current calculator state, so
		// non-key columns never trigger a delete.
		for (int i = 0, count = getColumnConfigCount(); i < count; i++) {
			ColumnConfig columnConfig = getColumnConfig(i);

			if (columnConfig.isKey() && columnConfig.isDeleted(cal)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 是否要删除记录。
	 * @param cal 计算器。
	 * @return 是否要删除。
	 */
	private boolean isDeleted(Calculator cal) {
		// Unlike doDelete, this checks every column, key or not, with isDeletedColumnRow.
		for (int i = 0, count = getColumnConfigCount(); i < count; i++) {
			if(getColumnConfig(i).isDeletedColumnRow(cal)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds name, SQL type and value[i] for each kept column, with value indexed by column-config
	 * position.
	 */
	private void addColumn2InsertOrUpdate(InsertOrUpdate sql, Calculator cal, Object[] value, Connection conn) {
		for (int i = 0, count = getColumnConfigCount(); i < count; i++) {
			ColumnConfig columnConfig = getColumnConfig(i);
			//update时不修改key值,update时如果设置了跳过未修改字段且字段值没有改变也不改变。
			if ((!columnConfig.isKey() || !sql.isUpdate()) && (!sql.isUpdate() || !columnConfig.isSkipUnmodified() || columnConfig.isModified(cal))) {
				String columnName = columnConfig.getColumnName();
				sql.addColumn(columnName, getColumnType(columnName, conn), value[i]);
			}
		}
	}

	public String toString() {
		// Prints "null" instead of failing when no table is set.
		return new StringBuffer().append("update/insert into ").append((table == null) ? "null" : table.toString()).append(" ").append(super.toString()).toString();
	}

	/**
	 * Prepares the INSERT for a connection on first use and then returns the same cached
	 * statement.
	 */
	protected PreparedStatement getPreparedStatement(Connection conn) throws SQLException {
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);

		if (pstmt == null) {
			pstmt = createPreparedStatement(conn);
			pstmtMap.put(conn, pstmt);
		}

		return pstmt;
	}
}
