/*
 * Describes one input of a BAPI call and the report parameter that supplies it, with chaining
 * setters. It is saved as a SAPInput element with one attribute per field.
 * CustomFunctionSAPTableData uses paraName and corresPara to build its input map and copies all
 * six fields into its config rows.
 */
package com.fr.data.impl.sap;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class SAPInput implements XMLable {

	private String no;
	private String paraName;
	private String type;
	private String returnName;
	private String dataType;
	/**
	 * Name of the report parameter whose evaluated value is passed under paraName.
	 */
	private String corresPara;
	
	public SAPInput(){
		
	}

	public String getNo() {
		return no;
	}

	public SAPInput setNo(String no) {
		this.no = no;
		return this;
	}

	public String getParaName() {
		return paraName;
	}

	public SAPInput setParaName(String paraName) {
		this.paraName = paraName;
		return this;
	}

	public String getType() {
		return type;
	}

	public SAPInput setType(String type) {
		this.type = type;
		return this;
	}

	public String getReturnName() {
		return returnName;
	}

	public SAPInput setReturnName(String returnName) {
		this.returnName = returnName;
		return this;
	}

	public String getDataType() {
		return dataType;
	}

	public SAPInput setDataType(String dataType) {
		this.dataType = dataType;
		return this;
	}

	public String getCorresPara() {
		return corresPara;
	}

	public SAPInput setCorresPara(String corresPara) {
		this.corresPara = corresPara;
		return this;
	}

	/**
	 * The same six String references are assigned again onto the object that super.clone returns.
	 */
	public Object clone() throws CloneNotSupportedException{
		SAPInput cloned = (SAPInput) super.clone();
		cloned.setNo(this.no);
		cloned.setParaName(this.paraName);
		cloned.setType(this.type);
		cloned.setReturnName(this.returnName);
		cloned.setDataType(this.dataType);
		cloned.setCorresPara(this.corresPara);
		return cloned;
	}
	
	/**
	 * Acts only when the reader is on a SAPInput node; a missing attribute leaves its field
	 * unchanged instead of setting it to null.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && reader.getTagName().equals("SAPInput")) {
			String tmp = null;

			if ((tmp = reader.getAttrAsString("no", null)) != null) {
				this.setNo(tmp);
			}
			if ((tmp = reader.getAttrAsString("paraName", null)) != null) {
				this.setParaName(tmp);
			}
			if ((tmp = reader.getAttrAsString("type", null)) != null) {
				this.setType(tmp);
			}
			if ((tmp = reader.getAttrAsString("returnName", null)) != null) {
				this.setReturnName(tmp);
			}
			if ((tmp = reader.getAttrAsString("dataType", null)) != null) {
				this.setDataType(tmp);
			}
			if ((tmp = reader.getAttrAsString("corresPara", null)) != null) {
				this.setCorresPara(tmp);
			}
		}
	}
	
	/**
	 * Writes all six attributes under the names that readXML looks up.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("SAPInput");
		writer.attr("no", this.no);
		writer.attr("paraName", this.paraName);
		writer.attr("type", this.type);
		writer.attr("returnName", this.returnName);
		writer.attr("dataType", this.dataType);
		writer.attr("corresPara", this.corresPara);
		writer.end();
	}
	
}
