/*
 * Describes one table by a Table name and a lazily built list of Column definitions, and brings
 * the database in line with it. generateTable reads the existing column names: it creates the
 * whole table when the result is null, or adds each missing column with its own ALTER when
 * checkTableExistLevel is above 0. Creation builds CREATE TABLE with dialect-made self-increasing
 * columns and a PRIMARY KEY clause, then asks the dialect for a trigger. Each statement is
 * executed, committed when auto-commit is off, and closed.
 */
package com.fr.data.core.db.tableObject;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AddColumn;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 一张表的定义: 不存在时建表; checkTableExistLevel大于0时还会补上缺少的列.
 */
public abstract class AbstractTableObject {
	/** 0: 只检查表是否存在; 1: 还检查列 */
	protected int checkTableExistLevel = 1;
	/**
	 * Filled by initColumns through the addColumn helpers the first time getColumns is called.
	 */
	protected List columnsList = new ArrayList();

	public abstract Table getTable();

	protected abstract void initColumns();

	protected void addColumn(String name, int type, ColumnSize size) {
		columnsList.add(new Column(name, type, size));
	}

	protected void addColumn(String name, int type, ColumnSize size, boolean allowNull, boolean primaryKey, boolean selfIncrease) {
		columnsList.add(new Column(name, type, size, allowNull, primaryKey, selfIncrease));
	}

	public List getColumns() {
		// Only an empty list triggers initColumns, so an init that adds nothing runs again on each
		// call.
		if (columnsList.isEmpty()) {
			initColumns();
		}
		return columnsList;
	}

	/**
	 * 表不存在时建表, 存在时按检查级别补列
	 */
	public void generateTable(Connection conn) throws SQLException {
		// The dialect is taken from the connection on each call.
		Dialect dialect = DialectFactory.generateDialect(conn);
		List existColumns = DBUtils.getColumnNames(conn, getTable(), dialect);
		// A null result is taken as "table missing", and the whole table is created; any list,
		// even an empty one, means the table exists.
		if (existColumns == null) {
			createTable(conn, dialect);
		} else if (checkTableExistLevel > 0) {
			List columns = getColumns();
			for (int i = 0; i < columns.size(); i++) {
				Column column = (Column) columns.get(i);
				// The comparison ignores case, so an existing "name" matches a defined "NAME" and
				// no column is added.
				if (!DBUtils.containsIgnoreCase(existColumns, column.getName())) {
					// createPreparedStatement can return null when validation fails;
					// executeAndClose then does nothing.
					executeAndClose(conn, new AddColumn(getTable(), column, dialect).createPreparedStatement(conn));
				}
			}
		}
	}

	private void createTable(Connection conn, Dialect dialect) throws SQLException {
		String tableSQL = getTable().toStatementSQLString(dialect);
		List columns = getColumns();
		StringBuffer sb = new StringBuffer().append("CREATE TABLE ").append(tableSQL).append(" (");
		List keys = new ArrayList();
		// Records whether any column is self-increasing, so the trigger is created only after the
		// table exists.
		boolean selfIncrease = false;
		for (int i = 0; i < columns.size(); i++) {
			Column column = (Column) columns.get(i);
			if (i > 0) {
				sb.append(", ");
			}
			if (column.isSelfIncrease()) {
				// 自增列的定义由方言给出, 例如 "ID" INTEGER 加上 identity 或 auto_increment
				selfIncrease = true;
				// A copy with only name, type and size is rendered, so the definition given to the
				// dialect has no NOT NULL; the text returned by createSequence stands in for this
				// column.
				String definition = new Column(column.getName(), column.getType(), column.getColumnSize()).toColumnSQL(dialect);
				sb.append(dialect.createSequence(conn, tableSQL, dialect.column2SQL(column.getName()), definition));
			} else {
				sb.append(column.toColumnSQL(dialect));
			}
			if (column.isPrimaryKey()) {
				// Key names are collected in column order. Example: ID as key and NAME give CREATE
				// TABLE t (ID-def, NAME-def, PRIMARY KEY (ID)), with the names written by the
				// dialect.
				keys.add(dialect.column2SQL(column.getName()));
			}
		}
		if (!keys.isEmpty()) {
			sb.append(", PRIMARY KEY (");
			for (int i = 0; i < keys.size(); i++) {
				sb.append(i > 0 ? ", " : "").append(keys.get(i));
			}
			sb.append(')');
		}
		sb.append(')');
		executeAndClose(conn, conn.prepareStatement(sb.toString()));
		// The trigger is made after the CREATE TABLE has run and been committed.
		if (selfIncrease) {
			dialect.createTrigger(conn);
		}
		FRContext.getLogger().info("Table " + getTable() + " has been created.");
	}

	private static void executeAndClose(Connection conn, PreparedStatement ps) throws SQLException {
		if (ps == null) {
			return;
		}
		try {
			ps.execute();
			// Commits only when auto-commit is off, so each DDL step is committed before the next
			// one.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} finally {
			// The statement is closed even when execute or commit throws.
			DBUtils.closeStatement((Statement) ps);
		}
	}
}
