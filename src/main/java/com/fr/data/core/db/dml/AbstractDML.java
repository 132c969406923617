/*
 * Base for statements against one table. A subclass builds the PreparedStatement; this class
 * checks the connection and table, settles the dialect, and runs and closes the statement in
 * execute. A null dialect is stored as the factory default. The first createPreparedStatement call
 * that still sees that default replaces it with a dialect generated from the connection.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 对一张表的SQL语句, 值全部作为参数传入预编译语句.
 */
public abstract class AbstractDML {
	protected Table table;
	protected Dialect dialect;

	public AbstractDML(Table table, Dialect dialect) {
		this.table = table;
		// Storing the default in place of null is what createPreparedStatement later reads as "no
		// dialect chosen".
		this.dialect = dialect == null ? DialectFactory.getDefaultDialect() : dialect;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * 参数验证
	 * @param con 连接
	 * @return 是否合法
	 */
	protected boolean validate(Connection con) {
		return con != null && table != null;
	}

	/**
	 * 创建预编译语句, 参数不合法时返回null
	 */
	public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
		if (!validate(con)) {
			return null;
		}
		// 没有指定方言时按连接生成
		if (dialect == DialectFactory.getDefaultDialect()) {
			// The check is by reference. The field is overwritten, so later calls on this object
			// use the connection's dialect.
			dialect = DialectFactory.generateDialect(con);
		}
		return createPreparedStatementByValidatedParameters(con);
	}

	protected abstract PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException;

	/**
	 * 执行, 返回影响的行数
	 */
	public int execute(Connection con) throws SQLException {
		PreparedStatement ps = createPreparedStatement(con);
		// Failed validation gives a null statement, and execute then reports 0 affected rows
		// instead of throwing.
		if (ps == null) {
			return 0;
		}
		try {
			return ps.executeUpdate();
		} finally {
			// The statement is closed even when executeUpdate throws.
			DBUtils.closeStatement(ps);
		}
	}
}
