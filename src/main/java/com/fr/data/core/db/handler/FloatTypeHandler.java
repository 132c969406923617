/*
 * Binds float parameters: Float values directly, Strings and other Numbers through parsing in the
 * base class, and reads columns back as the driver's object.
 */
package com.fr.data.core.db.handler;

import com.fr.base.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FloatTypeHandler extends AbstractSQLTypeHandler {

    public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
        if (columnValue instanceof Float) {
            preparedStatement.setFloat(index, ((Float) columnValue).floatValue());
        } else {
            checkIsString(preparedStatement, index, columnValue, sqlType);
        }
    }

    protected void parseString(PreparedStatement preparedStatement, int index, String columnValue)
            throws Exception {
        // The parsed number is narrowed to float, so a double value can lose precision here.
        float floatValue = Utils.objectToNumber(columnValue, false).floatValue();
        preparedStatement.setFloat(index, floatValue);
    }

    public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
        return dealNull4BasicType(rs, index);
    }

}
