/*
 * Pairs a data set name with one of its columns, prints them as "name.column", and writes and
 * reads both through XML.
 */
package com.fr.data;

import com.fr.general.data.TableDataColumn;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class SimpleDSColumn implements XMLReadable, Serializable, Cloneable {
	private String dsName;//数据集的名字
	private TableDataColumn column;//数据列

	public SimpleDSColumn() {

	}

	public String getDsName() {
		return this.dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public TableDataColumn getColumn() {
		return this.column;
	}

	public void setColumn(TableDataColumn column) {
		this.column = column;
	}

	public String toString() {
		// A null name or column prints as "null", e.g. "null.null" for a new instance.
		return new StringBuffer().append(dsName).append(".").append(column).toString();
	}

	public void writeXML(XMLPrintWriter writer) {
		// The column is nested inside the SimpleDSColumn tag by TableDataColumn's own writer.
		writer.startTAG("SimpleDSColumn").attr("dsName", dsName);
		TableDataColumn.writeXML(writer, column);
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		if(reader.isAttr()){
			setDsName(reader.getAttrAsString("dsName", null));
		}
		// The column is reassigned on every call the reader makes, the attribute pass included, so
		// the value from the last call is kept.
		column = TableDataColumn.readXML(reader);
	}
}
