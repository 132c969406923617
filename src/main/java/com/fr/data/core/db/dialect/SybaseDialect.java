package com.fr.data.core.db.dialect;

import java.sql.Connection;

/**
 * Sybase dialect. Identity columns replace sequences, and limit/offset paging is not offered.
 */
public class SybaseDialect
        extends AbstractDialect {
    private String defaultAutoIncrease = "identity";

    /**
     * A fetch size of 0 leaves the choice to the JDBC driver.
     */
    private int sysbaseFetchSize = 0;

    public int getFetchSize() {
        return sysbaseFetchSize;
    }

    public void setFetchSize(int sysbaseFetchSize) {
        this.sysbaseFetchSize = sysbaseFetchSize;
    }

    /**
     * Returns a column type fragment, "NUMERIC(20) identity", instead of the table SQL. All
     * arguments are ignored.
     */
    public String createSequence(Connection conn, String table, String pkName, String tableSQL) {
        return new StringBuffer().append("NUMERIC(20)").append(' ').append(defaultAutoIncrease).toString();
    }

    public boolean supportsLimitOffset() {
        return false;
    }

    /**
     * CLOB maps to text, BLOB and LONGVARBINARY map to image, and DATE, TIME and TIMESTAMP all map
     * to datetime.
     */
    public String columnType2SQL(int sqlType, String length) {
        switch (sqlType) {
            case -7:
                return "bit";
            case 12:
                return new StringBuffer().append("varchar(").append(length).append(")").toString();
            case -1:
                return "text";
            case -3:
                return new StringBuffer().append("varbinary(").append(length).append(")").toString();
            case -5:
                return new StringBuffer().append("numeric(").append(length).append(")").toString();
            case -2:
                return new StringBuffer().append("binary(").append(length).append(")").toString();
            case 3:
                return new StringBuffer().append("decimal(").append(length).append(")").toString();
            case 1:
                return new StringBuffer().append("char(").append(length).append(")").toString();
            case 4:
                return "int";
            case 2:
                return new StringBuffer().append("numeric(").append(length).append(")").toString();
            case 8:
                return "float";
            case 2005:
                return "text";
            case 2004:
            case -4:
                return "image";
            case 91:
            case 92:
            case 93:
                return "datetime";
        }
        return super.columnType2SQL(sqlType, length);
    }

    protected String getIdentitySelectString()
            throws Exception {
        // @@identity holds the last identity value generated in this session.
        return "select @@identity";
    }

    public String quartzDelegateClass() {
        // Reuses the MS SQL delegate.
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
