/*
 * Holds one SAP-to-database transfer setting: the name of an SAP table data, the target connection
 * name and Table, a submit type, and an ordered list of column configs. readXML and writeXML
 * round-trip it as an SAPTRANSFER element. Its attributes carry the names and type, and the Table
 * and each SAPCC column config appear as children in list order. clone gives the copy its own list
 * and its own Table.
 */
package com.fr.data.impl.sap;

import com.fr.data.core.db.dml.Table;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class SAPTransfer implements XMLable {
	
    public static final String XML_TAG = "SAPTRANSFER";
    /**
     * Submit types 0 to 3 are stored in submitType; the setter accepts any int without checking it
     * against these.
     */
    public static final int SUBMIT_TYPE_INSERT = 0;
    public static final int SUBMIT_TYPE_INTELLI = 1;
    public static final int SUBMIT_TYPE_UPDATE = 2;
    public static final int SUBMIT_TYPE_DELETE = 3;
	
	// SAP参数数据集
	private String SAPTableDataName;
	
	// 导入到的数据连接名
	private String exportDataBaseName;
	
	// 导入到的数据库表
	private Table exportTable;
		
	// 类型 具体见SUBMIT_TYPE_INSERT...
	private int submitType = SUBMIT_TYPE_INSERT;
	
	// 列配置
	private List columnConfigList = new ArrayList();
	
	public SAPTransfer() {
		
	}

	public String getSAPTableDataName() {
		return SAPTableDataName;
	}

	public void setSAPTableDataName(String tableDataName) {
		this.SAPTableDataName = tableDataName;
	}

	public String getExportDataBaseName() {
		return exportDataBaseName;
	}

	public void setExportDataBaseName(String exportDataBaseName) {
		this.exportDataBaseName = exportDataBaseName;
	}

	public Table getExportTable() {
		return exportTable;
	}

	public void setExportTable(Table exportTable) {
		this.exportTable = exportTable;
	}
	
	public int getColumnConfigCount() {
		return this.columnConfigList.size();
	}
	
	public void addColumnConfig(SAPTransferColumnConfig cc) {
		this.columnConfigList.add(cc);
	}
	
	public SAPTransferColumnConfig getColumnConfig(int index) {
		// An out-of-range index throws IndexOutOfBoundsException from the list.
		return (SAPTransferColumnConfig)this.columnConfigList.get(index);
	}
	
	public void removeAllColumnConfig() {
		this.columnConfigList.clear();
	}
	
	public SAPTransferColumnConfig[] getColumnConfigs() {
		// Returns a new array on each call, but its elements are the stored configs, not copies.
		return (SAPTransferColumnConfig[]) this.columnConfigList.toArray(new SAPTransferColumnConfig[0]);
	}
		
	/**
	 * Return type.
	 * 
	 * @return SUBMIT_TYPE_INSERT...
	 */
	public int getSubmitType() {
		return submitType;
	}
	
	/**
	 * Set Type.
	 * 
	 * @param submitType SUBMIT_TYPE_INSERT...
	 */
	public void setSubmitType(int submitType) {
		this.submitType = submitType;
	}
	
    /**
     * According to xmlTag to read object.
     * 
     * @see XMLable#readXML(XMLableReader)
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
			// The attribute pass comes first, so clearing here stops configs from piling up when
			// the same object reads XML again. A missing stype falls back to insert.
			this.removeAllColumnConfig();
			this.SAPTableDataName = reader.getAttrAsString("sapname", null);
			this.exportDataBaseName = reader.getAttrAsString("dbname", null);		    
			this.submitType = reader.getAttrAsInt("stype", SUBMIT_TYPE_INSERT);
        } else if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
        	if ("Table".equals(tagName)) {
        		// Each Table child replaces exportTable with a freshly read one.
        		exportTable = new Table();
	            reader.readXMLObject(this.exportTable);
        	} else if (SAPTransferColumnConfig.XML_TAG.equals(tagName)) {
        		SAPTransferColumnConfig sapCConfig = new SAPTransferColumnConfig();
        		reader.readXMLObject(sapCConfig);
        		this.addColumnConfig(sapCConfig);
        	}
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
				.attr("sapname", this.SAPTableDataName)
				.attr("dbname", this.exportDataBaseName)
				.attr("stype", this.submitType);
        if (this.exportTable != null) {
        	this.exportTable.writeXML(writer);
        }
        for (int i = 0; i < this.columnConfigList.size(); i++) {
            SAPTransferColumnConfig cc = (SAPTransferColumnConfig)this.columnConfigList.get(i);
            cc.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
    	SAPTransfer cloned = (SAPTransfer)super.clone();
    	cloned.columnConfigList = new ArrayList();
    	for (int i = 0; i < this.columnConfigList.size(); i++) {
    		cloned.columnConfigList.add(this.columnConfigList.get(i));
    	}
    	if (this.exportTable != null) {
    		cloned.exportTable = (Table)this.exportTable.clone();
    	}
        return cloned;
    }
    
}
