/*
 * Static helpers for report data access: they find columns in a DataModel, build SELECT statements
 * and read JDBC values through a type handler with optional charset re-encoding. They also turn
 * typed values into tagged strings and back, and cache schemas, tables, views and procedures per
 * connection as fetched from the current environment. The caches are shared static HashMaps keyed
 * by Connection. getDatabaseSchema and getTables fill them lazily, refreshSchema and refreshTables
 * renew single entries, and clearCache empties them all. Table data lookup tries a TableDataSource
 * attached to the Calculator first, then DatasourceManager, and getLiveDataModel falls back to
 * stored procedure results matched by underscore-separated name prefixes.
 */
package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.TableDataNameObserver;
import com.fr.base.Utils;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.util.function.DataFunction;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataUtils {
	/**
	 * Maps Connection to its String[] schema names; an empty array is stored when the environment
	 * returns null, so that connection is not fetched again until refreshed or cleared.
	 */
	private static Map schemaMap = new HashMap();//存储schema

	/**
	 * Maps Connection to an inner Map of schema name to TableProcedure[]; viewMap and procedureMap
	 * have the same two-level shape.
	 */
	private static Map tableMap = new HashMap();//存储table
	
	private static Map viewMap = new HashMap();//存储View
	
	/**
	 * Besides getTables, putProcedureMap can replace a connection's whole entry here, and
	 * getProcedures reads it.
	 */
	private static Map procedureMap = new HashMap();//存储PROCEDURE
	
	/**
	 * Exclusive upper bound for the numeric suffix in getOnlyColumnName, so suffixes _2 through
	 * _1199 are tried.
	 */
	private static final int NUM = 1200;

	private DataUtils() {
	}

	/**
	 * Linear scan using the table-data column name comparison rather than plain equals; returns
	 * the first matching index, or -1 when no column matches.
	 */
	public static int getColumnIndexByName(DataModel dm, String name)
			throws TableDataException {
		for (int i = 0, len = dm.getColumnCount(); i < len; i++) {
			if (ComparatorUtils.tableDataColumnNameEquals(dm.getColumnName(i), name)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 清除缓存记录
	 */
	public static void clearCache(){
		schemaMap.clear();
		viewMap.clear();  
		tableMap.clear(); 
		procedureMap.clear();
	}
	
	
	//OracleTypes里面的常量
	static Class oracleTypesClass;
	
	/**
	 * Reads a static int constant of oracle.jdbc.OracleTypes whose name is the upper-cased type,
	 * e.g. "cursor" reads field CURSOR. Returns -10 when the driver class cannot be loaded, the
	 * field does not exist, or type is null.
	 */
	public static int calculateOracleType(String type) {
		try {
			// The class is loaded once and kept; a failed load leaves the field null, so later
			// calls try again.
			Class clazz = oracleTypesClass == null ? (oracleTypesClass = loadClass("oracle.jdbc.OracleTypes")) : oracleTypesClass;
			Field field = clazz.getDeclaredField(type.toUpperCase());
			// For a static field the object passed to getInt is ignored by reflection.
			return field.getInt(oracleTypesClass == null ? (oracleTypesClass = loadClass("oracle.jdbc.OracleTypes")) : oracleTypesClass);
		} catch (Exception e) {
			return -10;
		} catch (NoClassDefFoundError e) {
			return -10;
		}
	}
	
	/**
	 * Turns the function's simple class name into a localization key by cutting off its last eight
	 * characters, e.g. com.x.SumFunction gives "DataFunction-Sum". Class names are therefore
	 * expected to end with "Function".
	 */
	public static String getFunctionDisplayName(DataFunction function) {
		if (function == null) {
			return "";
		}
		String strID = function.getClass().getName();
		// Start of the simple name: one past the last dot, or 0 for a class in the default
		// package.
		int intPos = strID.lastIndexOf(".") == -1 ? 0 : strID.lastIndexOf(".") + 1;
		StringBuffer sb = new StringBuffer("DataFunction-")
				.append(strID.substring(intPos, strID.length() - "Function".length() ));
		return Inter.getLocText(sb.toString());
	}
	

	/**
	 * @param schema
	 *            模式名
	 * @param tableName
	 *            表名
	 * @param dialect 方言
	 * @return 生成的查询语句
	 */
	public static String createSelectSQL(String schema, String tableName,
			Dialect dialect)  {
		return createSelectSQL(new Table(schema, tableName), null, dialect);
	}
	

	/**
	 * @param schema
	 *            模式名
	 * @param tableName
	 *            表名
	 * @return 生成的查询语句
	 */
	public static String createSelectSQL(String schema, String tableName) {
		return createSelectSQL(new Table(schema, tableName), null, null);
	}
	
	public static String createSelectSQL(Table table, Dialect dialect) {
		return createSelectSQL(table, null, dialect);
	}

	/**
	 * @param table
	 *            表
	 * @param colName
	 *            字段名
	 * @param dialect 方言
	 * @return 生成的查询语句
	 */
	public static String createSelectSQL(Table table, String[] colName, Dialect dialect)  {
		Select select = new Select(table, dialect);
		// A null column array adds no columns, leaving the column list to Select's own default
		// rendering.
		int colLen = colName == null ? 0 : colName.length;
		for (int i = 0; i < colLen; i++) {
			select.addColumnName(colName[i]);
		}
		return select.toNormalSQLString();
	}
	
	/**
	 * Reads the value through the handler, then optionally re-encodes strings: the text's bytes in
	 * resourceCharset are decoded again as targetCharset, or as the platform default when
	 * targetCharset is null or empty.
	 */
	public static Object getResultSetObject(ResultSet resultSet, int type, int index,
			String resourceCharset, String targetCharset, Dialect dialect, SQLTypeHandler handler, boolean isCorrect) throws SQLException {
		Object obj = getResultSetObject(resultSet, type, index, dialect, handler);
		if (isCorrect && (obj instanceof String)) {
			try {
				if (targetCharset != null && targetCharset.length() > 0) {
					obj =  new String(((String)obj).getBytes(resourceCharset), targetCharset);
				} else {
					obj =  new String(((String) obj).getBytes(resourceCharset));
				}
				
			} catch (UnsupportedEncodingException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		// Null results become Primitive.NULL, so callers of this overload never receive a Java
		// null.
		return obj == null ? Primitive.NULL : obj;
	}
	
	public static TableData getClonedTableData(DatasourceManager dm, String name) throws Exception {
		
		return dm.getTableData(name);
	}

	
	public static Object getResultSetObject(ResultSet resultSet, int type, int index,
			Dialect dialect, SQLTypeHandler handler) throws SQLException {
		// Conversion by SQL type is left entirely to the handler.
		return handler.getValue(resultSet, index, type);
	}

	
	/**
	 * Encodes a value as its text plus a type tag that readDictObject reverses, e.g. Integer 42
	 * gives "42:I", BigDecimal 1.50 gives "1.50:BD", and null gives "null:null". Strings are
	 * returned untagged, so a string such as "5:I" reads back as Integer 5. Number types not
	 * listed here, such as Short, fall through to toString and read back as strings.
	 */
	public static String writeDictObject(Object obj) {
		if (obj == null) {
			return "null:null";
		}
		if (obj instanceof String) {
			return (String) obj;
		}
		if (obj instanceof Number) {
			if (obj instanceof Integer) {
				return new StringBuffer().append(obj).append(":I").toString();
			}
			if (obj instanceof Long) {
				return new StringBuffer().append(obj).append(":L").toString();
			}
			if (obj instanceof Float) {
				return new StringBuffer().append(obj).append(":F").toString();
			}
			if (obj instanceof Double) {
				return new StringBuffer().append(obj).append(":D").toString();
			}
			if (obj instanceof BigInteger) {
				return new StringBuffer().append(obj).append(":BI").toString();
			}
			if (obj instanceof BigDecimal) {
				return new StringBuffer().append(obj).append(":BD").toString();
			}
		} else if (obj instanceof Boolean) {
			return new StringBuffer().append(obj).append(":B").toString();
		} else if (obj instanceof Date) {

			// Dates are written with DateUtils.DATEFORMAT2 and read back through
			// DateUtils.object2Date.
			return new StringBuffer().append(DateUtils.DATEFORMAT2.format((Date) obj))
					.append(":DT").toString();
		}
		return obj.toString();
	}

	
	/**
	 * Only strings containing a colon are decoded; anything else, including null, is returned as
	 * given. Suffix checks cannot collide: "12:BI" does not end with ":I", because its last two
	 * characters are "BI".
	 */
	public static Object readDictObject(String str) {
		Object obj = str;
		if (str != null && str.matches(".*:.*")) {
			if (str.equals("null:null")) {
				return null;
			}
			try {
				if (str.endsWith(":I")) {
					obj = Integer.valueOf(str.substring(0, str
							.length() - 2));
				} else if (str.endsWith(":L")) {
					obj = Long.valueOf(str.substring(0, str
							.length() - 2));
				} else if (str.endsWith(":F")) {
					obj = Float.valueOf(str.substring(0, str
							.length() - 2));
				} else if (str.endsWith(":D")) {
					obj = Double.valueOf(str.substring(0, str
							.length() - 2));
				} else if (str.endsWith(":BI")) {
					obj = new BigInteger(str.substring(0, str
							.length() - 3));
				} else if (str.endsWith(":BD")) {
					obj = new BigDecimal(str.substring(0, str
							.length() - 3));
				}
			} catch (NumberFormatException e) {
				obj = str;
			}
			// Boolean and date tags are checked outside the try; Boolean.valueOf yields false for
			// any text other than "true", ignoring case.
			if (str.endsWith(":B")) {
				obj = Boolean.valueOf(str.substring(0, str
						.length() - 2));
			} else if (str.endsWith(":DT")) {
				obj = DateUtils.object2Date(str.substring(0, str
						.length() - 3), true);
				
			}
		}
		return obj;
	}

	
	/**
	 * Column index -1 stands for the 1-based row number, so row 0 gives 1. Indexes below -1 and
	 * read failures return null, with failures logged.
	 */
	public static Object getTableDataValue(DataModel dm, int rowIndex, int columnIndex) {
		if (columnIndex < -1) {
			return null;
		}
		try {
			return columnIndex == -1 ? new Integer(rowIndex + 1) : dm.getValueAt(rowIndex,
					columnIndex);
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}
	}
	
	
	/**
	 * Spaces become underscores first. If the name is already taken, _2, _3 and so on are appended
	 * until a free name is found: with "order_id" and "order_id_2" present, "order id" gives
	 * "order_id_3". If every suffix up to 1199 is taken, the taken name is returned.
	 */
	public static String getOnlyColumnName(List columnList, String fieldName){
		fieldName = Utils.replaceAllString(fieldName, " ", "_");
		if(columnList.contains(fieldName)){
			for(int i = 2; i < NUM; i++){
				String validname = new StringBuffer().append(fieldName).append("_").append(i).toString();
				if(!columnList.contains(validname)){
					return validname;
				}
			}
		}	
		return fieldName;
	}
	
	
	public static String[] getDatabaseSchema(Connection conn) {	    

	    String[] schemaes = (String[])schemaMap.get(conn);
	    // On a fetch failure nothing is cached and null is returned, so the next call tries again.
	    if (schemaes == null) {
			try {
			    schemaes = FRContext.getCurrentEnv().getTableSchema(conn);
			    if (schemaes == null) {
					schemaes = new String[0];
			    }
			    schemaMap.put(conn, schemaes);
			} catch (Exception e) {
			    FRContext.getLogger().error(e.getMessage(), e);
			}
	    }
	    return schemaes;
	}
	
	/**
	 * Always fetches again and overwrites the cache entry; if the fetch throws, the old entry
	 * stays.
	 */
	public static void refreshSchema(Connection conn) {
		try {
		    String[] tempschemaes = FRContext.getCurrentEnv().getTableSchema(conn);
		    if (tempschemaes == null) {
		    	tempschemaes = new String[0];
		    }
		    schemaMap.put(conn, tempschemaes);
		} catch (Exception e) {
		    FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	
	/**
	 * tableType chooses the cache, and types other than TABLE, VIEW or PROCEDURE return null.
	 * onlySelectType changes only the type sent to the environment, TABLE to ALLTABLE. The cache
	 * key ignores the flag, so whichever call comes first decides what is cached for that schema.
	 */
	public static TableProcedure[] getTables(Connection conn, String tableType, 
			String tableSchema, boolean onlySelectType) throws Exception {	
		Map map;
		if (ComparatorUtils.equals(tableType, "TABLE")) {
			map = tableMap;
		} else if (ComparatorUtils.equals(tableType, "VIEW")) {
			map = viewMap;
		} else if (ComparatorUtils.equals(tableType, "PROCEDURE")) {
			map = procedureMap;
		} else {
			return null;
		}
		if (onlySelectType) {
			if (ComparatorUtils.equals(tableType, "TABLE")) {
				tableType = "ALLTABLE";
			}
		}
	    
	    Map tempMap = (Map)map.get(conn);
	    TableProcedure[] tempTable = null;
	    if (tempMap == null) {
		tempMap = new HashMap();
		tempTable = FRContext.getCurrentEnv().getTableProcedure(conn, tableType, tableSchema);
		// An empty array is cached for a null fetch, so that schema is not asked for again.
		if (tempTable == null) {
		    tempTable = new TableProcedure[0];
		}
		tempMap.put(tableSchema, tempTable);
		map.put(conn, tempMap);
	    }
	    else {
			tempTable = (TableProcedure[])tempMap.get(tableSchema);
			if (tempTable == null) {
			    tempTable = FRContext.getCurrentEnv().getTableProcedure(conn, tableType, tableSchema);
			    if (tempTable == null) {
			    	tempTable = new TableProcedure[0];
			    }
			    tempMap.put(tableSchema, tempTable);
			    map.put(conn, tempMap);
			}
	    }
		    
	    return tempTable;
	}
	
	/**
	 * Without cached procedures for the connection, delegates to the environment. Otherwise it
	 * builds the list from the cache: one TableProcedure[] per requested schema in order, with
	 * null for schemas not cached, or, for an empty schema array, every cached array in map
	 * iteration order.
	 */
	public static List getProcedures(Connection conn, String []tableSchemas, boolean needCache) throws Exception {	
		Map tempMap = (Map)procedureMap.get(conn);
		List procedureList = null;
	    if (tempMap == null) {
	    	procedureList = FRContext.getCurrentEnv().getProcedures(conn, tableSchemas, needCache);
	    } else {
	    	procedureList = new ArrayList();
	    	if (tableSchemas.length > 0) {
		    	 for (int i = 0; i < tableSchemas.length; i++) {
		    		 procedureList.add((TableProcedure[]) tempMap.get(tableSchemas[i]));
		    	 }
	    	} else {
		    	 Iterator it = tempMap.entrySet().iterator();
		    	 Map.Entry entry;
		    	 while (it.hasNext()) {
		    		 entry = (Map.Entry)it.next();
		    		 procedureList.add(entry.getValue());
		    	 }
	    	}
	    }
		    
	    return procedureList;
	}
	
	
	/**
	 * The map must hold schema name to TableProcedure[], because getProcedures casts the values to
	 * that type.
	 */
	public static void putProcedureMap(Connection conn, Map needCacheMap) {
		procedureMap.put(conn, needCacheMap);		
	}
	
	public static TableProcedure[] getTableProcedureOfStoreProcedure(DatabaseMetaData data, 
			String catalog, String sourceSchemaPattern, boolean useCatalog) throws Exception {
		ResultSet resultSet = null;
		String strTemp = null;
		List list = new ArrayList();
			
		try {
			// Columns used are 1 catalog, 2 schema and 3 procedure name.
			resultSet = data.getProcedures(catalog, sourceSchemaPattern, "%");
			while (resultSet.next()) {
				strTemp = resultSet.getString(3);
				// Cuts a ";n" suffix unless the semicolon is the first character, e.g. "MYPROC;1"
				// gives "MYPROC".
				int iIndex = strTemp.lastIndexOf(";");
				if (iIndex > 0) {
					strTemp = strTemp.substring(0, iIndex);
				}
				String schema = resultSet.getString(1);
				// With useCatalog, the name is prefixed by its catalog, e.g. "cat.MYPROC", unless
				// the catalog text contains a backslash.
				if (useCatalog && schema != null && schema.indexOf("\\") == -1) {
					strTemp = new StringBuffer().append(schema).append(".").append(strTemp).toString();
				}

				list.add(new TableProcedure(resultSet.getString(2),
						strTemp,"PROCEDURE", null));
			}
			resultSet.close();
			resultSet = null;
		} catch (SQLException e) {
			FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
		}
		return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
	}
	
	/**
	 * Drops only one schema's entry so the next getTables call for it fetches again. Unknown types
	 * and uncached connections are ignored.
	 */
	public static void refreshTables(Connection conn, String tableType, String tableSchema) {
		Map map;
		if (ComparatorUtils.equals(tableType, "TABLE")) {
			map = tableMap;
		} else if (ComparatorUtils.equals(tableType, "VIEW")) {
			map = viewMap;
		} else if (ComparatorUtils.equals(tableType, "PROCEDURE")) {
			map = procedureMap;
		} else {
			return;
		}
	    
	    Map tempMap = (Map)map.get(conn);
	    if (tempMap == null) return;
		tempMap.remove(tableSchema);
	}
	
	
	static Class tableDataSourceClass;
	
	public static TableData getTableData(Calculator c, String name) {
		if (c == null || StringUtils.isBlank(name)) {
			return null;
		}
		
		TableData td = null;
		// 动态指定数据
		TableDataSource tds = (TableDataSource) c.getAttribute(tableDataSourceClass == null ? (tableDataSourceClass = loadClass("com.fr.data.TableDataSource")) : tableDataSourceClass);
		if (tds != null) {			
			td = tds.getTableData(name);
		}
		// Falls back to the global DatasourceManager when the calculator has no source or the
		// source does not know the name.
		if (td == null) {
			DatasourceManager dm = DatasourceManager.getInstance();
			try {
				td = DataUtils.getClonedTableData(dm, name);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		
		return td;
	}
	
	/**
	 * 返回当前数据模型
	 */
	public static DataModel getLiveDataModel(Calculator c, String name){
		DataModel returnDM = null;
		TableData td = DataUtils.getTableData(c, name);
		if (td != null) {
			returnDM = td.createDataModel(c);
			if (returnDM != null) {
				return returnDM;
			}
		}
		
		// Reached only when no table data model was produced; from here returnDM is null.
		DatasourceManager dm = DatasourceManager.getInstance();

		ArrayList procedureList = dm.getProcedureNames();
		boolean isStoreProcedureName = dm.isProcedureName(name);
		StoreProcedure procedure = null;
		String procedureName = null;
		// For a name that is not itself a procedure, growing underscore prefixes are tried, so
		// "proc_a_b" tries "proc", "proc_a", then "proc_a_b"; the first prefix that names a
		// procedure wins.
		if (!isStoreProcedureName) {
			String []str = name.split("_");
	    	StringBuffer strb = new StringBuffer();
			for (int i = 0; i < str.length; i++) {
				if (i == 0) {
					strb.append(str[i]);
				} else {
					strb.append(new StringBuffer().append("_").append(str[i]).toString());
				}
				if (procedureList.contains(strb.toString())) {
					procedureName = strb.toString();
					procedure = dm.getProcedure(strb.toString());
					break;
				}
			}
		} else {
			procedureName = name;
			procedure = dm.getProcedure(name);		
		}
		
		// Procedures can also be looked up by data set name.
		if (procedure == null) {
			procedure = dm.getProcedureBy_dsName(name);
		}
		if (procedure == null) {
			return returnDM;
		}
		
		ProcedureDataModel[] pdms = procedure.creatDataModel(c);
		
		int length = pdms.length;
		if (length > 0) {
			// For a prefixed name, the rest must equal a result model's name: procedure "proc"
			// with model "a_b" matches "proc_a_b". An exact procedure name returns its first
			// model.
			if (!isStoreProcedureName) {
				for (int i = 0; i < length; i++) {
					ProcedureDataModel pdm = pdms[i];
					if (ComparatorUtils.equals(new StringBuffer().append(procedureName).append("_").append(pdm.getName()).toString(), name)) {
						return pdm;
					}
				}					
			} else {
				return pdms[0];
			}
		}
		
		return returnDM;
	}

	/**
	 * 得到各个字段在DataModel中的index
	 * @param tableData DataModel
	 * @param columnName 要得到index的列名
	 * @return 得到的列index数组
	 */
	public static int[] getColumnIndics(DataModel tableData, String[] columnName) {
		// A null model gives an empty array, not one entry per requested name.
		if (tableData == null) {
			return new int[0];
		}
		
		// -1 marks names with no matching column.
		int[] columnIndics = new int[columnName.length];
		for (int i = 0; i < columnIndics.length; i++) {
			columnIndics[i] = -1;
		}
		try {
			for (int i = 0; i < columnName.length; i++) {
				int columnCount = tableData.getColumnCount();
				// The inner loop does not stop at a match, so with duplicate column names the last
				// one wins. An exception leaves all later entries at -1.
				for (int j = 0; j < columnCount; j++) {
					if (ComparatorUtils.tableDataColumnNameEquals(columnName[i], tableData
                            .getColumnName(j))) {
						columnIndics[i] = j;
					}
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return columnIndics;
	}
	

	/**
	 * 依次用名称中以下划线分隔的前缀查找TableData
	 * @param name 要查找的名称
	 * @param tableDataNameObserver 用于按名称查找TableData
	 * @return  找到的TableData，找不到返回null
	 */
	public static TableData existsName(String name, TableDataNameObserver tableDataNameObserver) {
		TableData td = null;
		if (StringUtils.isEmpty(name)) {
			return td;
		}
		
		// As in getLiveDataModel, the shortest underscore prefix that the observer resolves wins;
		// if no prefix is resolved, the result is null.
		String []str = name.split("_");
    	StringBuffer strb = new StringBuffer();
		for (int i = 0; i < str.length; i++) {
			if (i == 0) {
				strb.append(str[i]);
			} else {
				strb.append(new StringBuffer().append("_").append(str[i]).toString());
			}
			td = tableDataNameObserver.isEmptyTableData(strb.toString());
			if (td != null) {
				return td;
			}
		}
			
		return td;
	}

	// 按类名加载类，找不到时抛出NoClassDefFoundError
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Rethrown as an Error. calculateOracleType catches this, while getTableData lets it
			// propagate.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
