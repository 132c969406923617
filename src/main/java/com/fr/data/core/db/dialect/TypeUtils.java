/*
 * Maps a java.sql.Types code to a plain SQL type name through one switch; the class only holds
 * this static lookup.
 */
package com.fr.data.core.db.dialect;

import java.sql.Types;

/**
 * java.sql.Types与SQL类型名之间的转换.
 */
public class TypeUtils {

	/**
	 * A private constructor, so the class is used only through its static method.
	 */
	private TypeUtils() {
	}

	/**
	 * 根据java.sql.Types得到通用的SQL类型名
	 * @param sqlType java.sql.Types中的类型
	 * @return 类型名
	 */
	public static String getTypeName(int sqlType) {
		// Each listed code returns its own name. Any other code, such as Types.NCHAR or an unknown
		// int, falls to default and yields "VARCHAR", so the result is never null.
		switch (sqlType) {
			case Types.BIT:
				return "BIT";
			case Types.TINYINT:
				return "TINYINT";
			case Types.SMALLINT:
				return "SMALLINT";
			case Types.INTEGER:
				return "INTEGER";
			case Types.BIGINT:
				return "BIGINT";
			case Types.FLOAT:
				return "FLOAT";
			case Types.REAL:
				return "REAL";
			case Types.DOUBLE:
				return "DOUBLE";
			case Types.NUMERIC:
				return "NUMERIC";
			case Types.DECIMAL:
				return "DECIMAL";
			case Types.CHAR:
				return "CHAR";
			case Types.VARCHAR:
				return "VARCHAR";
			case Types.LONGVARCHAR:
				return "LONGVARCHAR";
			case Types.DATE:
				return "DATE";
			case Types.TIME:
				return "TIME";
			case Types.TIMESTAMP:
				return "TIMESTAMP";
			case Types.BINARY:
				return "BINARY";
			case Types.VARBINARY:
				return "VARBINARY";
			case Types.LONGVARBINARY:
				return "LONGVARBINARY";
			case Types.BLOB:
				return "BLOB";
			case Types.CLOB:
				return "CLOB";
			case Types.BOOLEAN:
				return "BOOLEAN";
			default:
				return "VARCHAR";
		}
	}
}
