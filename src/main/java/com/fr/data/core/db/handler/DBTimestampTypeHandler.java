/*
 * Binds every java.util.Date, including its java.sql subclasses, as a Timestamp with the same
 * millisecond time. A null is bound as SQL NULL of the given type, and any other value through
 * setObject. Reading always uses getTimestamp, whatever the sqlType.
 */
package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * 按时间戳读写日期, 保留时分秒(Oracle的DATE也带时间).
 */
public class DBTimestampTypeHandler implements SQLTypeHandler {

	public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
		if (columnValue instanceof java.util.Date) {
			preparedStatement.setTimestamp(index, new Timestamp(((java.util.Date) columnValue).getTime()));
		} else if (columnValue == null) {
			preparedStatement.setNull(index, sqlType);
		} else {
			preparedStatement.setObject(index, columnValue);
		}
	}

	public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
		return rs.getTimestamp(index);
	}
}
