/*
 * Builds INSERT INTO t (c1,c2,...) VALUES (?,?,...) from the columns collected in InsertOrUpdate,
 * then binds each value in column order through DBUtils.applyColumnTypeValue. Validation requires
 * at least one column, so an empty Insert produces no statement and execute returns 0.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 插入语句: INSERT INTO t (a,b) VALUES (?,?)
 */
public class Insert extends InsertOrUpdate {

	public Insert(Table table) {
		// With no dialect, the base stores the default, and the connection picks the real dialect
		// on first use.
		this(table, null);
	}

	public Insert(Table table, Dialect dialect) {
		super(table, dialect);
	}

	public boolean isUpdate() {
		return false;
	}

	protected boolean validate(Connection con) {
		return super.validate(con) && getColumnCount() > 0;
	}

	protected PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException {
		PreparedStatement ps = con.prepareStatement(toStatementSQLString());
		// The parameter index is i + 1 because JDBC counts from 1; the order must match the
		// placeholders written by toStatementSQLString.
		for (int i = 0, size = getColumnCount(); i < size; i++) {
			DBUtils.applyColumnTypeValue(dialect, con, getTable(), getColumnName(i), ps, i + 1, getColumnType(i), getColumnValue(i));
		}
		return ps;
	}

	/**
	 * 带占位符的SQL
	 */
	public String toStatementSQLString() {
		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		// Example: columns A and B give names "A,B", each name written by dialect.column2SQL, and
		// marks "?,?".
		for (int i = 0, size = getColumnCount(); i < size; i++) {
			if (i > 0) {
				names.append(',');
				marks.append(',');
			}
			names.append(dialect.column2SQL(getColumnName(i)));
			marks.append('?');
		}
		return new StringBuffer().append("INSERT INTO ").append(getTable().toStatementSQLString(dialect))
				.append(" (").append(names).append(") VALUES (").append(marks).append(')').toString();
	}
}
