/*
 * Builds an ALTER TABLE ... ADD statement for one column; the column text comes from
 * Column.toColumnSQL under the current dialect, and no parameters are bound.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 给已有的表加一列: ALTER TABLE t ADD c type
 */
public class AddColumn extends AbstractDML {
	private Column column;

	public AddColumn(Table table, Column column, Dialect dialect) {
		super(table, dialect);
		this.column = column;
	}

	/**
	 * A null column fails validation, so createPreparedStatement returns null and execute returns
	 * 0.
	 */
	protected boolean validate(Connection con) {
		return super.validate(con) && column != null;
	}

	protected PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException {
		return con.prepareStatement(new StringBuffer().append("ALTER TABLE ").append(getTable().toStatementSQLString(dialect))
				.append(" ADD ").append(column.toColumnSQL(dialect)).toString());
	}
}
