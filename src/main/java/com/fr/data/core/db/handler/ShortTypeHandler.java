/*
 * Binds short parameters: Short values directly, Strings and other Numbers through parsing in the
 * base class, and reads columns back through getIntegerValue.
 */
package com.fr.data.core.db.handler;

import com.fr.base.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ShortTypeHandler extends AbstractSQLTypeHandler {

    public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
        if (columnValue instanceof Short) {
            preparedStatement.setShort(index, ((Short) columnValue).shortValue());
        } else {
            checkIsString(preparedStatement, index, columnValue, sqlType);
        }
    }

    protected void parseString(PreparedStatement preparedStatement, int index, String columnValue) throws Exception {
        // shortValue keeps only the low 16 bits, so text parsed to 70000 is bound as 4464.
        short svalue = Utils.objectToNumber(columnValue, false).shortValue();
        preparedStatement.setShort(index, svalue);
    }

    public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
        return getIntegerValue(rs, index);
    }
}
