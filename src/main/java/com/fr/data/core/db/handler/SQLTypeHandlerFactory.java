/*
 * A registry mapping java.sql.Types codes to SQLTypeHandler objects. The constructor registers
 * handlers for character, integer, floating-point, large-object and binary types, sharing one
 * instance across related types. A null or unregistered type falls back to OBJECT_HANDLER.
 * getInstance returns one shared static factory; other instances keep their own maps.
 */
package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * 按java.sql.Types取得类型处理器.
 */
public class SQLTypeHandlerFactory {

	/**
	 * Created when the class loads; registering on it changes lookups for every caller that goes
	 * through getInstance.
	 */
	private static SQLTypeHandlerFactory instance = new SQLTypeHandlerFactory();

	/**
	 * 没有专门处理器的类型: 按对象读写
	 */
	protected static final SQLTypeHandler OBJECT_HANDLER = new SQLTypeHandler() {
		public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
			// A null value is bound as SQL NULL of the requested type.
			if (columnValue == null) {
				preparedStatement.setNull(index, sqlType);
			} else if (columnValue instanceof java.util.Date && !(columnValue instanceof java.sql.Date)
					&& !(columnValue instanceof java.sql.Timestamp) && !(columnValue instanceof java.sql.Time)) {
				// Only a plain java.util.Date is converted, by the target type: DATE gives
				// java.sql.Date, TIME gives java.sql.Time, and any other type gives Timestamp, all
				// from the same milliseconds. The java.sql subclasses go to setObject unchanged.
				long time = ((java.util.Date) columnValue).getTime();
				if (sqlType == Types.DATE) {
					preparedStatement.setDate(index, new java.sql.Date(time));
				} else if (sqlType == Types.TIME) {
					preparedStatement.setTime(index, new java.sql.Time(time));
				} else {
					preparedStatement.setTimestamp(index, new java.sql.Timestamp(time));
				}
			} else if (columnValue instanceof Boolean && sqlType != Types.BIT && sqlType != Types.BOOLEAN) {
				// A Boolean aimed at a column that is neither BIT nor BOOLEAN is passed as its
				// text, "true" or "false", with the target type.
				preparedStatement.setObject(index, columnValue.toString(), sqlType);
			} else {
				preparedStatement.setObject(index, columnValue, sqlType);
			}
		}

		public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
			// Reading ignores sqlType and returns whatever object the driver gives.
			return rs.getObject(index);
		}
	};

	/**
	 * Keyed by Integer type code; register replaces any existing entry for the same code.
	 */
	private Map handlers = new HashMap();

	/**
	 * The register calls dispatch to a subclass override when one exists, which
	 * DialectSQLTypeHandlerFactory relies on.
	 */
	public SQLTypeHandlerFactory() {
		SQLTypeHandler string = new StringTypeHandler();
		register(Types.CHAR, string);
		register(Types.VARCHAR, string);
		register(Types.NCHAR, string);
		register(Types.NVARCHAR, string);
		register(Types.BIGINT, new LongTypeHandler());
		register(Types.SMALLINT, new ShortTypeHandler());
		register(Types.DOUBLE, new DoubleTypeHandler());
		register(Types.FLOAT, new FloatTypeHandler());
		// REAL gets its own FloatTypeHandler instance rather than sharing the one used for FLOAT.
		register(Types.REAL, new FloatTypeHandler());
		SQLTypeHandler clob = new ClobTypeHandler();
		register(Types.CLOB, clob);
		register(Types.LONGVARCHAR, clob);
		register(Types.NCLOB, clob);
		SQLTypeHandler blob = new BlobTypeHandler();
		register(Types.BLOB, blob);
		register(Types.LONGVARBINARY, blob);
		SQLTypeHandler bytes = new ByteArrayTypeHandler();
		register(Types.BINARY, bytes);
		register(Types.VARBINARY, bytes);
	}

	public static SQLTypeHandlerFactory getInstance() {
		return instance;
	}

	/**
	 * 注册某类型的处理器, 覆盖已有的
	 */
	public void register(int sqlType, SQLTypeHandler handler) {
		handlers.put(new Integer(sqlType), handler);
	}

	/**
	 * 某类型的处理器, 没有时按对象处理
	 */
	public SQLTypeHandler getTypeHandler(Integer sqlType) {
		SQLTypeHandler handler = sqlType == null ? null : (SQLTypeHandler) handlers.get(sqlType);
		return handler == null ? OBJECT_HANDLER : handler;
	}
}
