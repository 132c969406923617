/*
 * Binds text to large-character columns and reads them back as strings or ClobDelegate wrappers,
 * choosing the read path from the SQL type.
 */
package com.fr.data.core.db.handler;

import com.fr.base.Utils;
import com.fr.stable.StringUtils;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ClobTypeHandler implements SQLTypeHandler {

    public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
        String svalue = Utils.objectToString(columnValue);
        // Null and the empty string are both bound as SQL NULL.
        if(svalue == null || svalue.length() == 0) {
            preparedStatement.setNull(index, sqlType);
        }
        else {
            // Non-empty text is sent as a character stream whose length is the string length.
            preparedStatement.setCharacterStream(index, new StringReader(svalue), svalue.length());
        }
    }

    public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
        Object clob = null;
        if (sqlType == Types.LONGVARCHAR) {
            Reader reader = rs.getCharacterStream(index);
            clob = Utils.reader2String(reader);
        } else if (sqlType == Types.OTHER) {
            String s = rs.getString(index);
            if (StringUtils.isBlank(s)) {
                Clob c = rs.getClob(index);
                String r = "";
                if (c != null) {
                    r = Utils.reader2String(c.getCharacterStream());
                }
                clob = new ClobDelegate(c, r);
            } else {
                clob = s;
            }
        } else {
            Clob c = rs.getClob(index);
            String r = "";
            // A null Clob still yields a ClobDelegate, holding null and empty text.
            if(c != null){
                r = Utils.reader2String(c.getCharacterStream());
            }
            clob = new ClobDelegate(c, r);
        }
        return clob;
    }
}
