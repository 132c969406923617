/*
 * Shared base for numeric type handlers: turns String or Number values into text and passes them
 * to the subclass parseString, and reads columns back through getObject.
 */
package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractSQLTypeHandler implements SQLTypeHandler {

    /**
     * 处理字符串
     */
    public void checkIsString(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
        // Numbers are turned into text and parsed again by the subclass; a value of any other
        // type, null included, leaves the parameter unbound here.
        if (columnValue instanceof String || columnValue instanceof Number) {
            if (columnValue instanceof Number) {
                columnValue = columnValue.toString();
            }

            try {
                parseString(preparedStatement, index, (String) columnValue);
            } catch (Exception e) {
                // A failed parse binds SQL NULL; the error is rethrown unless the value was the
                // empty string, so "" quietly becomes NULL.
                preparedStatement.setNull(index, sqlType);
                if (!"".equals(columnValue)) {
                    throw new SQLException(e.getMessage());
                }
            }
        }
    }

    protected abstract void parseString(PreparedStatement preparedStatement, int index, String columnValue)
            throws Exception;


    public Object dealNull4BasicType(ResultSet rset, int index) throws SQLException {
        // getObject returns null for SQL NULL instead of a primitive zero.
        return rset.getObject(index);
    }

    public Object getIntegerValue(ResultSet rset, int index) throws SQLException {
        return dealNull4BasicType(rset, index);
    }
}
