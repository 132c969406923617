/*
 * Base dialect with standard-SQL defaults: double-quoted identifiers, type names from TypeUtils,
 * lengths only on sized types, no identity or paging support, and catalog data read through JDBC
 * DatabaseMetaData. Features a database lacks either return a neutral value or throw
 * UnsupportedOperationException, so callers test the matching supports method first where one
 * exists. Stored-procedure helpers read parameters from metadata or parse text declarations
 * through parameterToList, sql2ParameterType and sql2ColumnTypeForProcedure. Instances of the same
 * class are equal.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 方言的默认实现, 按SQL标准: 标识符用双引号, 类型名来自TypeUtils, 没有自增与分页语法.
 */
public abstract class AbstractDialect implements Dialect {
	/** 存储过程参数: 输入 */
	protected static final int PARAMETER_IN = 2147483646;
	/** 存储过程参数: 输出 */
	protected static final int PARAMETER_OUT = 2147483645;
	/** 存储过程参数: 输入输出 */
	protected static final int PARAMETER_INOUT = 2147483644;

	/**
	 * Subclasses can replace these for databases that quote differently; column2SQL and through it
	 * table2SQL use them.
	 */
	protected String left_quote = "\"";
	protected String right_quote = "\"";

	public String column2SQL(String columnName) {
		if (columnName == null) {
			return null;
		}
		// 已经带引号的名字不再加引号
		if (columnName.startsWith(left_quote) && columnName.endsWith(right_quote) && columnName.length() > 1) {
			return columnName;
		}
		// E.g. order_id becomes "order_id", while "order_id" is returned as is; a lone quote
		// character is wrapped too, because of the length check above.
		return new StringBuffer().append(left_quote).append(columnName).append(right_quote).toString();
	}

	public String column2SQL4WhereSQL(String columnName, int columnType) {
		return column2SQL(columnName);
	}

	public String table2SQL(Table table) {
		if (table == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// E.g. schema s and table t give "s"."t"; a blank schema leaves just "t", and a null table
		// gives an empty string.
		if (StringUtils.isNotBlank(table.getSchema())) {
			sb.append(column2SQL(table.getSchema())).append('.');
		}
		sb.append(column2SQL(table.getName()));
		return sb.toString();
	}

	public String columnType2SQL(int sqlType, String length) {
		String name = TypeUtils.getTypeName(sqlType);
		// Only these sized types take the length, e.g. DECIMAL with "10,2" becomes its type name
		// plus (10,2); any other type, or a blank length, gives the bare name from TypeUtils.
		switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.DECIMAL:
			case Types.NUMERIC:
			case Types.VARBINARY:
			case Types.BINARY:
				if (StringUtils.isNotBlank(length)) {
					return name + "(" + length + ")";
				}
				return name;
			default:
				return name;
		}
	}

	public String createSequence(Connection conn, String table, String pkName, String tableSQL) {
		// By default the table statement is returned unchanged.
		return tableSQL;
	}

	public void createTrigger(Connection conn) {
	}

	protected String getIdentitySelectString() throws Exception {
		// No identity support by default; the three-argument overload delegates here, so a
		// subclass may override either one.
		throw new UnsupportedOperationException("Dialect does not support identity key generation");
	}

	public String getIdentitySelectString(String table, String column, int type) throws Exception {
		return getIdentitySelectString();
	}


	public boolean supportsLimitOffset() {
		return false;
	}

	public String getLimitString(String querySelect, int offset, int limit) {
		// Throws whenever supportsLimitOffset is false, so callers test that first.
		throw new UnsupportedOperationException("paged queries not supported");
	}

	public String quartzDelegateClass() {
		return "org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
	}

	/**
	 * 不知道数据库时没有校验语句, 由连接池按连接再判断
	 */
	public String defaultValidationQuery(Connection conn) {
		return "";
	}

	public boolean supportsCascadeDelete() {
		return true;
	}

	/**
	 * 例: fk_a, {a}, t, {id}, true 得到 " add constraint fk_a foreign key (a) references t (id) on delete cascade"
	 */
	public String buildForeignKeyString(String fkName, String[] columnNames, String referenceTableName,
			String[] referenceColumnName, boolean cascadeDelete) {
		StringBuffer sb = new StringBuffer(30)
				.append(" add constraint ")
				.append(fkName)
				.append(" foreign key (")
				.append(StringUtils.join(", ", columnNames))
				.append(") references ")
				.append(referenceTableName)
				.append(" (")
				.append(StringUtils.join(", ", referenceColumnName))
				.append(')');
		// Cascade is emitted only when requested and also supported by this dialect.
		if (cascadeDelete && supportsCascadeDelete()) {
			sb.append(" on delete cascade");
		}
		return sb.toString();
	}

	public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String procedureName, String procedureCatalog) {
		List list = new ArrayList();
		ResultSet rs = null;
		try {
			// Null catalog and schema with column pattern % list every column of procedures
			// matching procedureName.
			rs = conn.getMetaData().getProcedureColumns(null, null, procedureName, "%");
			int index = 0;
			while (rs.next()) {
				// index counts every row, including skipped return and result rows, so fallback
				// names like storeParameter3 follow row position.
				index++;
				String name = rs.getString("COLUMN_NAME");
				int columnType = rs.getInt("COLUMN_TYPE");
				// Anything other than OUT or INOUT, including an unknown code, maps to IN.
				int direction = columnType == DatabaseMetaData.procedureColumnOut ? PARAMETER_OUT
						: (columnType == DatabaseMetaData.procedureColumnInOut ? PARAMETER_INOUT : PARAMETER_IN);
				if (columnType == DatabaseMetaData.procedureColumnReturn || columnType == DatabaseMetaData.procedureColumnResult) {
					continue;
				}
				list.add(new StoreProcedureParameter(name == null ? "storeParameter" + index : name, direction, rs.getInt("DATA_TYPE")));
			}
		} catch (SQLException e) {
			// On error the parameters read so far are still returned.
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			DBUtils.closeResultSet(rs);
		}
		return (StoreProcedureParameter[]) list.toArray(new StoreProcedureParameter[list.size()]);
	}

	/**
	 * 读取存储过程定义的SQL, 由子类给出
	 */
	protected String getProcedureSql(String procedureName) {
		// Null makes getStoreProcedureText return an empty string without querying.
		return null;
	}

	/**
	 * getProcedureSql结果中存放定义文本的列
	 */
	protected String getValueName() {
		return "TEXT";
	}

	public String getStoreProcedureText(Connection conn, String procedureName) {
		String sql = getProcedureSql(procedureName);
		if (sql == null) {
			return "";
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			StringBuffer sb = new StringBuffer();
			// Each row's getValueName column is appended with no separator; null values are
			// skipped.
			while (rs.next()) {
				String line = rs.getString(getValueName());
				if (line != null) {
					sb.append(line);
				}
			}
			return sb.toString();
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// A failure returns this marker text instead of throwing.
			return "ERROR FETCHING...";
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
		}
	}

	/**
	 * 存储过程的类型名转成java.sql.Types
	 */
	protected int sql2ColumnTypeForProcedure(String typeName) {
		if (typeName == null) {
			return Types.VARCHAR;
		}
		String t = typeName.trim().toUpperCase();
		// Checks run in order and match substrings, so BIGINT is tested before INT and TIMESTAMP
		// or DATETIME before DATE before TIME; e.g. NVARCHAR2 gives VARCHAR, DATETIME gives
		// TIMESTAMP, TINYINT gives INTEGER, and anything unmatched gives VARCHAR.
		if (t.indexOf("CHAR") != -1 || t.indexOf("TEXT") != -1) {
			return Types.VARCHAR;
		} else if (t.indexOf("BIGINT") != -1) {
			return Types.BIGINT;
		} else if (t.indexOf("INT") != -1) {
			return Types.INTEGER;
		} else if (t.indexOf("NUMBER") != -1 || t.indexOf("NUMERIC") != -1 || t.indexOf("DECIMAL") != -1) {
			return Types.NUMERIC;
		} else if (t.indexOf("DOUBLE") != -1 || t.indexOf("FLOAT") != -1 || t.indexOf("REAL") != -1) {
			return Types.DOUBLE;
		} else if (t.indexOf("TIMESTAMP") != -1 || t.indexOf("DATETIME") != -1) {
			return Types.TIMESTAMP;
		} else if (t.indexOf("DATE") != -1) {
			return Types.DATE;
		} else if (t.indexOf("TIME") != -1) {
			return Types.TIME;
		} else if (t.indexOf("BLOB") != -1 || t.indexOf("BINARY") != -1) {
			return Types.BLOB;
		} else if (t.indexOf("CLOB") != -1) {
			return Types.CLOB;
		} else if (t.indexOf("BIT") != -1 || t.indexOf("BOOL") != -1) {
			return Types.BIT;
		}
		return Types.VARCHAR;
	}

	/**
	 * IN, OUT, IN/OUT(INOUT) 转成参数方向
	 */
	protected int sql2ParameterType(String inOut) {
		if (inOut == null) {
			return PARAMETER_IN;
		}
		// Whitespace and slashes are dropped first, so IN/OUT, in out and INOUT all give
		// PARAMETER_INOUT; anything else except OUT is IN.
		String s = inOut.replaceAll("[\\s/]", "").toUpperCase();
		if ("INOUT".equals(s)) {
			return PARAMETER_INOUT;
		} else if ("OUT".equals(s)) {
			return PARAMETER_OUT;
		}
		return PARAMETER_IN;
	}

	/**
	 * 每个字符串是一个参数声明, 形如 "IN name varchar(20)", "OUT total INT" 或 "name INT"
	 */
	protected List parameterToList(String[] parameters) {
		List list = new ArrayList();
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			// Blank entries are skipped, but i still counts, so a missing name falls back to
			// storeParameter plus the entry's original position.
			String p = parameters[i] == null ? "" : parameters[i].trim();
			if (p.length() == 0) {
				continue;
			}
			String[] words = p.split("\\s+");
			int direction = PARAMETER_IN;
			int start = 0;
			String first = words[0].toUpperCase();
			// E.g. OUT total INT gives name total, PARAMETER_OUT and INTEGER; name INT has no
			// direction word and defaults to IN; a missing type word gives VARCHAR.
			if ("IN".equals(first) || "OUT".equals(first) || "INOUT".equals(first)) {
				direction = sql2ParameterType(first);
				start = 1;
			}
			String name = words.length > start ? words[start] : "storeParameter" + (i + 1);
			String type = words.length > start + 1 ? words[start + 1] : "";
			list.add(new StoreProcedureParameter(name, direction, sql2ColumnTypeForProcedure(type)));
		}
		return list;
	}

	public String getTableCommentName(Connection conn, String tableName, String catalog) {
		return "";
	}

	public List getTableFieldsInfor(Connection conn, String tableName, String type) {
		List list = new ArrayList();
		ResultSet rs = null;
		try {
			// Columns come from the connection's current catalog; each becomes a map with name,
			// type name, size and remarks, null remarks stored as an empty string, and on error
			// the partial list is returned after logging.
			rs = conn.getMetaData().getColumns(conn.getCatalog(), null, tableName, "%");
			while (rs.next()) {
				Map map = new HashMap();
				map.put("column_name", rs.getString("COLUMN_NAME"));
				map.put("column_type", rs.getString("TYPE_NAME"));
				map.put("column_size", new Integer(rs.getInt("COLUMN_SIZE")));
				map.put("column_comment", rs.getString("REMARKS") == null ? "" : rs.getString("REMARKS"));
				list.add(map);
			}
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			DBUtils.closeResultSet(rs);
		}
		return list;
	}

	public TableProcedure[] getTableProcedure(Connection conn, String catalog, boolean containsSysTable) throws Exception {
		List list = new ArrayList();
		// A blank catalog means no schema filter, as it is passed as the schema pattern; without
		// system tables only type TABLE is listed, otherwise every type.
		ResultSet rs = conn.getMetaData().getTables(null, StringUtils.isBlank(catalog) ? null : catalog, "%",
				containsSysTable ? null : new String[]{"TABLE"});
		try {
			while (rs.next()) {
				list.add(new TableProcedure(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE"), this));
			}
		} finally {
			DBUtils.closeResultSet(rs);
		}
		return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
	}

	public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
		return SQLTypeHandlerFactory.getInstance();
	}

	public int getFetchSize() {
		// -1 means no dialect-specific fetch size.
		return -1;
	}

	public boolean isYearData(Connection conn, int type, Table table, String columnName) {
		return false;
	}

	public boolean equals(Object obj) {
		// Equality is by exact class, so two instances of one dialect are interchangeable.
		return obj != null && obj.getClass() == this.getClass();
	}

	public int hashCode() {
		return getClass().hashCode();
	}
}
