/*
 * Builds a DELETE for the table, appends the Where fragment's SQL and binds its values. With no
 * Where, every row of the table is deleted.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 删除语句: DELETE FROM t WHERE ..., 没有条件时删除全部行.
 */
public class Delete extends AbstractDML {
	private Where where;

	public Delete(Table table, Dialect dialect) {
		this(table, null, dialect);
	}

	public Delete(Table table, Where where, Dialect dialect) {
		super(table, dialect);
		this.where = where;
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	protected PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException {
		// The fragment text is appended directly after the table name with no separator added
		// here.
		String whereStr = where == null ? "" : where.toStatementSQLString(dialect);
		PreparedStatement ps = con.prepareStatement(new StringBuffer().append("DELETE FROM ")
				.append(getTable().toStatementSQLString(dialect)).append(whereStr).toString());
		// Binding starts at parameter 1 because no other placeholders come before the Where text.
		if (where != null) {
			where.applyColumnTypeValue(dialect, con, getTable(), ps, 1);
		}
		return ps;
	}
}
