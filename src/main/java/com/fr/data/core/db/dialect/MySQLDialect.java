/*
 * Supplies MySQL SQL: backtick quoting, column type names for DDL, auto_increment keys, LIMIT
 * paging and foreign-key clauses. Stored-procedure parameters and source are read from mysql.proc.
 * The database name is the last path segment of the connection URL; it is joined to the procedure
 * name with a backtick and split apart again in getProcedureParametersSql. isYearData keeps a
 * static cache, keyed by URL, user, table and column, of whether a DATE column is reported as
 * YEAR. Table and column comments come from information_schema through prepared statements with
 * bound parameters.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.Utils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialect for MYSQL DB.
 * 
 */
public class MySQLDialect extends AbstractDialect {
	/**
	 * Static, so one cache is shared by every instance. Nothing in this class removes entries. It
	 * maps a ConnectionColumnKey to a Boolean.
	 */
	private static Map yearDataMap = new HashMap();
	private static final int DEFAULT_HASH_VALUE = 37;
	/**
	 * Capacity hint for the appended " limit offset, count" text; the buffer grows if it is
	 * longer.
	 */
	private static final int LIMITED_STRING_LENGTH = 20;
	public MySQLDialect() {
		left_quote = "`";
		right_quote = "`";
	}

    /**
     * Maps java.sql.Types codes to MySQL type names, inserting precision where a length applies,
     * e.g. VARCHAR with "50" gives "varchar(50)". BIT becomes VARCHAR(1), CHAR becomes varchar,
     * and unlisted codes fall back to TypeUtils.getTypeName.
     */
    public String columnType2SQL(int columnType,String precision) {
		switch (columnType) {
			case Types.BIGINT:
				return "BIGINT(" + precision + ")";
			case Types.INTEGER:
				return "int";
			case Types.SMALLINT:
				return "SMALLINT(" + precision + ")";
			case Types.BIT:
				return "VARCHAR(1)";
			case Types.REAL:
				return "FLOAT";
			case Types.VARCHAR:
				return "varchar(" + precision +")";
			case Types.LONGVARCHAR:
				return "longtext";
			case Types.VARBINARY:
				return "varbinary(" + precision +")";
			case Types.BLOB:
				return "MEDIUMBLOB";
			case Types.CLOB:
				return "longtext";
			case Types.DECIMAL:
				return "decimal(" + precision + ")";
			case Types.NUMERIC:
				return "numeric(" + precision + ")";
			case Types.LONGVARBINARY:
				return "LONGBLOB";
			case Types.CHAR:
				return "varchar(" + precision + ")";
			case Types.BINARY:
				return "TINYBLOB";
			default:
				return TypeUtils.getTypeName(columnType);
		}
	}
	public String createSequence(Connection con, String sequenceName, String tableName, String primaryKeyName)  {
		// Produces a column definition fragment such as "id auto_increment". The field is declared
		// below, but instance fields are initialised before any method runs.
		return new StringBuffer().append(primaryKeyName).append(' ').append(defaultAutoIncreaseEM). toString();
	}

	private final String defaultAutoIncreaseEM = "auto_increment";

	public String getIdentitySelectString() {
		return "select last_insert_id()";
	}

	/**
	 * MySQL reads offset first, then count: offset 20 and limit 10 append " limit 20, 10", which
	 * skips 20 rows and returns the next 10.
	 */
	public String getLimitString(String querySelect, int offset, int limit) {
		return new StringBuffer( querySelect.length() + LIMITED_STRING_LENGTH )
				.append(querySelect)
				.append( " limit " + offset + ", " + limit)
				.toString();
	}


	/**
	 * Cache key for isYearData. Two keys are equal only when URL, user name, table and column name
	 * all match, so the same column reached through another database or account is cached
	 * separately. If reading the metadata fails, the error is logged and url and user stay null.
	 */
	private class ConnectionColumnKey {
		private String url = null;
		private String user = null;
		private Table table = null;
		private String columnName = null;
		public ConnectionColumnKey(Connection c, Table table, String name) {
			try {
				url = c.getMetaData().getURL();
				user = c.getMetaData().getUserName();
			} catch (SQLException e) {
                FRContext.getLogger().error(e.getMessage(), e);
			}
			this.table = table;
			this.columnName = name;
		}
		/**
		 * Combines the four field hashes with the multiplier 37.
		 */
		public int hashCode() {
			int result = 0;
			result = DEFAULT_HASH_VALUE * result + url.hashCode();
			result = DEFAULT_HASH_VALUE * result + user.hashCode();
			result = DEFAULT_HASH_VALUE * result + table.hashCode();
			result = DEFAULT_HASH_VALUE * result + columnName.hashCode();
			return result;
		}
		public boolean equals(Object obj) {
			if (!(obj instanceof ConnectionColumnKey)) {
				return false;
			}
			ConnectionColumnKey another = (ConnectionColumnKey)obj;
			return ComparatorUtils.equals(url, another.url)
					&& ComparatorUtils.equals(user, another.user)
					&& ComparatorUtils.equals(table, another.table)
					&& ComparatorUtils.equals(columnName, another.columnName);
		}
	}

	/**
	 * Only DATE columns are checked. The first call for a key runs isYear and stores the result;
	 * later calls answer from the cache without touching the database.
	 */
	public boolean isYearData(Connection c, int type, Table table, String columnName) {
		if (type != Types.DATE) {
			return false;
		}

		ConnectionColumnKey key = new ConnectionColumnKey(c, table, columnName);

		if (yearDataMap.get(key) == null) {
			boolean isYear = isYear(c, table, columnName);
			yearDataMap.put(key, new Boolean(isYear));
			return isYear;
		} else {
			return ((Boolean) yearDataMap.get(key)).booleanValue();
		}
	}

	private boolean isYear(Connection c, Table table, String columnName) {
		// No rows are read; the query exists only so the driver reports the result-set metadata
		// type name for the selected column.
		String sql = new StringBuffer().append("select ").append(columnName).append(" from ").append(table.toString()).toString();
		PreparedStatement statement = null;
		try{
			statement = c.prepareStatement(sql);
			ResultSet set = statement.executeQuery();
			ResultSetMetaData data = set.getMetaData();

			// A MySQL YEAR column is reported with JDBC type DATE, and its type name is what tells
			// the two apart. Any SQLException makes the answer false.
			return data.getColumnTypeName(1).equalsIgnoreCase("YEAR");
		} catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
			return false;
		} finally {
			try {
				statement.close();
			} catch(SQLException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
			}
		}
	}

    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.MSSQLDelegate";
    }

    public String defaultValidationQuery(Connection con) {
        return "select 1";
    }

    public boolean supportsCascadeDelete() {
        return false;
    }

    /**
     * Builds an ALTER TABLE fragment that adds an index and then a constraint, both named fkName.
     * Example: "fk1", columns {"a","b"}, table "t", references {"x","y"} gives " add index fk1 (a,
     * b), add constraint fk1 foreign key (a, b) references t (x, y)". cascadeDelete is not read,
     * in line with supportsCascadeDelete.
     */
    public String buildForeignKeyString(String fkName, String[] columnNames,
                                        String referenceTableName, String[] referenceColumnName,
                                        boolean cascadeDelete) {

        String cols = StringUtils.join(", ", columnNames);

        return new StringBuffer(30)
                .append(" add index " + fkName + " (" + cols + "), ")
                .append("add constraint ")
                .append(fkName)
                .append(" foreign key (")
                .append(cols)
                .append(") references ")
                .append(referenceTableName)
                .append(" (")
                .append(StringUtils.join(", ", referenceColumnName))
                .append(')')
                .toString();

    }
	public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String procedureName, String procedureCatalog) {
	    List preList = new ArrayList();
	    Statement st = null;
	    ResultSet rs = null;
	    try {
		    String url = conn.getMetaData().getURL();
		    int question = url.indexOf('?');
		    if (question != -1) {
		        url = url.substring(0, question);
		    }
		    int last_slash = url.lastIndexOf("/");
		    String database = url.substring(last_slash == -1?0:last_slash + 1, url.length());
			// The backtick is the separator that getProcedureParametersSql splits on to recover
			// the database and procedure name.
			String sql = getProcedureParametersSql(database + "`" + procedureName);
	        st = conn.createStatement();
	        rs = st.executeQuery(sql);
		    addPara2ListFromResultset(preList, rs);
        } catch (SQLException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        } finally {
	        DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
	    // Errors are logged, and whatever was collected, possibly nothing, is returned.
	    return (StoreProcedureParameter[])preList.toArray(new StoreProcedureParameter[preList.size()]);
	}

	/**
	 * Each row's param_list blob is decoded with the platform default charset. Rows that yield no
	 * parameter text are skipped. The rest are passed to parameterToList from the base class,
	 * which builds the parameter objects.
	 */
	private void addPara2ListFromResultset(List list, ResultSet rs) {
		try {
			while (rs.next()) {
				Blob blob = rs.getBlob("param_list");
				BufferedReader br = new BufferedReader(new InputStreamReader(blob.getBinaryStream()));
				List paraLines = getParaFromBufferReader(br);
				if (paraLines.size() == 0)  {
					continue;
				}
				String paraString[] = new String[paraLines.size()];
				for (int i = 0; i < paraLines.size(); i++)  {
					String str = (String)paraLines.get(i);
					paraString[i] = (str.endsWith(",") ? str.substring(0, str.length() - 1) : str);
                }
				list.addAll(parameterToList(paraString));
			}
		} catch (SQLException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Each non-blank line is split at commas, and blank pieces are dropped. "IN a INT, OUT b INT"
	 * yields "IN a INT" and " OUT b INT"; the pieces are not trimmed. An IOException is logged,
	 * and the pieces read so far are returned.
	 */
	private List getParaFromBufferReader(BufferedReader reader) {
		List list = new ArrayList();
		try {
			String line = "";
			while((line = reader.readLine()) != null) {
				if (StringUtils.isBlank(line)){
					continue;
				}
				String[] lines = line.split(",");
				for (int i = 0; i < lines.length; i++)
				{
					String t = lines[i];
					if (StringUtils.isBlank(t)) {
						continue;
					}
					list.add(t);
				}
			}
		} catch (IOException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        }
		return list;
	}

	protected String getProcedureParametersSql(String procedureName) {
		// Expects input of the form "db`name", as built by getProcedureParametersSql's callers;
		// part 0 is the schema and part 1 the procedure.
		String tds[] = procedureName.split("`");
		String db = tds[0];
		String name = tds[1];
		return "select param_list, body from mysql.proc where mysql.proc.name='" + quoteLiteral(name) + "' and mysql.proc.db='" + quoteLiteral(db) + "' and mysql.proc.type='PROCEDURE'";
	}

	private static String quoteLiteral(String value) {
		// Backslashes are doubled as well as quotes, because MySQL by default treats a backslash
		// in a string literal as an escape character.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Uses the same database-from-URL rule, and keeps only the last dot-separated part of
	 * procedureName, so "shop.getOrders" looks up "getOrders". Returns the body of the first row,
	 * or "ERROR FETCHING..." when there is no row or a SQL error occurs.
	 */
	public String getStoreProcedureText(Connection conn, String procedureName) {
	    Statement st = null;
	    ResultSet rs = null;
	    try {
		    String url = conn.getMetaData().getURL();
		    int question = url.indexOf('?');
		    if (question != -1) {
		        url = url.substring(0, question);
		    }
		    int last_slash = url.lastIndexOf("/");
		    String database = url.substring(last_slash == -1?0:last_slash + 1, url.length());
		    String[] tds = procedureName.split("\\.");
			String sql = getProcedureSql(database + "`" + tds[tds.length- 1]);
	        st = conn.createStatement();
	        rs = st.executeQuery(sql);
			StringBuffer sb = new StringBuffer();
			while (rs.next())
			{
		        Blob blob = rs.getBlob("body");
				BufferedReader br = new BufferedReader(new InputStreamReader(blob.getBinaryStream()));
				return Utils.reader2String(br);
			}
            return "ERROR FETCHING...";
        } catch (SQLException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
            return "ERROR FETCHING...";
        } finally {
	        DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
	}

    protected String getProcedureSql(String procedureName) {
        // Reuses the parameter query, which also selects the body column that
        // getStoreProcedureText reads.
        return getProcedureParametersSql(procedureName);
    }

    /**
     * 获取表备注(连接MySQL数据库)
     * @param conn 数据库连接
     * @param procedureName 表名
     * @param catalog 数据库名称
     * @return 获取对应表备注
     */
    public String getTableCommentName(Connection conn, String procedureName, String catalog) {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            // The schema is taken from conn.getCatalog(), not from the catalog argument. Table
            // name and schema are bound as parameters, not concatenated. The method returns an
            // empty string when no row matches or an error occurs.
            st = conn.prepareStatement((new StringBuffer()).append("select table_comment from information_schema.tables ")
                    .append(" where table_schema = ?")
                    .append(" and table_name = ?")
                    .toString());
            st.setString(1, conn.getCatalog());
            st.setString(2, procedureName);
            rs = st.executeQuery();
            if (rs.next()) {
                return rs.getString("table_comment");
            }
        } catch (SQLException e)  {
            return "";
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
        return "";
    }

    /**
     * 获取字段备注信息(链接MySQL数据库)
     *
     * @param conn 连接信息
     * @param name 表名称
     * @param type 附加参数
     * @return 字段信息集合
     */
    public  List getTableFieldsInfor(Connection conn, String name, String type) {
        // Same merge as the SQL Server dialect: comments keyed by COLUMN_NAME are added as
        // column_comment to matching maps from the base list. On a SQL error the list is returned
        // without comments or with only some of them.
        List columns = super.getTableFieldsInfor(conn,name,type);
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = conn.prepareStatement((new StringBuffer()).append("select COLUMN_NAME, COLUMN_COMMENT ")
                    .append("from information_schema.COLUMNS ")
                    .append("where TABLE_SCHEMA = ?")
                    .append(" and table_name = ?")
                    .toString());
            st.setString(1, conn.getCatalog());
            st.setString(2, name);
            rs = st.executeQuery();
            Map map = new HashMap();
            while (rs.next()) {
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
            return columns;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
        return columns;
    }
}
