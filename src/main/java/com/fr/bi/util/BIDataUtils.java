/*
 * Static helpers for the BI configuration. They map java.sql.Types through BIConstant.CLASS to
 * BIConstant.COLUMN, and build a BITable either from a connection's JDBC metadata or from the rows
 * of a server data set. They also keep two counters in static fields guarded by the class lock.
 * Both table readers log a failure and return null rather than throw.
 */
package com.fr.bi.util;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Date;

/**
 * Reads the tables of the connections and server data sets, maps column types onto the BI types,
 * and counts the names that one configuration request translated or imported.
 */
public class BIDataUtils {

	/**
	 * These counters are shared by every thread; each access below is synchronized on the class,
	 * so concurrent increments are not lost, and the counts grow until resetTranslationCount sets
	 * both back to zero.
	 */
	private static int tableNameTranslatedCount = 0;
	private static int fieldNameTranslatedCount = 0;

	private BIDataUtils() {
	}

	public static synchronized void resetTranslationCount() {
		tableNameTranslatedCount = 0;
		fieldNameTranslatedCount = 0;
	}

	public static synchronized void addTableNameTranslatedCount() {
		tableNameTranslatedCount++;
	}

	public static synchronized void addFieldNameTranslatedCount() {
		fieldNameTranslatedCount++;
	}

	public static synchronized int getTableNameTranslatedCount() {
		return tableNameTranslatedCount;
	}

	public static synchronized int getFieldNameTranslatedCount() {
		return fieldNameTranslatedCount;
	}

	/**
	 * BIConstant.CLASS of a java.sql.Types type.
	 */
	public static int checkColumnClassTypeFromSQL(int sqlType) {
		// Types with no case here, such as VARCHAR, CHAR or CLOB, fall to STRING.
		switch (sqlType) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return BIConstant.CLASS.INTEGER;
			case Types.BIGINT:
				return BIConstant.CLASS.LONG;
			case Types.DOUBLE:
			case Types.REAL:
				return BIConstant.CLASS.DOUBLE;
			case Types.FLOAT:
				return BIConstant.CLASS.FLOAT;
			case Types.NUMERIC:
			case Types.DECIMAL:
				return BIConstant.CLASS.DECIMAL;
			case Types.DATE:
				return BIConstant.CLASS.DATE;
			case Types.TIMESTAMP:
				return BIConstant.CLASS.TIMESTAMP;
			case Types.TIME:
				return BIConstant.CLASS.TIME;
			// BOOLEAN has no case in checkColumnTypeFromClass, so a boolean column ends up as
			// COLUMN.STRING.
			case Types.BIT:
			case Types.BOOLEAN:
				return BIConstant.CLASS.BOOLEAN;
			default:
				return BIConstant.CLASS.STRING;
		}
	}

	/**
	 * BIConstant.COLUMN (number, string or date) of a BIConstant.CLASS type.
	 */
	public static int checkColumnTypeFromClass(int classType) {
		switch (classType) {
			case BIConstant.CLASS.INTEGER:
			case BIConstant.CLASS.LONG:
			case BIConstant.CLASS.DOUBLE:
			case BIConstant.CLASS.FLOAT:
			case BIConstant.CLASS.DECIMAL:
				return BIConstant.COLUMN.NUMBER;
			case BIConstant.CLASS.DATE:
			case BIConstant.CLASS.TIMESTAMP:
			case BIConstant.CLASS.TIME:
				return BIConstant.COLUMN.DATE;
			default:
				return BIConstant.COLUMN.STRING;
		}
	}

	/**
	 * BIConstant.COLUMN of a java.sql.Types type.
	 */
	public static int checkColumnType(int sqlType) {
		// Example: Types.DECIMAL gives CLASS.DECIMAL and then COLUMN.NUMBER, while Types.BIT gives
		// CLASS.BOOLEAN and then COLUMN.STRING.
		return checkColumnTypeFromClass(checkColumnClassTypeFromSQL(sqlType));
	}

	/**
	 * The table of a connection with its columns, read from the database's metadata; null when the
	 * connection or the table is not there.
	 */
	public static BITable getDBTable(String connectionName, String schema, String tableName) {
		Connection connection = DatasourceManager.getInstance().getConnection(connectionName);
		// A null tableName returns before any database connection is opened.
		if (connection == null || tableName == null) {
			return null;
		}
		// A blank schema or the text "null" becomes null, which JDBC metadata takes as not
		// narrowing by schema.
		if (StringUtils.isBlank(schema) || "null".equals(schema)) {
			schema = null;
		}
		java.sql.Connection conn = null;
		try {
			conn = connection.createConnection();
			DatabaseMetaData meta = conn.getMetaData();
			String remarks = null;
			// The REMARKS of the first matching row become the table's remarks; with no match they
			// stay null and the columns are still read.
			ResultSet rs = meta.getTables(null, schema, tableName, null);
			try {
				if (rs.next()) {
					remarks = rs.getString("REMARKS");
				}
			} finally {
				DBUtils.closeResultSet(rs);
			}
			BITable table = new BITable(schema, tableName, remarks);
			// Schema and name are JDBC patterns here, so the columns of every matching table are
			// added.
			rs = meta.getColumns(null, schema, tableName, null);
			try {
				while (rs.next()) {
					table.addBIColumn(new BIColumn(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"), rs.getString("REMARKS")));
				}
			} finally {
				DBUtils.closeResultSet(rs);
			}
			// With no columns read, the caller gets null, just as for an unknown connection.
			return table.getBIColumnLength() == 0 ? null : table;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		} finally {
			// This runs on success and on failure; conn is null here only when createConnection
			// threw.
			DBUtils.closeConnection(conn);
		}
	}

	/**
	 * A server data set as a table: its columns in order, each typed by the first value it holds.
	 */
	public static BITable getServerBITable(String tableName) {
		TableData tableData = DatasourceManager.getInstance().getTableData(tableName);
		if (tableData == null) {
			return null;
		}
		DataModel dataModel = null;
		try {
			dataModel = tableData.createDataModel(Calculator.createCalculator());
			BITable table = new BITable(null, tableName, null);
			int rowCount = dataModel.getRowCount();
			for (int col = 0, len = dataModel.getColumnCount(); col < len; col++) {
				Object value = null;
				// The scan stops at the first non-null value; a column of nulls, or a data set
				// with no rows, stays VARCHAR.
				for (int row = 0; row < rowCount && value == null; row++) {
					value = dataModel.getValueAt(row, col);
				}
				// Example: for values null, null, 3 the column becomes DOUBLE, and integers do
				// too; a Date gives TIMESTAMP and anything else gives VARCHAR. The size is 0 and
				// the remarks are null.
				int type = Types.VARCHAR;
				if (value instanceof Number) {
					type = Types.DOUBLE;
				} else if (value instanceof Date) {
					type = Types.TIMESTAMP;
				}
				table.addBIColumn(new BIColumn(dataModel.getColumnName(col), type, 0, null));
			}
			return table;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		} finally {
			if (dataModel != null) {
				try {
					// The data model is released even after a failure; a failing release is only
					// logged and does not change the returned value.
					dataModel.release();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}
}
