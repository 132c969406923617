/*
 * Builds and runs a parameterized SQL UPDATE for one table, using the column names, types and
 * values held by the InsertOrUpdate base class and an optional Where condition.
 * createPreparedStatementByValidatedParameters writes the SQL text through the dialect, prepares
 * it, binds the SET values first and then hands the following parameter indexes to the Where.
 * execute obtains the statement through the inherited createPreparedStatement, runs it and always
 * closes it.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 用于更新的语句
 * 
 */
public class Update extends InsertOrUpdate {
	/**
	 * Optional condition; when null no WHERE clause is written, so the statement applies to every
	 * row of the table.
	 */
	private Where where;

	public Update(Table table) {
		this(table, DialectFactory.getDefaultDialect());
	}

	public Update(Table table, Dialect dialect) {
		this(table, null, dialect);
	}

	public Update(Table table, Where where, Dialect dialect) {
		super(table, dialect);
		this.where = where;
	}

	public boolean isUpdate() {
		return true;
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	/**
	 * 参数验证
	 * @param h 参数
	 * @return 是否合法
	 */
	public static boolean validate(Update h) {
		// A usable update needs at least one column to SET; a null update or one with no columns
		// fails.
		return h != null && h.getColumnCount() > 0;
	}

	/**
	 * 参数验证
	 * @param con 连接
	 * @return 是否合法
	 */
	protected boolean validate(Connection con) {
		// Both the base class check for the connection and the column-count check above must pass.
		return super.validate(con) && validate(this);
	}

	/**
	 * 创建preparedStatement，只有验证过参数之后才能调用该方法
	 * @param con 连接
	 * @return 预编译语句
	 * @throws SQLException 异常
	 */
	public PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException {
		// SET placeholders take parameter indexes 1 to columnSize in column order, which the
		// binding loop below relies on.
		int columnSize = this.getColumnCount();
		String[] setStr = new String[columnSize];
		for (int i = 0; i < columnSize; i++) {
			setStr[i] = new StringBuffer().append(dialect.column2SQL(this.getColumnName(i))).append("=?").toString();
		}

		String tableStr = this.getTable().toStatementSQLString(dialect);
		// The where text must be built before binding, because building it is what records the
		// conditions that become "is null" and take no placeholder.
		String whereStr = "";
		if (where != null)
		    whereStr = where.toStatementSQLString(dialect);

		StringBuffer setsb = new StringBuffer();

		setsb.append(' ');
		int size = setStr.length;
		for (int i = 0; i< size; i++){
			setsb.append(setStr[i]);
			if (i < size - 1){
				setsb.append(',');
			}
		}
		setsb.append(' ');
		String setStrX = setsb.toString();

		// With columns a and b and a where on name, the text is "UPDATE t SET a=?,b=?  WHERE
		// name=?" (names as the dialect renders them), giving three parameters.
		String sql = new StringBuffer().append("UPDATE ").append(tableStr).append(" SET").append(setStrX).append(whereStr).toString();

		PreparedStatement preparedStatement = con.prepareStatement(sql.toString());

		for (int i = 0; i < columnSize; i++) {
			DBUtils.applyColumnTypeValue(dialect, con, getTable(), getColumnName(i), preparedStatement, i + 1, getColumnType(i),
					getColumnValue(i));
		}

		// Where parameters continue right after the SET ones; with two SET columns they start at
		// index 3.
		if (where != null) {
			where.applyColumnTypeValue(dialect, con, getTable(), preparedStatement, columnSize + 1);
		}

		return preparedStatement;
	}

	/**
	 * 执行错误，调用者自己进行处理
	 * @param con 数据连接
	 * @return 影响数据库的行数
	 * @throws SQLException 执行错误
	 */
	public int execute(Connection con) throws SQLException {
		PreparedStatement s = createPreparedStatement(con);
		try {
			// A null statement counts as zero affected rows and nothing is executed; the finally
			// block closes the statement on every path, including a failed executeUpdate.
			if (s == null)
				return 0;

			return s.executeUpdate();
		} finally {
			DBUtils.closeStatement(s);
		}
	}

}
