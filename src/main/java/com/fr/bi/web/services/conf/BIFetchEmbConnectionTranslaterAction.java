/*
 * Imports table-name and field-name translations into BIConnectionManager from one of two sources:
 * database metadata for each requested table, or the embedded table data sets
 * __bi_translated_table_names__ and __bi_translated_field_names__. The specified_source parameter
 * chooses the source. If it is neither value, the client is asked to choose only when both
 * embedded sets carry every required column, and otherwise the database is read. Both readers save
 * one translation JSON per table through saveTableTranslaterByJson. They then write the manager
 * once as a resource and reply with the table and field translation counts held by BIDataUtils.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.util.BIDataUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取报表内嵌入数据库连接重命名表名字段名.
 */
public class BIFetchEmbConnectionTranslaterAction extends AbstractBIConfigureAction {
	
	/**
	 * The order of these names fixes the positional fallback used by columnIndex. They are
	 * lowercase because column names are lowercased before comparison.
	 */
	private static String[] AVAILABLE_COLUMN_NAMES_2_TRANSLATE_TABLE = {"connection_name", "schema_name", "table_name", "translated_table_name"};
	private static String[] AVAILABLE_COLUMN_NAMES_2_TRANSLATE_FIELD = {"connection_name", "schema_name", "table_name", "field_name", "translated_field_name"};
	
	/**
	 * These are compared exactly with the specified_source parameter, so "db" in lower case does
	 * not match and falls through to the last branch.
	 */
	private static String SPECIFIED_SOURCE_TABLE_DATA = "TABLEDATA";
	private static String SPECIFIED_SOURCE_DB = "DB";
	
	public String getCMD() {
		return "fetch_emb_connection_translater";
	}
	
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String spedifiedSource = WebUtils.getHTTPRequestParameter(req, "specified_source");
		if (ComparatorUtils.equals(spedifiedSource, SPECIFIED_SOURCE_DB)) {
			readFromDB(req, res);
		} else if (ComparatorUtils.equals(spedifiedSource, SPECIFIED_SOURCE_TABLE_DATA)) {
			readFromTABLEDATA(req, res);
		} else {  // 在成功检测出已经嵌入且符合规定的数据包含翻译关系后才询问用户来源，否则只读取数据库字典.
			if (checkExistOfEmbbededTableData()) {
				ask4SpecifiedSource(req, res);
			} else {
				readFromDB(req, res);
			}
		}
	}
	
	/**
	 * Replies with a plain text marker rather than JSON. The request is not read.
	 */
	private static void ask4SpecifiedSource(HttpServletRequest req, HttpServletResponse res) throws Exception {
		WebUtils.printAsString(res, "ask4SpecifiedSource");
	}
	
	/**
	 * tables must be a JSON array of objects with connection_name and table_name, plus an optional
	 * schema_name that becomes null when absent. For example,
	 * [{"connection_name":"c","table_name":"t"}] looks up table t with a null schema.
	 */
	private static void readFromDB(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String tables = WebUtils.getHTTPRequestParameter(req, "tables");
		JSONArray ja = new JSONArray(tables);
		
		// 更新前，先清空内部记录的更名数量.
		BIDataUtils.resetTranslationCount();		
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			String tableName = jo.getString("table_name");
			String connectionName = jo.getString("connection_name");
			String schemaName = jo.has("schema_name") ? jo.getString("schema_name") : null;
			
			// Each table's translation JSON comes from its base BITable's own metadata for that
			// connection.
			BITable baseTable = new BITableDataSource(connectionName, schemaName, tableName).getBaseBITable();			
			JSONObject officalTranslaterJo = baseTable.asJson4TableTranslater(connectionName);			
			BIConnectionManager.getInstance().saveTableTranslaterByJson(officalTranslaterJo, false);			
		}
		
		// The manager is written only after the loop. If an entry throws earlier, the translations
		// already saved stay in memory but are not written.
		FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
		
		JSONObject jo = new JSONObject();
		jo.put("translated_table_name_count", BIDataUtils.getTableNameTranslatedCount());
		jo.put("translated_field_name_count", BIDataUtils.getFieldNameTranslatedCount());
		
		WebUtils.printAsJSON(res, jo);
	}

	/**
	 * Columns are read by the names that checkExistOfEmbbededTableData validates, falling back to the
	 * position (connection, schema, table, translation) of a name that is absent. If either table data is missing, nothing is saved,
	 * but the manager is still written and the counts are still returned.
	 */
	private static void readFromTABLEDATA(HttpServletRequest req, HttpServletResponse res) throws Exception {
	    TableData tableData4Table = DatasourceManager.getInstance().getTableData("__bi_translated_table_names__");
	    TableData tableData4Field = DatasourceManager.getInstance().getTableData("__bi_translated_field_names__");
		
		if (tableData4Table != null && tableData4Field != null) {
		    // One calculator serves both data models.
		    Calculator cal = Calculator.createCalculator();
		    DataModel dm4Table = tableData4Table.createDataModel(cal);
		    DataModel dm4Field = tableData4Field.createDataModel(cal);
		    // tCols[k] holds the column index of the k-th table name, so tCols[0] is the
		    // connection column and tCols[3] the translated table name.
		    int[] tCols = new int[AVAILABLE_COLUMN_NAMES_2_TRANSLATE_TABLE.length];
		    for (int k = 0; k < tCols.length; k++) {
		    	tCols[k] = columnIndex(dm4Table, AVAILABLE_COLUMN_NAMES_2_TRANSLATE_TABLE[k], k);
		    }
		    int[] fCols = new int[AVAILABLE_COLUMN_NAMES_2_TRANSLATE_FIELD.length];
		    for (int k = 0; k < fCols.length; k++) {
		    	fCols[k] = columnIndex(dm4Field, AVAILABLE_COLUMN_NAMES_2_TRANSLATE_FIELD[k], k);
		    }
		    
		    // Table rows and field rows are grouped by connection, schema and table, so one
		    // table's name and its fields end up in one saved JSON.
		    Map<ConnectionSchemaTable, TranslatedTable> translationMap = new HashMap<ConnectionSchemaTable, TranslatedTable>();
		    
		    int rCount = dm4Table.getRowCount();
			for (int i = 0; i < rCount; i++) {
				Object connection = dm4Table.getValueAt(i, tCols[0]);
				Object schema = dm4Table.getValueAt(i, tCols[1]);
				Object table = dm4Table.getValueAt(i, tCols[2]);
				Object translatedTable = dm4Table.getValueAt(i, tCols[3]);
				
				// A row is skipped unless its connection and table are strings. A non-string
				// schema or translation becomes null, and a later row for the same key overwrites
				// the earlier translated name, even with null.
				if (connection instanceof String && table instanceof String) {
					schema = schema instanceof String ? schema : null;
					translatedTable = translatedTable instanceof String ? translatedTable : null;
					ConnectionSchemaTable connectionSchemaTable = new ConnectionSchemaTable((String)connection, (String)schema, (String)table);
					TranslatedTable tt = translationMap.get(connectionSchemaTable);
					if (tt == null) {
						tt = new TranslatedTable();
						translationMap.put(connectionSchemaTable, tt);
					}
					tt.translatedTableName = (String)translatedTable;
				}
			}
			
			rCount = dm4Field.getRowCount();
			for (int i = 0; i < rCount; i++) {
				Object connection = dm4Field.getValueAt(i, fCols[0]);
				Object schema = dm4Field.getValueAt(i, fCols[1]);
				Object table = dm4Field.getValueAt(i, fCols[2]);
				Object field = dm4Field.getValueAt(i, fCols[3]);
				Object translatedField = dm4Field.getValueAt(i, fCols[4]);
				
				// A row also needs a string field name. A repeated field under the same key keeps
				// the last translation. A table that appears only in field rows keeps a null
				// translated table name.
				if (connection instanceof String && table instanceof String && field instanceof String) {
					schema = schema instanceof String ? schema : null;
					translatedField = translatedField instanceof String ? translatedField : null;
					ConnectionSchemaTable connectionSchemaTable = new ConnectionSchemaTable((String)connection, (String)schema, (String)table);
					TranslatedTable tt = translationMap.get(connectionSchemaTable);
					if (tt == null) {
						tt = new TranslatedTable();
						translationMap.put(connectionSchemaTable, tt);
					}
					tt.translatedFieldNames.put(field, translatedField);					
				}
			}
			
			// There is one save per distinct key, in HashMap order, which is unspecified.
			Iterator<Entry<ConnectionSchemaTable, TranslatedTable>> iterator = translationMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<ConnectionSchemaTable, TranslatedTable> entryObj = iterator.next();
				ConnectionSchemaTable connectionSchemaTable = entryObj.getKey();
				TranslatedTable tt = entryObj.getValue();
				
				JSONObject jo = new JSONObject();
				// schema_name and table_name_text may be null here.
				jo.put("connection_name", connectionSchemaTable.connectionName)
					.put("schema_name", connectionSchemaTable.schemaName)
					.put("table_name", connectionSchemaTable.tableName)
					.put("table_name_text", tt.translatedTableName);
				JSONArray ja = new JSONArray();
				jo.put("translated_fields", ja);
				Iterator<Entry<String, String>> iterator2 = tt.translatedFieldNames.entrySet().iterator();
				while (iterator2.hasNext()) {
					JSONObject jo2 = new JSONObject();
					ja.put(jo2);
					Entry<String, String> fieldObj = iterator2.next();
					jo2.put("field_name", fieldObj.getKey())
						.put("field_name_text", fieldObj.getValue());
				}				
				BIConnectionManager.getInstance().saveTableTranslaterByJson(jo, false);
			}
		}

    FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
		
		JSONObject jo = new JSONObject();
		jo.put("translated_table_name_count", BIDataUtils.getTableNameTranslatedCount());
		jo.put("translated_field_name_count", BIDataUtils.getFieldNameTranslatedCount());
		
		WebUtils.printAsJSON(res, jo);
	}
	
	/**
	 * 检测内嵌入的数据包中，存不存在翻译表名、字段名的数据，
	 * 类似于__bi_translated_table_names__、__bi_translated_field_names__等.
	 */
	private static boolean checkExistOfEmbbededTableData() throws TableDataException {
		// If either embedded table data set is missing, the check fails at once without building
		// any data model.
		TableData tableData4Table = DatasourceManager.getInstance().getTableData("__bi_translated_table_names__");
	  TableData tableData4Field = DatasourceManager.getInstance().getTableData("__bi_translated_field_names__");
	  
	  if (tableData4Table == null || tableData4Field == null) {
	  	return false;
	  }
	  
	  Calculator cal = Calculator.createCalculator();
	  DataModel dm4Table = tableData4Table.createDataModel(cal);
	  DataModel dm4Field = tableData4Field.createDataModel(cal);

    // Column names are lowercased as map keys, so matching ignores case. Only presence matters, so
    // a repeated name just keeps its last index.
    Map<String, Integer> columnNameMap4Table = new HashMap<String, Integer>();
    int cCount = dm4Table.getColumnCount();
    for (int i = 0; i < cCount; i++) {
    	String columnName = dm4Table.getColumnName(i);
    	if (columnName != null) {
    		columnNameMap4Table.put(columnName.toLowerCase(), new Integer(i));
    	}
    }
    // Every required name must be present and extra columns are ignored. For example, a table set
    // without translated_table_name fails the check.
    for (int i = 0; i < AVAILABLE_COLUMN_NAMES_2_TRANSLATE_TABLE.length; i++) {
    	if (columnNameMap4Table.get(AVAILABLE_COLUMN_NAMES_2_TRANSLATE_TABLE[i]) == null) {
    		return false;
    	}
    }
    
    Map<String, Integer> columnNameMap4Field = new HashMap<String, Integer>();
    cCount = dm4Field.getColumnCount();
    for (int i = 0; i < cCount; i++) {
    	String columnName = dm4Field.getColumnName(i);
    	if (columnName != null) {
    		columnNameMap4Field.put(columnName.toLowerCase(), new Integer(i));
    	}
    }
    for (int i = 0; i < AVAILABLE_COLUMN_NAMES_2_TRANSLATE_FIELD.length; i++) {
    	if (columnNameMap4Field.get(AVAILABLE_COLUMN_NAMES_2_TRANSLATE_FIELD[i]) == null) {
    		return false;
    	}
    }
    
    return true;
	}
	
	/**
	 * Returns the first column whose lowercased name equals name. If none matches, it returns
	 * defaultIndex, the name's position in the required list, so unnamed or renamed columns are
	 * read by position.
	 */
	private static int columnIndex(DataModel dm, String name, int defaultIndex) throws TableDataException {
		int cCount = dm.getColumnCount();
		for (int i = 0; i < cCount; i++) {
			String columnName = dm.getColumnName(i);
			if (columnName != null && ComparatorUtils.equals(columnName.toLowerCase(), name)) {
				return i;
			}
		}
		return defaultIndex;
	}
	
	/**
	 * Map key for one table. Any of its three parts may be null, and a null schema is a distinct
	 * value.
	 */
	private static class ConnectionSchemaTable {
		private String connectionName;
		private String schemaName;
		private String tableName;
		
		public ConnectionSchemaTable(String connectionName, String schemaName, 
				String tableName) {
			this.connectionName = connectionName;
			this.schemaName = schemaName;
			this.tableName = tableName;
		}
		
		/**
		 * Sums the part hashes and uses fixed constants for null parts, so ("c", null, "t") hashes
		 * as "c".hashCode() + 88 + "t".hashCode() and matches any equal key.
		 */
		public int hashCode() {
			return  (connectionName == null ? 77 : connectionName.hashCode())
					+ (schemaName == null ? 88 : schemaName.hashCode())
					+ (tableName == null ? 99 : tableName.hashCode());
		}
		
		/**
		 * Compares all three parts with ComparatorUtils.equals, so two null schemas count as
		 * equal.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof ConnectionSchemaTable)) {
				return false;
			}
			 
			ConnectionSchemaTable cst = (ConnectionSchemaTable)obj;
			
			return ComparatorUtils.equals(connectionName, cst.connectionName)
					&& ComparatorUtils.equals(schemaName, cst.schemaName)
					&& ComparatorUtils.equals(tableName, cst.tableName);
		}
	}
	
	/**
	 * Collects one table's translations. translatedFieldNames maps a field name to its translated
	 * name, which may be null.
	 */
	private static class TranslatedTable {
		private String translatedTableName;
		private Map translatedFieldNames = new HashMap();
	}
}
