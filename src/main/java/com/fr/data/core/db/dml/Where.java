/*
 * Holds the conditions of a SQL WHERE clause in parallel lists (name, SQL type, comparison, value)
 * plus the AND/OR links between neighbouring conditions. toStatementSQLString writes a clause with
 * "?" placeholders and records which null-equality conditions were written as "is null";
 * applyColumnTypeValue must then run against the same statement so it can skip those conditions
 * while binding values. toNormalSQLString writes a readable clause with the values inlined
 * instead, and toString uses it. clearAllColumn resets every list, including the recorded skips.
 */
package com.fr.data.core.db.dml;

import com.fr.cache.list.IntList;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * SELECT语句中Where表达式
 */
public class Where implements Fragment {
	/** 列名列表 */
	private List columnNameList;
	/** java.sql.Types */
	private IntList columnTypeList;
	/** 比较符号 */
	private IntList compareTypeList;
	/** 列值列表 */
	private List columnValueList;
	/** and 和 or 关系列表 */
	private IntList relationTypeList;

	/**
	 * Positions of conditions written as "is null", which have no placeholder; only
	 * toStatementSQLString adds to it and only clearAllColumn empties it.
	 */
	private ArrayList ignoreList = new ArrayList();

	{
		// Entry i of the name, type, compare and value lists describes the same condition;
		// relationTypeList holds one entry fewer, the link between each condition and the one
		// before it.
		columnNameList = new ArrayList();
		columnTypeList = new IntList();
		compareTypeList = new IntList();
		columnValueList = new ArrayList();
		relationTypeList = new IntList();
		ignoreList = new ArrayList();
	}

	public Where() {
	}

	/**
	 * 增加where中列，所有列用and连接, 假设所有类型都是String
	 * @param columnName 列明
	 * @param columnValue 列值
	 */
	public void addColumn(String columnName, Object columnValue) {
		// Compare type EQUALS with relation 0 gives an AND-joined condition, and a null value
		// becomes "is null".
		addColumn(columnName, Types.VARCHAR, SQLUtils.EQUALS, columnValue);
	}

	/**
	 * 增加where中列，所有列用and连接
	 * @param columnName 列明
	 * @param columnTypes 列类型
	 * @param compareType 比较方式
	 * @param columnValue 列值
	 */
	public void addColumn(String columnName, int columnTypes, int compareType,
			Object columnValue) {
		addColumn(columnName, columnTypes, compareType, columnValue,
				0);
	}

	/**
	 * 添加列
	 * @param columnName 列明
	 * @param columnTypes 列类型
	 * @param compareType 比较方式
	 * @param columnValue 列值
	 * @param relationType 关系类型
	 */
	public void addColumn(String columnName, int columnTypes, int compareType,
			Object columnValue, int relationType) {
		// A null name is dropped before any list changes, so the parallel lists stay aligned.
		if (columnName == null)
			return;

		// The first condition has nothing to link to, so the relation is stored only from the
		// second one on; adding a then b with relation 1 writes "a … OR b …".
		if (getColumnSize() > 0) {
			relationTypeList.add(relationType);
		}

		columnNameList.add(columnName);
		columnTypeList.add(columnTypes);
		compareTypeList.add(compareType);
		columnValueList.add(columnValue);
	}

	/**
	 * 列的个数
	 * @return 列的个数
	 */
	public int getColumnSize() {
		return (columnNameList == null ? 0 : columnNameList.size());
	}

	/**
	 * 验证 Where 语句 " where <boolean-expression>"
	 * @param where 语句
	 * @return  是否合法
	 */
	public static boolean validate(Where where) {
		return where != null && where.getColumnSize() > 0;
	}

	/**
	 * 返回SQL语句
	 * @param dialect 方言
	 * @return SQL语句
	 */
	public String toStatementSQLString(Dialect dialect) {
		if (dialect == null)
			dialect = DialectFactory.getDefaultDialect();

		StringBuffer sb = new StringBuffer();
		int size = getColumnSize();

		if (size > 0) {
			sb.append(" WHERE ");
			for (int i = 0; i < size; i++) {
				if (i != 0) {
					int relation = relationTypeList.get(i - 1);
					// A stored relation of 0 means AND; any other value means OR.
					sb.append((relation == 0 ? " AND " : " OR "));
				}
				sb.append(dialect.column2SQL4WhereSQL((String) columnNameList.get(i), columnTypeList.get(i)));
				int type = compareTypeList.get(i);
				String[] os = null;
				// For conditions (name, null, EQUALS) then (age, 5, …), the text starts " WHERE
				// name is null AND age" and position 0 is recorded as skipped.
				if (DBUtils.isNULL(columnValueList.get(i))
						&& type == SQLUtils.EQUALS) {
					// 值为空时用 is null 代替，设置参数时跳过该列
					ignoreList.add(new Integer(i));
					os = new String[] { " is ", "null"};
				} else {
					// Other values are written as a placeholder and bound later by
					// applyColumnTypeValue.
					os = SQLUtils.getOPAndValueString(type, "?");
				}
				compareTypeList.get(i);
				sb.append(os[0]);
				sb.append(os[1]);
			}
		}
		return sb.toString();
	}

	/**
	 * 为PreparedStatement设置where字句中的参数
	 * @param dialect 方言
	 * @param con 数据库连接
	 * @param table 表
	 * @param preparedStatement 预编译语句
	 * @param columnIndex 预编译语句中设置参数的起始索引
	 * @return 返回where语句中下一个参数索引
	 * @throws SQLException 如果发生错误
	 */
	public int applyColumnTypeValue(Dialect dialect, Connection con, Table table,
			PreparedStatement preparedStatement, int columnIndex)
			throws SQLException {
		// A null statement or a start index of zero or less binds nothing and returns the start
		// index unchanged.
		if (preparedStatement == null || columnIndex <= 0)
			return columnIndex;

		int size = columnNameList.size();
		// 被忽略的列在语句中没有占位符，不占用参数索引
		int parameterIndex = columnIndex;
		for (int i = 0; i < size; i++) {
			// With three conditions, the first recorded as skipped and a start index of 3, values
			// are bound at 3 and 4 and the method returns 5.
			if (ignoreList.contains(new Integer(i))) {
				continue;
			}

			DBUtils.applyColumnTypeValue(dialect, con, table, (String) columnNameList.get(i),
					preparedStatement, parameterIndex++, columnTypeList.get(i),
					columnValueList.get(i));
		}
		return parameterIndex;
	}

	/**
	 * 返回可读的SQL
	 */
	public String toNormalSQLString(Dialect dialect) {
		if (dialect == null)
			dialect = DialectFactory.getDefaultDialect();

		int size = columnNameList.size();
		StringBuffer sb = new StringBuffer();
		if (size > 0) {
			sb.append(" WHERE ");
			boolean hasWhere = false;
			for (int i = 0; i < size; i++) {
				// Stream-typed conditions are left out of the readable text entirely.
				int colType = DBUtils.getColumnFRType(columnTypeList.get(i));
				// 为流的情况下跳过
				if (colType == DBConstants.FR_STREAM) {
					continue;
				}
				Object rawValue = columnValueList.get(i);
				String columnValue = rawValue == null ? null : rawValue.toString();
				boolean isNullValue = DBUtils.isNULL(rawValue) && compareTypeList.get(i) == SQLUtils.EQUALS;
				// sql注入时忽略条件
				if( columnValue != null && ( -1 != columnValue.indexOf( "'" ) || -1 != columnValue.indexOf( "\"" ) ) ) {
					continue;
				}

				// The link for condition i is always taken from position i-1, even when earlier
				// conditions were left out; hasWhere keeps a leading AND/OR from appearing when
				// the first written condition is not condition 0.
				int pinIndx = 0;
				if (relationTypeList.size() > 0 && i > 0)
					pinIndx = relationTypeList.get(i - 1);
				if (hasWhere) {
					sb.append((pinIndx == 0 ? " AND " : " OR "));
				}
				hasWhere = true;
				String[] os = isNullValue ? new String[] { " is ", "null" }
						: SQLUtils.getOPAndValueString(compareTypeList.get(i), columnValue);
				String op = os[0];
				String value = os[1];
				sb.append(dialect.column2SQL((String) columnNameList.get(i)));
				sb.append(op);
				// 目前只有字符串需要这样的处理，其他都是直接的
				if (colType == DBConstants.FR_STRING && !isNullValue) {
					sb.append('\'');
					sb.append(value);
					sb.append('\'');
				} else {
					sb.append(value);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 删除所有列
	 */
	public void clearAllColumn() {
		columnNameList.clear();
		columnTypeList.clear();
		compareTypeList.clear();
		columnValueList.clear();
		relationTypeList.clear();
		ignoreList.clear();
	}

	/**
	 * Readable text using the default dialect.
	 */
	public String toString() {
		return toNormalSQLString(null);
	}
}
