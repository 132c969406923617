/*
 * SAP table data built from three user-entered texts: a table name, select columns separated by
 * commas or lines, and optional where conditions. createDataModel resolves them against the
 * current parameters, splits them with the parent's helpers and hands the result to
 * SimpleGeneralQuerySAPDataModel. The texts are stored as a SGQSAPTableDataAttr tableName
 * attribute and as SCS and WCS text children.
 */
package com.fr.data.impl.sap;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Class for SAP generalquery.
 */
public class SimpleGeneralQuerySAPTableData extends SAPTableData {
	private String tableName;
	private String selectClaus;
	private String whereClaus;
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setSelectClaus(String selectClaus) {
		this.selectClaus = selectClaus;
	}

	public String getSelectClaus() {
		return this.selectClaus;
	}
	
	public void setWhereClaus(String whereClaus) {
		this.whereClaus = whereClaus;
	}

	public String getWhereClaus() {
		return this.whereClaus;
	}
	
	public DataModel createDataModel(Calculator calculator) {
		// Without a table name or select text, no model is made and null is returned. The where
		// text may be blank, which gives a null where array.
		if (StringUtils.isBlank(this.tableName) || StringUtils.isBlank(this.selectClaus)) {
			return null;
		}
		Parameter[] ps = this.processParameters(calculator);
		String tName = trimString(ParameterHelper.analyzeCurrentContextTableData4Templatee(this.tableName, ps));
		String[] sCaul = rightString(this.selectClaus, ps);
		String[] wCaul = rightString(this.whereClaus, ps);
		// Pads '=' in the where entries in place before they reach the model.
		rightWhereString(wCaul);
		return new SimpleGeneralQuerySAPDataModel(this.connectionName, tName, sCaul, wCaul);
	}
	
	public void readXML(XMLableReader reader) {
		// super.readXML handles the connection name and the parent's nodes first. A missing
		// tableName attribute keeps the current name.
		super.readXML(reader);		
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if("SGQSAPTableDataAttr".equals(tagName)) {
	            String tableNameStr =  reader.getAttrAsString("tableName", null);
	            if (tableNameStr != null) {
	                this.setTableName(tableNameStr);
	            }
            } else if ("WCS".equals(tagName)) {
            	String wcs = reader.getElementValue();
            	if (wcs != null) {
            		setWhereClaus(wcs);
            	}
            } else {
            	if ("SCS".equals(tagName)) {
            		String scs = reader.getElementValue();
            		if (scs != null) {
            			this.setSelectClaus(scs);
            		}
            	}
            }
        } 		
	}
	
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);		
		writer.startTAG("SGQSAPTableDataAttr");
		if (this.tableName != null) {
			writer.attr("tableName", this.getTableName());
		}
		writer.end();
		// Null select or where text writes no element, and readXML then leaves that field as it
		// is.
		if (this.selectClaus != null) {
			writer.startTAG("SCS");
			writer.textNode(this.selectClaus);
			writer.end();
		}
		if (this.whereClaus != null) {
			writer.startTAG("WCS");
			writer.textNode(this.whereClaus);
			writer.end();
		}
	}
}
