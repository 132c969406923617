/*
 * Builds SELECT columns FROM table plus an optional Where fragment, using "*" when no column names
 * were added. createPreparedStatement binds the Where values from parameter 1. toNormalSQLString
 * renders the readable form through the fragment's toNormalSQLString, and toString returns that
 * text.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询语句: SELECT a,b FROM t WHERE ..., 没有列时查全部列.
 */
public class Select extends AbstractDML {
	private List columnNameList = new ArrayList();
	private Where where;

	public Select(Table table, Dialect dialect) {
		this(table, null, dialect);
	}

	public Select(Table table, Where where, Dialect dialect) {
		super(table, dialect);
		this.where = where;
	}

	/**
	 * Null names are ignored; duplicates are kept and appear twice in the select list.
	 */
	public void addColumnName(String columnName) {
		if (columnName != null) {
			columnNameList.add(columnName);
		}
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	/**
	 * Example: names A and B give "A, B", each name written by dialect.column2SQL; with no names
	 * the list is "*".
	 */
	private String columnsSQL() {
		if (columnNameList.isEmpty()) {
			return "*";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < columnNameList.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(dialect.column2SQL((String) columnNameList.get(i)));
		}
		return sb.toString();
	}

	protected PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException {
		// As in Delete, the fragment text is appended directly after the table name.
		String whereStr = where == null ? "" : where.toStatementSQLString(dialect);
		String sql = new StringBuffer().append("SELECT ").append(columnsSQL()).append(" FROM ")
				.append(getTable().toStatementSQLString(dialect)).append(whereStr).toString();
		PreparedStatement ps = con.prepareStatement(sql);
		if (where != null) {
			where.applyColumnTypeValue(dialect, con, getTable(), ps, 1);
		}
		return ps;
	}

	/**
	 * 可读的SQL
	 */
	public String toNormalSQLString() {
		// This uses the dialect the object holds at the time: the default until
		// createPreparedStatement has run with a connection, and the connection's dialect after
		// that.
		if (dialect == null) {
			dialect = DialectFactory.getDefaultDialect();
		}
		return new StringBuffer().append("SELECT ").append(columnsSQL()).append(" FROM ")
				.append(getTable().toStatementSQLString(dialect))
				.append(where == null ? "" : where.toNormalSQLString(dialect)).toString();
	}

	public String toString() {
		return toNormalSQLString();
	}
}
