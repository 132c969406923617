/*
 * Chooses a dialect from a connection's database product name, then its driver name, or from a
 * driver class name, falling back to one shared standard-SQL dialect. Each recognized match
 * creates a new dialect instance.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * 根据数据库连接(产品名或驱动类名)选择方言.
 */
public class DialectFactory {

	/**
	 * Anonymous subclass keeping every AbstractDialect default; one instance is shared, as
	 * dialects compare equal by class.
	 */
	private static final Dialect DEFAULT_DIALECT = new AbstractDialect() {
	};

	private DialectFactory() {
	}

	/**
	 * 通用方言, 标准SQL
	 */
	public static Dialect getDefaultDialect() {
		return DEFAULT_DIALECT;
	}

	/**
	 * 根据连接的数据库产品名生成方言, 取不到时按驱动名, 都不认识时给通用方言
	 * @param conn 数据库连接, 可以为空
	 * @return 方言
	 */
	public static Dialect generateDialect(Connection conn) {
		if (conn == null) {
			return getDefaultDialect();
		}
		try {
			DatabaseMetaData meta = conn.getMetaData();
			Dialect dialect = dialectByName(meta.getDatabaseProductName());
			if (dialect == null) {
				dialect = dialectByName(meta.getDriverName());
			}
			return dialect == null ? getDefaultDialect() : dialect;
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return getDefaultDialect();
		}
	}

	/**
	 * 根据驱动类名生成方言
	 * @param driver 驱动类名
	 * @return 方言, 不认识的驱动返回通用方言
	 */
	public static Dialect try2GenerateDialectByDriver(String driver) {
		Dialect dialect = dialectByName(driver);
		return dialect == null ? getDefaultDialect() : dialect;
	}

	private static Dialect dialectByName(String name) {
		if (name == null) {
			return null;
		}
		String n = name.toLowerCase();
		// Lower-cased substring checks in a fixed order, first match wins; e.g. a product name
		// HSQL Database Engine gives HSQLDialect, and jtds in a driver name gives MSSQLDialect.
		if (n.indexOf("oracle") != -1) {
			return new Oracle10gDialect();
		} else if (n.indexOf("mysql") != -1) {
			return new MySQLDialect();
		} else if (n.indexOf("sqlserver") != -1 || n.indexOf("sql server") != -1 || n.indexOf("jtds") != -1) {
			return new MSSQLDialect();
		} else if (n.indexOf("postgresql") != -1) {
			return new PostgreSQLDialect();
		} else if (n.indexOf("sybase") != -1 || n.indexOf("adaptive server") != -1) {
			return new SybaseDialect();
		} else if (n.indexOf("hsql") != -1) {
			return new HSQLDialect();
		}
		return null;
	}
}
