/*
 * Adapts the generic dialect to Oracle. It quotes identifiers with double quotes, maps JDBC types
 * to Oracle column types, and wraps queries in nested rownum selects for paging. It reads Oracle
 * dictionary views to list tables, procedure source, procedure arguments and comments.
 * createSequence stores the sequence name, table and key column on the instance, and createTrigger
 * reads them back, so both calls must be made in that order on the same object. One static handler
 * factory, with DATE registered to a timestamp handler, is shared by every instance.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.handler.DBTimestampTypeHandler;
import com.fr.data.core.db.handler.DialectSQLTypeHandlerFactory;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OracleDialect extends AbstractDialect {

    /**
     * Static, so it is shared by every OracleDialect and returned by buildSQLTypeHandlerFactory.
     * The static block below registers DBTimestampTypeHandler for Types.DATE.
     */
    public static DialectSQLTypeHandlerFactory oracleDialectSQLTypeHandlerFactory = new DialectSQLTypeHandlerFactory();

    /**
     * Extra buffer capacity, beyond the query's own length, for the text that getLimitString wraps
     * around the query.
     */
    private static final int EXPRESSION_PADDING = 100;

    /**
     * Returned by getFetchSize; this class has no setter, so it stays 50.
     */
    private int oracleFetchSize = 50;

    static {
        oracleDialectSQLTypeHandlerFactory.register(Types.DATE, new DBTimestampTypeHandler());

    }

    /**
     * Set by createOracleSequence and read by createTrigger. An empty sequenceName means no
     * sequence has been created on this instance, which makes createTrigger return early.
     */
    private String sequenceName = "";
    private String table = "";
    private String column = "";

    public OracleDialect() {
        left_quote = "\"";
        right_quote = "\"";
    }

    public int getFetchSize() {
        return oracleFetchSize;
    }



    /**
     * Creates the sequence only as a side effect and returns tableSQL unchanged. SQL errors are
     * logged and swallowed, so the caller goes on even if the sequence was not created.
     */
    public String createSequence(Connection conn, String table, String pkName, String tableSQL) {
        try {
            createOracleSequence(conn, table, pkName);
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return tableSQL;
    }

    private void createOracleSequence(Connection conn, String table, String pkName)
            throws SQLException {
        // Expects a quoted table name and strips its first and last characters, for example
        // "\"orders\"" gives ORDERS_SEQUENCE. A name shorter than two characters makes substring
        // throw.
        String sequenceName = new StringBuffer().append(table.substring(1, table.length() - 1)).append("_sequence")
                .toString().toUpperCase();

        // Stored before any SQL runs, so createTrigger sees these values even if the drop or
        // create below throws.
        this.sequenceName = sequenceName;
        this.table = table;
        this.column = pkName;
        Statement stmt = conn.createStatement();
        // Dropping first lets a repeated call recreate the sequence. Any failure here, such as the
        // sequence not existing yet, is ignored and the statement is closed.
        try {
            stmt.execute(new StringBuffer().append("drop sequence ").append(sequenceName.toUpperCase()).toString());
            stmt.close();
        } catch (Exception exc) {
            stmt.close();
        }

        // The sequence starts at 1 and steps by 1. After 999999999999 it cycles back to minvalue
        // 0, and nocache means no values are preallocated.
        PreparedStatement ps = conn.prepareStatement(new StringBuffer().append("create sequence ").append(sequenceName)
                .append(" start with 1")

                .append(" increment by 1")

                .append(" minvalue 0 maxvalue 999999999999")

                .append(" cycle nocache").toString());

        ps.execute();
        ps.close();
    }

    /**
     * Strips surrounding double quotes only when both ends have them, then appends the CURRVAL
     * reference. For example, "\"orders\"" gives orders_SEQUENCE.CURRVAL. Oracle only defines
     * CURRVAL after NEXTVAL has been called in the same session.
     */
    public static String getOravleIncCURRValue(String tableName) {
        if ((tableName.startsWith("\"")) && (tableName.endsWith("\""))) {
            tableName = tableName.substring(1, tableName.length() - 1);
        }
        return new StringBuffer().append(tableName).append("_SEQUENCE.CURRVAL").toString();
    }

    /**
     * column and type are ignored. The current sequence value is read from dual through
     * getOravleIncCURRValue.
     */
    public String getIdentitySelectString(String table, String column, int type) throws Exception {
        return new StringBuffer().append("select ").append(getOravleIncCURRValue(table)).append(" from dual")
                .toString();
    }

    /**
     * A dt of 1 wraps the column in trim(). Any other value returns the plain column2SQL result.
     */
    public String column2SQL4WhereSQL(String col, int dt) {
        if (dt == 1) {
            return new StringBuffer().append("trim(").append(column2SQL(col)).append(")").toString();
        }
        return column2SQL(col);
    }

    /**
     * Does nothing unless a sequence was created on this instance. The table keeps its quotes in
     * the ON clause and the column keeps its quotes, while the trigger name drops them. SQL
     * errors are logged, not thrown.
     */
    public void createTrigger(Connection conn) {
        if (StringUtils.isBlank(this.sequenceName)) return;
        // For example, table "\"orders\"" gives the trigger name ordersTrigger. Before each
        // insert, the trigger fills :new.<column> from the sequence's nextval.
        String triggerName = new StringBuffer().append(this.table.substring(1, this.table.length() - 1))
                .append("Trigger").toString();
        StringBuffer b = new StringBuffer();
        b.append("create or replace trigger ").append(triggerName).append(" before insert on ").append(this.table)
                .append(" for each row").append(" begin").append(" select ").append(this.sequenceName)
                .append(".nextval into :new.").append(this.column).append(" from dual;")

                .append(" end;");
        // Declared outside the try so the catch can close it when execute fails.
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(b.toString());
            stmt.close();
        } catch (SQLException exc) {
            FRContext.getLogger().error(exc.getMessage(), exc);
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException exc2) {
                FRContext.getLogger().error(exc2.getMessage(), exc2);
            }
        }

    }

    /**
     * Every numeric JDBC type except BOOLEAN becomes NUMBER(length). length is inserted verbatim,
     * so VARCHAR with "50" gives VARCHAR2(50) and DECIMAL with "10,2" gives NUMBER(10,2). BIT,
     * BOOLEAN, LONG, LONG RAW and NCLOB ignore length. Unlisted types fall back to
     * TypeUtils.getTypeName.
     */
    public String columnType2SQL(int sqlType, String length) {
        switch (sqlType) {
            case Types.BIT:
                return "VARCHAR2(1)";
            case Types.BIGINT:
                return new StringBuffer().append("NUMBER(").append(length).append(")").toString();
            case Types.LONGVARBINARY:
                return "LONG RAW";
            case Types.BINARY:
                return new StringBuffer().append("RAW(").append(length).append(")").toString();
            case Types.LONGVARCHAR:
                return "LONG";
            case Types.CHAR:
                return new StringBuffer().append("CHAR(").append(length).append(")").toString();
            case Types.NUMERIC:
                return new StringBuffer().append("NUMBER(").append(length).append(")").toString();
            case Types.DECIMAL:
                return new StringBuffer().append("NUMBER(").append(length).append(")").toString();
            case Types.INTEGER:
                return new StringBuffer().append("NUMBER(").append(length).append(")").toString();
            case Types.SMALLINT:
                return new StringBuffer().append("NUMBER(").append(length).append(")").toString();
            case Types.FLOAT:
                return new StringBuffer().append("NUMBER(").append(length).append(")").toString();
            case Types.REAL:
                return new StringBuffer().append("NUMBER(").append(length).append(")").toString();
            case Types.DOUBLE:
                return new StringBuffer().append("NUMBER(").append(length).append(")").toString();

            case Types.BOOLEAN:
                return "NUMBER(1,0)";
            case Types.VARBINARY:
                return new StringBuffer().append("RAW(").append(length).append(")").toString();
            case Types.TINYINT:
                return new StringBuffer().append("NUMBER(").append(length).append(")").toString();
            case Types.VARCHAR:
                return new StringBuffer().append("VARCHAR2(").append(length).append(")").toString();
            case Types.OTHER:
                return "NCLOB";
        }
        return TypeUtils.getTypeName(sqlType);
    }

    /**
     * When allTables is false, rows in the SYSAUX tablespace are excluded, so the owner filter is
     * joined with "and"; otherwise it starts the where clause. Single quotes in the owner are
     * doubled, so A'B becomes owner='A''B'. A blank username lists all owners.
     */
    private String getOracleSQL(String username, boolean allTables) {
        String sql = "";
        if (!allTables) {
            sql = "select owner,table_name from all_tables where tablespace_name<>'SYSAUX'";
            if (!StringUtils.isBlank(username)) {
                sql = new StringBuffer().append(sql).append(" and owner='").append(username.replace("'", "''")).append("'").toString();
            }
        } else {
            sql = "select owner,table_name from all_tables";
            if (!StringUtils.isBlank(username)) {
                sql = new StringBuffer().append(sql).append(" where owner='").append(username.replace("'", "''")).append("'").toString();
            }
        }
        return sql;
    }

    /**
     * catalog is the procedure name, with quotes doubled. Ordering by NAME, LINE returns the
     * source lines in order, and TEXT below is the user_source column that holds each line.
     */
    protected String getProcedureSql(String catalog) {
        return new StringBuffer().append("SELECT * FROM SYS.user_source WHERE NAME = '").append(catalog.replace("'", "''")).append
                ("' AND TYPE = 'PROCEDURE' ORDER BY NAME, LINE").toString();
    }

    protected String getValueName() {
        return "TEXT";
    }

    /**
     * catalog is used as the owner filter and containsSysTable selects the all-tablespaces query.
     * Each returned row becomes a TableProcedure of kind "TABLE".
     */
    public TableProcedure[] getTableProcedure(Connection conn, String catalog, boolean containsSysTable)
            throws Exception {
        List tableNameList = new ArrayList();
        PreparedStatement tabPreStmt = null;
        ResultSet rs = null;
        tabPreStmt = conn.prepareStatement(getOracleSQL(catalog, containsSysTable));
        rs = tabPreStmt.executeQuery();
        while (rs.next()) {
            tableNameList.add(new TableProcedure(rs.getString("owner"), rs.getString("table_name"), "TABLE", this));
        }
        rs.close();
        tabPreStmt.close();
        return (TableProcedure[]) tableNameList.toArray(new TableProcedure[tableNameList.size()]);
    }

    /**
     * Trimming first keeps trailing whitespace from hiding a final " for update". That clause is
     * matched case-insensitively, removed before wrapping, and re-appended outside, where Oracle
     * accepts it. The inner rownum <= offset+limit and the outer rownum_ > offset, so offset 20
     * with limit 10 returns rows 21 to 30.
     */
    public String getLimitString(String querySelect, int offset, int limit) {
        querySelect = querySelect.trim();
        boolean hasForUpdateClause = false;
        String forUpdateClause = " for update";
        if (querySelect.toLowerCase().endsWith(forUpdateClause)) {
            querySelect = querySelect.substring(0, querySelect.length() - forUpdateClause.length());
            hasForUpdateClause = true;
        }
        StringBuffer pagingSelect = new StringBuffer(querySelect.length() + EXPRESSION_PADDING);

        pagingSelect.append("select * from ( ")
                .append("select row_.*, rownum rownum_ from ( ");

        pagingSelect.append(querySelect);

        pagingSelect.append(new StringBuffer().append(" ) row_ where rownum <= ").append(offset + limit).append(") where rownum_ > ")
                .append(offset).toString());

        if (hasForUpdateClause) {
            pagingSelect.append(" for update");
        }

        return pagingSelect.toString();
    }

    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
    }

    public String defaultValidationQuery(Connection conn) {
        return "select 1 from dual";
    }

    /**
     * Reads the procedure's arguments in declared position order. An argument whose Data_type
     * contains CURSOR gets type -10; every other argument is typed from pls_type. VARCHAR
     * arguments carry defaultValue when it is non-empty. A null argument name becomes
     * storeParameterN, where N is the 1-based row count, so the third row gives storeParameter3.
     * On an SQLException the error is logged and the parameters read so far are returned.
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String storeProcedureSQL, String defaultValue) {
        List parameterList = new ArrayList();
        String sql = getProcedureParametersSql(storeProcedureSQL);
        Statement stat = null;
        ResultSet rs = null;
        try {
            stat = conn.createStatement();
            rs = stat.executeQuery(sql);
            int index = 0;
            while (rs.next()) {
                index++;
                String parameterName = rs.getString("argument_name");
                String dataType = rs.getString("Data_type");
                String inout = rs.getString("in_out");
                String pls_type = rs.getString("pls_type");
                // A null Data_type becomes empty so the toUpperCase checks below cannot throw.
                dataType = (dataType == null) ? "" : dataType;
                int type;
                if (dataType.toUpperCase().indexOf("CURSOR") > -1) {
                    type = -10;
                } else {
                    type = sql2ColumnTypeForProcedure(pls_type);
                }
                StoreProcedureParameter parameter;
                if ((dataType.toUpperCase().indexOf("VARCHAR") != -1) && StringUtils.isNotEmpty(defaultValue)) {
                    parameter = new StoreProcedureParameter(parameterName == null ? new StringBuffer().append("storeParameter").append(index).toString() : parameterName, defaultValue, sql2ParameterType(inout), type);
                } else {
                    parameter = new StoreProcedureParameter(parameterName == null ? new StringBuffer().append("storeParameter").append(index).toString() : parameterName, sql2ParameterType(inout), type);
                }

                parameterList.add(parameter);
            }
            return (StoreProcedureParameter[]) parameterList.toArray(new StoreProcedureParameter[parameterList.size()]);
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stat);
        }
        return (StoreProcedureParameter[]) parameterList.toArray(new StoreProcedureParameter[parameterList.size()]);
    }

    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        return oracleDialectSQLTypeHandlerFactory;
    }

    /**
     * The object name must match exactly, with single quotes doubled.
     */
    public String getProcedureParametersSql(String storeProcedureSQL) {
        return new StringBuffer().append("select argument_name, Data_type, in_out, pls_type from sys.user_arguments WHERE OBJECT_NAME='").append(storeProcedureSQL.replace("'", "''")).append("' order by position").toString();
    }

    /**
     * The lookup compares table_name with databaseName; tableName is not used. Returns the first
     * row's comment, which may be null, or an empty string when no row matches or the query fails.
     */
    @Override
    public String getTableCommentName(Connection conn, String databaseName, String tableName) {
        String tableComment = "";
        Statement stat = null;
        ResultSet rs = null;
        try {
            stat = conn.createStatement();
            rs = stat.executeQuery(new StringBuffer().append("select comments as table_comment from user_tab_comments where table_name = '").append(databaseName.replace("'", "''")).append("'").toString());
            if (rs.next()) {
                tableComment = rs.getString("table_comment");
                return tableComment;
            }
        } catch (SQLException e) {
            return tableComment;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stat);
        }
        return tableComment;
    }

    /**
     * Starts from the superclass's field maps and adds column_comment to each map whose
     * column_name exactly matches a row in user_col_comments. The maps are changed in place. If
     * the query fails, the list is returned with whatever comments were already added.
     */
    public List getTableFieldsInfor(Connection conn, String databaseName, String tableType) {
        List tableFieldsInfor = super.getTableFieldsInfor(conn, databaseName, tableType);
        Statement stat = null;
        ResultSet rs = null;
        try {
            stat = conn.createStatement();
            rs = stat.executeQuery(new StringBuffer().append("select column_name, comments as column_comment from user_col_comments where table_name ='").append(databaseName.replace("'", "''")).append("'").toString());
            Map columnCommentMap = new HashMap();
            while (rs.next()) {
                // The uppercase labels still match the lowercase aliases because JDBC column
                // labels are case-insensitive.
                columnCommentMap.put(rs.getString("COLUMN_NAME"), rs.getString("COLUMN_COMMENT"));
            }
            Iterator tableFieldsInforIt = tableFieldsInfor.iterator();
            while (tableFieldsInforIt.hasNext()) {
                Map columnInforMap = (Map) tableFieldsInforIt.next();
                String columnName = (String) columnInforMap.get("column_name");
                if (columnCommentMap.containsKey(columnName)) {
                    columnInforMap.put("column_comment", columnCommentMap.get(columnName));
                }
            }
        } catch (SQLException e) {
            return tableFieldsInfor;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stat);
        }
        return tableFieldsInfor;
    }

}
