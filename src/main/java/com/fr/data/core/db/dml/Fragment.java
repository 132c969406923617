package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

/**
 * SQL语句的一个片段(如Where子句).
 */
public interface Fragment {

	/**
	 * 带参数占位符的SQL
	 */
	public String toStatementSQLString(Dialect dialect);

	/**
	 * 可读的SQL
	 */
	public String toNormalSQLString(Dialect dialect);
}
