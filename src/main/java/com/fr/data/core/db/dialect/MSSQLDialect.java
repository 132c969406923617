/*
 * Supplies SQL Server SQL fragments and metadata queries to the shared dialect base:
 * square-bracket quoting, identity key columns, TOP-based row limits and a validation query.
 * Stored-procedure parameters come from a query over the system catalog tables. Each result row is
 * mapped to a StoreProcedureParameter. Table and column comments are read from
 * sys.extended_properties: getTableCommentName runs getTableCommentExpression, and
 * getTableFieldsInfor merges comments into the column maps built by the base class. Names placed
 * inside quoted literals in these queries go through quoteLiteral, which doubles single quotes.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * A dialect for Microsoft SQL Server.
 * 
 */
public class MSSQLDialect extends AbstractDialect {
    /**
     * Extra capacity reserved in the StringBuffer for the inserted " top N" text; it is only a
     * sizing hint, since the buffer grows if the text is longer.
     */
    private static int QUERY_STRING_LENGTH = 16;
    /**
     * Appended after the key column name by createSequence, so the column numbers itself from 1 in
     * steps of 1.
     */
    private String defaultAutoIncrease = "identity(1,1)";
    public MSSQLDialect() {
        left_quote = "[";
        right_quote = "]";
    }

	/**
	 * Builds a column definition fragment rather than a sequence, e.g. primaryKeyName "id" gives
	 * "id identity(1,1)"; the connection, sequence and table arguments are not read.
	 */
	public String createSequence(Connection con, String sequenceName, String tableName, String primaryKeyName)  {
		return new StringBuffer().append(primaryKeyName).append(' ').append(defaultAutoIncrease). toString();
	}

    protected String getIdentitySelectString() throws Exception {
        return "select @@identity";
    }

    public boolean supportsLimitOffset() {
        return false;
    }

    /**
     * A non-zero offset is rejected, so only a row count can be applied, as TOP. Example: "select
     * name from t" with limit 10 has insert point 6 and becomes "select top 10 name from t".
     */
    public String getLimitString(String querySelect, int offset, int limit) {
        if (offset > 0) {
            throw new UnsupportedOperationException("query result offset is not supported");
        }

        return new StringBuffer( querySelect.length() + QUERY_STRING_LENGTH )
                .append(querySelect)
                .insert( getAfterSelectInsertPoint(querySelect), " top " + limit)
                .toString();
    }

    /**
     * Returns the index just past the first "select", matched case-insensitively, or just past
     * "select distinct" when that phrase starts at the same index, so TOP follows DISTINCT.
     * Example: "SELECT DISTINCT a" gives 0 + 15 = 15, so a limit of 5 yields "SELECT DISTINCT top
     * 5 a". Only a single space between the two words is matched.
     */
    static int getAfterSelectInsertPoint(String sql) {
	    int selectIndex = sql.toLowerCase().indexOf("select");
	    final int selectDistinctIndex = sql.toLowerCase().indexOf("select distinct");
	    return selectIndex + (selectDistinctIndex == selectIndex ? "select distinct".length() : "select".length());
    }

    public String defaultValidationQuery(Connection con) {
        return "select 1";
    }

    /**
     * Reads one row per parameter in declaration order; k counts rows from 1 and supplies a name
     * for parameters whose name is null or too short.
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String procedureName, String procedureCatalog) {
	    List preList = new ArrayList();
        String sql = getProcedureParametersSql(procedureName);
	    Statement st = null;
	    ResultSet rs = null;
	    try {
	        st = conn.createStatement();
	        rs = st.executeQuery(sql);
	        int k = 1;
	        while (rs.next()) {
			    String parameter = rs.getString("parameter");
				String type = rs.getString("type");
				boolean inOut = rs.getBoolean("inOut");
                type = type == null ? "" : type;
				int jdbcType;
                // Type names containing CURSOR get JDBC code -10 instead of going through
                // sql2ColumnTypeForProcedure.
                if (type.toUpperCase().indexOf("CURSOR") > - 1) {
                    jdbcType = -10;
                } else {
	                jdbcType = sql2ColumnTypeForProcedure(type);
                }
				// direction codes for output and input parameters
				int direction = inOut ? PARAMETER_INOUT : PARAMETER_IN;
                StoreProcedureParameter spPara = null;
	            
		        // The first character of the parameter name is dropped, so "@id" becomes "id". A
		        // null or one-character name becomes "storeParameter" plus k. VARCHAR parameters
		        // also carry procedureCatalog when it is non-empty.
		        if (type.toUpperCase().indexOf("VARCHAR") != -1 && StringUtils.isNotEmpty(procedureCatalog)) {
			        spPara = new StoreProcedureParameter(parameter == null ? "storeParameter" + k : (parameter.length() > 1 ? parameter .substring(1) : ("storeParameter" + k)),
					                                     procedureCatalog, direction, jdbcType);
                } else {
	                spPara = new StoreProcedureParameter(parameter == null ? "storeParameter" + k : (parameter.length() > 1 ? parameter .substring(1) : ("storeParameter" + k)),
					                                         direction, jdbcType);
                }
				preList.add(spPara);
				k++;
			}
             
	        // A SQLException is logged, and the parameters collected up to that point are
	        // returned. In both cases the finally block closes the result set and statement.
	        return (StoreProcedureParameter[])preList.toArray(new StoreProcedureParameter[preList.size()]);
	    } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
	        return (StoreProcedureParameter[])preList.toArray(new StoreProcedureParameter[preList.size()]);
        } finally {
	        DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
    }

	/**
	 * Joins syscolumns, sysobjects restricted to xtype 'p' (procedures) and systypes. Each row
	 * gives a parameter's name, type name and output flag, aliased to the labels read by
	 * getStoreProcedureDeclarationParameters and ordered by colorder.
	 */
	public String getProcedureParametersSql(String procedureName) {
		return "select a.name AS parameter, c.name AS type ,a.isoutparam AS inOut  from   syscolumns  a,sysobjects  b,systypes  c  where  a.id=b.id  and  LOWER(b.xtype)= 'p' and b.name='"
				+ quoteLiteral(procedureName)
				+ "' and  a.xusertype=c.xusertype ORDER BY  a.colorder";
	}

    protected String getProcedureSql(String procedureName) {
    	// sp_helptext returns the procedure source as rows in a column named Text, the name
    	// getValueName reports.
    	return "sp_helptext '" + quoteLiteral(procedureName) + "'";
    }

    /**
     * Doubles each single quote, so O'Brien becomes O''Brien inside a quoted literal; null is
     * passed through.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    protected String getValueName() {
    	return  "Text";
    }

    /**
     * SqlServer备注信息获取
     * @param conn 数据库连接
     * @param catalog 数据库名称
     * @param procedureName 表名
     * @return 表备注信息
     */
    public String getTableCommentName(Connection conn, String procedureName, String catalog) {
        Statement st = null;
        ResultSet rs = null;
        try {
            st = conn.createStatement();
            rs = st.executeQuery(getTableCommentExpression(conn, procedureName, catalog));
            // Only the first row is read; a missing row yields an empty string.
            if (rs.next()) {
                return rs.getString("table_comment");
            } else {
                return "";
            }
        } catch (SQLException e) {
            // Errors are logged as warnings and reported as an empty comment.
            FRLogger.getLogger().log(Level.WARNING, e.getMessage());
            return "";
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
    }

    /**
     * 获取字段备注信息(连接SqlServer数据库)
     *
     * @param conn 连接信息
     * @param name 表名称
     * @param type 附加参数
     * @return 字段信息集合
     */
    public  List getTableFieldsInfor(Connection conn, String name, String type){
        // The base list is returned in every case: only entries whose column_name has a match in
        // the query get a column_comment. After a SQL error the list is unchanged or only partly
        // updated.
        List columns = super.getTableFieldsInfor(conn, name, type);
        Statement st = null;
        ResultSet rs = null;
        try {
            st = conn.createStatement();
            rs = st.executeQuery(getFieldsInforExpression(conn.getCatalog(), name, type));
            Map map = new HashMap();
            while (rs.next()) {
                // JDBC label lookup ignores case, so the lowercase aliases from
                // getFieldsInforExpression are found. When names repeat, the last row wins.
                map.put(rs.getString("COLUMN_NAME"), rs.getString("COLUMN_COMMENT"));
            }
            for (Object column : columns) {
                Map thisColumn = (Map) column;
                String columnName = (String) thisColumn.get("column_name");
                if (map.containsKey(columnName)) {
                    thisColumn.put("column_comment", map.get(columnName));
                }
            }
        } catch (SQLException e) {
            FRLogger.getLogger().log(Level.WARNING, e.getMessage());
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
        return columns;
    }


    /**
     * Restricts sysobjects in the given catalog to user tables (xtype 'U'). It left-joins the
     * extended property with minor_id 0, the table-level entry, so a table without a comment still
     * yields a row whose comment is null.
     */
    protected String getTableCommentExpression(Connection connection, String tableName, String catalog) {
        return (new StringBuffer()).append("select ")
                .append("CAST(f.value AS nvarchar) table_comment from ")
                .append("(select name,id from ").append(catalog).append(".sysobjects s where s.xtype='U' and s.name='")
                .append(quoteLiteral(tableName)).append("') O ")
                .append("Left join sys.extended_properties F on O.id=F.major_id and F.minor_id= 0")
                .toString();
    }

    /**
     * 获取字段信息sql传
     * @param catalog 数据库名称
     * @param name 表名称
     * @param type 附加参数
     * @return 返回字段Sql串
     */
    protected String getFieldsInforExpression(String catalog, String name, String type){
        // For each column of the named object, the comment is the extended property whose minor_id
        // equals the column_id, cast to nvarchar.
        return (new StringBuffer()).append("select ")
                .append("sys.columns.name as column_name, ")
				.append("CAST((select value from sys.extended_properties where sys.extended_properties.major_id = sys.columns.object_id and sys.extended_properties.minor_id = sys.columns.column_id) AS nvarchar) as column_comment ")
				.append("from sys.columns where sys.columns.object_id = object_id('").append(quoteLiteral(name)).append(" ')")
		        .toString();
    }
}
