package com.fr.data.dao;

/**
 * 字段值与列值之间的转换.
 */
public interface FCValueMapper {

	/**
	 * 对象的字段值转成存入数据库的值
	 */
	public Object field2Value(Object fieldValue);

	/**
	 * 数据库中读出的值转成字段值
	 */
	public Object value2Field(Object value);
}
