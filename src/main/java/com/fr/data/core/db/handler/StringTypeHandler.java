/*
 * Binds any value as text using Utils.objectToString and reads columns back with getString.
 */
package com.fr.data.core.db.handler;

import com.fr.base.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StringTypeHandler implements SQLTypeHandler {

    public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
        preparedStatement.setString(index, Utils.objectToString(columnValue));
    }
    
    public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
        return rs.getString(index);
    }

}
