/*
 * Holds the data source name and the DML config that DBCommitWrapper executes, and reads and
 * writes them as XML. Reading accepts an Attributes tag that may carry a connection name, or a
 * table name that becomes a new IntelliDMLConfig, and Column tags add column configs only to an
 * IntelliDMLConfig. The order of child tags matters: a Column read before an IntelliDMLConfig is
 * set is dropped.
 */
package com.fr.write;

import com.fr.base.BaseXMLUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.IntelliDMLConfig;

/**
 * 数据库写入对象
 */
public class DBManipulation implements XMLable {
	
	private String dbName = null;
	
	private DMLConfig dmlConfig;
	

	/**
	 * 查找使用的dsName
	 * @return dsName
	 * @see #setDBName
	 * @see #setDmlConfig
	 * @see #getDmlConfig
	 */
	public String getDBName() {
		return dbName;
	}

	/**
	 * 设置使用的dsName
	 * @param dbName dsName
	 * @see #getDBName
	 * @see #setDmlConfig
	 * @see #getDmlConfig
	 */
	public void setDBName(String dbName) {
		this.dbName = dbName;
	}
	/**
	 * 获取用来在DB中执行Insert,Update和Delete的设置类
	 * */
	public DMLConfig getDmlConfig() {
		return dmlConfig;
	}
	
	/**
	 * 设置用来在DB中执行Insert,Update和Delete的设置类
	 * */
	public void setDmlConfig(DMLConfig dmlConfig) {
		this.dmlConfig = dmlConfig;
	}
		
	/**
	 * 输出XML
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The name goes out as dsName, the same attribute readXML reads back.
		writer.startTAG("Attributes").attr("dsName", getDBName()).end();
		
		GeneralXMLTools.writeXMLable(writer, this.dmlConfig, "DMLConfig");
	}
	
	/**
	 * 读xml
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("DMLConfig".equals(tagName)) {
				setDmlConfig(BaseXMLUtils.readDMLConfig(reader));
			} else if ("Attributes".equals(tagName)) {
				// A missing dsName leaves the current name unchanged rather than setting null.
				String conName = reader.getAttrAsString("dsName", null); //兼容老版本.
				if (conName != null) {
					setDBName(conName);
				}

				String packageName = reader.getAttrAsString("schemaName", null);
				String tableName = reader.getAttrAsString("tableName", null);
				// A tableName attribute replaces any DML config already read with an
				// IntelliDMLConfig for that schema and table; the schema may be null.
				if (tableName != null) {//兼容老版本
					IntelliDMLConfig idc = new IntelliDMLConfig();
					idc.setTable(new Table(packageName, tableName));
					this.setDmlConfig(idc);
				}
			} else if ("Column".equals(tagName)) {
				String cn= reader.getAttrAsString("name", null);
				boolean	primaryKey = reader.getAttrAsBoolean("isKey", false);
				boolean skipNoneUpdate = reader.getAttrAsBoolean("skipUnmodified", false);

				DMLConfig config = getDmlConfig();
				if (config instanceof IntelliDMLConfig) {
					config.addColumnConfig(new ColumnConfig(cn, readColumnValue(reader), primaryKey, skipNoneUpdate));
				}
			}
		}
	}

	/**
	 * Builds the value of a Column tag from its child element: ColumnRow tags give a cell position
	 * with column and row defaulting to 0, Parameter and Object or O tags go through BaseXMLUtils,
	 * and other tags are skipped.
	 */
	public static Object readColumnValue(XMLableReader base) {
		XMLObject xmlob = new XMLObject(""){
			public void readXML(XMLableReader reader) {
				if(reader.isChildNode()){
					String tagName = reader.getTagName();
					
					if("ColumnRow".endsWith(tagName)){
						obj = ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0));
					}else if("Parameter".equals(tagName)){
						obj = BaseXMLUtils.readParameter(reader);
					}else if("Object".equals(tagName) || "O".equals(tagName)){
						obj = BaseXMLUtils.readObject(reader);
					}
				}
			}                                                                       			
		};
		
		base.readXMLObject(xmlob);
		
		return xmlob.getObject();
	}
	
	public String toString() {
		return dmlConfig == null ? "" : dmlConfig.toString();
	}
	
	/**
	 * Deep-copies the DML config so edits to the clone's config do not reach this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		DBManipulation dbMani = (DBManipulation) super.clone();
		
		if(this.dmlConfig != null) {
			dbMani.dmlConfig = (DMLConfig) this.dmlConfig.clone();
		}
		
		return dbMani;
	}
		
}
