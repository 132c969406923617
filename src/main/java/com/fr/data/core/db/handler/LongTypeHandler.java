/*
 * Binds long parameters: Long values directly, Strings and other Numbers through parsing in the
 * base class, and reads columns back as the driver's object.
 */
package com.fr.data.core.db.handler;

import com.fr.base.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LongTypeHandler extends AbstractSQLTypeHandler {

    protected void parseString(PreparedStatement preparedStatement, int index, String columnValue) throws Exception {
        long lvalue = Utils.objectToNumber(columnValue, false).longValue();
        preparedStatement.setLong(index, lvalue);
    }

    public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
        // Only an exact Long is bound directly; an Integer 5 goes through checkIsString as "5" and
        // is still bound with setLong.
        if (columnValue instanceof Long) {
            preparedStatement.setLong(index, ((Long) columnValue).longValue());
        } else {
            checkIsString(preparedStatement, index, columnValue, sqlType);
        }
    }

    public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
        return dealNull4BasicType(rs, index);
    }

}
