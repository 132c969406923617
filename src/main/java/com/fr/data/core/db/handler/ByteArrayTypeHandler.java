/*
 * Binds binary values to a statement parameter and reads a column back as raw bytes.
 */
package com.fr.data.core.db.handler;

import com.fr.cache.Attachment;
import com.fr.stable.xml.FRFile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ByteArrayTypeHandler implements SQLTypeHandler {

    public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
        // byte[], FRFile and Attachment are bound as bytes; null is bound as SQL NULL and any other
        // value is passed to setObject.
        if (columnValue instanceof byte[]) {
            preparedStatement.setBytes(index, (byte[]) columnValue);
        } else if (columnValue instanceof FRFile) {
            preparedStatement.setBytes(index, ((FRFile) columnValue).getBytes());
        } else if (columnValue instanceof Attachment) {
            preparedStatement.setBytes(index, ((Attachment) columnValue).getBytes());
        } else if (columnValue == null) {
            preparedStatement.setNull(index, sqlType);
        } else {
            preparedStatement.setObject(index, columnValue, sqlType);
        }
    }

    public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
        // The bytes come straight from the driver; JDBC getBytes returns null for SQL NULL.
        return rs.getBytes(index);
    }
}
