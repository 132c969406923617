/*
 * Describes one output column of a BAPI call by number, column name, type and data type. It is
 * saved as a SAPOutput element with one attribute per field. CustomFunctionSAPTableData takes
 * colName from each output, in list order, as the data model's column names.
 */
package com.fr.data.impl.sap;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class SAPOutput implements XMLable{

	private String no;
	private String colName;
	private String type;
	private String dataType;
	
	public SAPOutput() {
		
	}

	public String getNo() {
		return no;
	}

	public SAPOutput setNo(String no) {
		this.no = no;
		return this;
	}

	public String getColName() {
		return colName;
	}

	public SAPOutput setColName(String colName) {
		this.colName = colName;
		return this;
	}

	public String getType() {
		return type;
	}

	public SAPOutput setType(String type) {
		this.type = type;
		return this;
	}

	public String getDataType() {
		return dataType;
	}

	public SAPOutput setDataType(String dataType) {
		this.dataType = dataType;
		return this;
	}

	/**
	 * The row order is fixed: number, column name, type, data type.
	 */
	public String[] toTableModelData() {
		return new String[] {this.no, this.colName, this.type, this.dataType};
	}
	
	public Object clone() throws CloneNotSupportedException{
		SAPOutput sapOutput = new SAPOutput();
		sapOutput.setNo(this.no);
		sapOutput.setColName(this.colName);
		sapOutput.setType(this.type);
		sapOutput.setDataType(this.dataType);
		return super.clone();
	}
	
	/**
	 * Acts only when the reader is on a SAPOutput node; absent attributes leave their fields
	 * unchanged.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && reader.getTagName().equals("SAPOutput")) {
			String tmp = null;

			if ((tmp = reader.getAttrAsString("no", null)) != null) {
				this.setNo(tmp);
			}
			if ((tmp = reader.getAttrAsString("colName", null)) != null) {
				this.setColName(tmp);
			}
			if ((tmp = reader.getAttrAsString("type", null)) != null) {
				this.setType(tmp);
			}
			if ((tmp = reader.getAttrAsString("dataType", null)) != null) {
				this.setDataType(tmp);
			}
		}
	}
	
	/**
	 * The attribute names match the ones readXML reads back.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("SAPOutput");
		writer.attr("no", this.no);
		writer.attr("colName", this.colName);
		writer.attr("type", this.type);
		writer.attr("dataType", this.dataType);
		writer.end();
	}
}
