/*
 * Adapts the generic dialect to Sybase. It maps JDBC types to Sybase names and declares
 * auto-increment keys as NUMERIC(20) identity columns rather than separate sequences. It also
 * reports no support for limit/offset paging or cascade delete.
 */
package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.Types;

public class SybaseDialect
        extends AbstractDialect {
    private String defaultAutoIncrease = "identity";

    /**
     * Defaults to 0. setFetchSize is the only way this class changes it.
     */
    private int sysbaseFetchSize = 0;

    public int getFetchSize() {
        return sysbaseFetchSize;
    }

    public void setFetchSize(int sysbaseFetchSize) {
        this.sysbaseFetchSize = sysbaseFetchSize;
    }

    /**
     * Returns a column type clause, NUMERIC(20) identity, instead of tableSQL. conn, table and
     * pkName are unused and nothing is executed.
     */
    public String createSequence(Connection conn, String table, String pkName, String tableSQL) {
        return new StringBuffer().append("NUMERIC(20)").append(' ').append(defaultAutoIncrease).toString();
    }

    public boolean supportsLimitOffset() {
        return false;
    }

    /**
     * Several JDBC types collapse into one Sybase type: DATE, TIME and TIMESTAMP give datetime,
     * BLOB and LONGVARBINARY give image, and CLOB and LONGVARCHAR give text. INTEGER and DOUBLE
     * ignore length, while the sized types insert it verbatim.
     */
    public String columnType2SQL(int sqlType, String length) {
        switch (sqlType) {
            case Types.BIT:
                return "bit";
            case Types.VARCHAR:
                return new StringBuffer().append("varchar(").append(length).append(")").toString();
            case Types.LONGVARCHAR:
                return "text";
            case Types.VARBINARY:
                return new StringBuffer().append("varbinary(").append(length).append(")").toString();
            case Types.BIGINT:
                return new StringBuffer().append("numeric(").append(length).append(")").toString();
            case Types.BINARY:
                return new StringBuffer().append("binary(").append(length).append(")").toString();
            case Types.DECIMAL:
                return new StringBuffer().append("decimal(").append(length).append(")").toString();
            case Types.CHAR:
                return new StringBuffer().append("char(").append(length).append(")").toString();
            case Types.INTEGER:
                return "int";
            case Types.NUMERIC:
                return new StringBuffer().append("numeric(").append(length).append(")").toString();
            case Types.DOUBLE:
                return "float";
            case Types.CLOB:
                return "text";
            case Types.BLOB:
            case Types.LONGVARBINARY:
                return "image";
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return "datetime";
        }
        return super.columnType2SQL(sqlType, length);
    }

    protected String getIdentitySelectString()
            throws Exception {
        return "select @@identity";
    }

    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.MSSQLDelegate";
    }

    public String defaultValidationQuery(Connection conn) {
        return "select 1";
    }

    public boolean supportsCascadeDelete()
    {
        return false;
    }
}
