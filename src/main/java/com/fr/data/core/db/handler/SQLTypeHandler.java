package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 一种SQL类型的参数设置与结果读取.
 */
public interface SQLTypeHandler {

	/**
	 * 为预编译语句设置参数
	 * @param preparedStatement 语句
	 * @param index 参数位置, 从1开始
	 * @param columnValue 值
	 * @param sqlType java.sql.Types
	 */
	public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException;

	/**
	 * 从结果集中读取值
	 * @param rs 结果集
	 * @param index 列位置, 从1开始
	 * @param sqlType java.sql.Types
	 */
	public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException;
}
