/*
 * Binds double parameters: Double values directly, Strings and other Numbers through parsing in
 * the base class, and reads columns back as the driver's object.
 */
package com.fr.data.core.db.handler;

import com.fr.base.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DoubleTypeHandler extends AbstractSQLTypeHandler {

    public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
        if (columnValue instanceof Double) {
            preparedStatement.setDouble(index, ((Double) columnValue).doubleValue());
        } else {
            checkIsString(preparedStatement, index, columnValue, sqlType);
        }
    }

    protected void parseString(PreparedStatement preparedStatement, int index, String columnValue)
            throws Exception {
        // The text is parsed with Utils.objectToNumber and narrowed to double before binding.
        double doubleValue = Utils.objectToNumber(columnValue, false).doubleValue();
        preparedStatement.setDouble(index, doubleValue);
    }

    public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
        return dealNull4BasicType(rs, index);
    }

}
