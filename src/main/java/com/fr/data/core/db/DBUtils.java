/*
 * JDBC helpers shared by the data layer: null-tolerant close and rollback calls that log
 * SQLException instead of throwing, so they can sit in finally blocks without hiding the original
 * error; mapping of java.sql.Types to DBConstants categories; binding statement parameters through
 * a dialect's type handlers; reading column names and types from query metadata; and building the
 * pooled connection for the file-based HSQLDB database.
 */
package com.fr.data.core.db;

import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.stable.Primitive;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作的工具: 关闭资源, 设置参数, 列信息, 内置数据库.
 */
public class DBUtils {
	/** 内置数据库的驱动 */
	public static final String EMBEDDED_DRIVER = "org.hsqldb.jdbc.JDBCDriver";

	private DBUtils() {
	}

	public static void closeConnection(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			if (!conn.isClosed()) {
				conn.close();
			}
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public static void closeResultSet(ResultSet rs) {
		if (rs == null) {
			return;
		}
		try {
			rs.close();
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public static void closeStatement(Statement stmt) {
		if (stmt == null) {
			return;
		}
		try {
			stmt.close();
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 回滚, 出错时只记日志
	 */
	public static void rollback(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			// Under auto-commit there is no open transaction and JDBC rollback would throw, so it
			// is skipped.
			if (!conn.getAutoCommit()) {
				conn.rollback();
			}
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * null与Primitive.NULL都是空值
	 */
	public static boolean isNULL(Object value) {
		return value == null || value == Primitive.NULL;
	}

	/**
	 * java.sql.Types归类到DBConstants中的FR类型
	 */
	public static int getColumnFRType(int sqlType) {
		// E.g. NVARCHAR gives FR_STRING, BIT gives FR_BOOLEAN, CLOB gives FR_STREAM, and any code
		// not listed, such as ARRAY, gives FR_OTHER.
		switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				return DBConstants.FR_STRING;
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				return DBConstants.FR_NUMBER;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return DBConstants.FR_DATE;
			case Types.BIT:
			case Types.BOOLEAN:
				return DBConstants.FR_BOOLEAN;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
			case Types.CLOB:
			case Types.NCLOB:
				return DBConstants.FR_STREAM;
			default:
				return DBConstants.FR_OTHER;
		}
	}

	/**
	 * 为预编译语句设置一个参数, 按方言的类型处理器; 空值设为SQL NULL
	 */
	public static void applyColumnTypeValue(Dialect dialect, Connection con, Table table, String columnName,
			PreparedStatement ps, int index, int columnType, Object columnValue) throws SQLException {
		// Both null and Primitive.NULL bind SQL NULL typed with columnType, without looking up a
		// dialect.
		if (isNULL(columnValue)) {
			ps.setNull(index, columnType);
			return;
		}
		if (dialect == null) {
			// A dialect is only derived from the connection when none is passed, which costs a
			// metadata lookup.
			dialect = DialectFactory.generateDialect(con);
		}
		dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType)).setValue(ps, index, columnValue, columnType);
	}

	/**
	 * 执行查询, 取得结果的列名(不取数据)
	 */
	public static String[] checkInColumnNames(Connection conn, String sql) throws SQLException {
		// Runs the whole query once through checkInColumnInformation and keeps only the column
		// labels.
		ColumnInformation[] infos = checkInColumnInformation(conn, sql);
		String[] names = new String[infos.length];
		for (int i = 0; i < infos.length; i++) {
			names[i] = infos[i].getColumnName();
		}
		return names;
	}

	/**
	 * 执行查询, 取得结果各列的名字与类型
	 */
	public static ColumnInformation[] checkInColumnInformation(Connection conn, String sql) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			// The query is really executed, but at most one row is fetched, since only the
			// metadata is needed.
			stmt.setMaxRows(1);
			rs = stmt.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			ColumnInformation[] infos = new ColumnInformation[count];
			for (int i = 0; i < count; i++) {
				// JDBC columns are 1-based; the label, which carries a SELECT alias, is preferred,
				// falling back to the column name when the driver returns none.
				String name = meta.getColumnLabel(i + 1);
				if (name == null || name.length() == 0) {
					name = meta.getColumnName(i + 1);
				}
				infos[i] = new ColumnInformation(name, meta.getColumnType(i + 1), meta.getColumnTypeName(i + 1));
			}
			return infos;
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
		}
	}

	/**
	 * 表的列名; 表不存在时返回null
	 */
	public static List getColumnNames(Connection conn, Table table, Dialect dialect) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// WHERE 1 = 0 returns no rows but still exposes the table's columns in the metadata.
			ps = conn.prepareStatement("SELECT * FROM " + table.toStatementSQLString(dialect) + " WHERE 1 = 0");
			rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List list = new ArrayList();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				list.add(meta.getColumnName(i));
			}
			return list;
		} catch (SQLException e) {
			return null;
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
	}

	public static boolean containsIgnoreCase(List names, String name) {
		// A null list counts as empty; every element must be a String or the cast fails.
		for (int i = 0; names != null && i < names.size(); i++) {
			if (((String) names.get(i)).equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 环境目录下的内置数据库(HSQLDB文件库), 例如 WEB-INF/finedb/db
	 * @param dbName 库名, 也是目录名
	 * @param maxActive 连接池的最大连接数
	 * @return 数据连接
	 */
	public static JDBCDatabaseConnection getEmbeddedDB(String dbName, int maxActive) {
		// Example: with environment path /app/WEB-INF and dbName finedb the URL becomes
		// jdbc:hsqldb:file:/app/WEB-INF/finedb/db;hsqldb.tx=mvcc; without an environment or path
		// the system temp directory is used.
		String path = FRContext.getCurrentEnv() == null ? null : FRContext.getCurrentEnv().getPath();
		if (path == null) {
			path = System.getProperty("java.io.tmpdir");
		}
		File dir = new File(path, dbName);
		// mvcc: 建表时的检查不会被别的连接未提交的事务挡住
		String url = "jdbc:hsqldb:file:" + new File(dir, "db").getAbsolutePath().replace('\\', '/') + ";hsqldb.tx=mvcc";
		JDBCDatabaseConnection db = new JDBCDatabaseConnection(EMBEDDED_DRIVER, url, "sa", "");
		db.getDbcpAttr().setMaxActive(maxActive);
		return db;
	}
}
