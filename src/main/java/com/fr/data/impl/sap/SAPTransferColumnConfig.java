/*
 * One column mapping of a transfer: the target column name, whether it is a key column, and a
 * value object. It is stored as an SAPCC element with name and isKey attributes, with the value
 * written through BaseXMLUtils; equals compares all three fields.
 */
package com.fr.data.impl.sap;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class SAPTransferColumnConfig implements XMLable {
	
	public static final String XML_TAG = "SAPCC";

	private boolean isKey;
	private Object value;
	private String columnName;
	
	public SAPTransferColumnConfig() {
		
	}
	
	public SAPTransferColumnConfig(boolean isKey, Object value, String columnName) {
		this.isKey = isKey;
		this.value = value;
		this.columnName = columnName;
	}

	public boolean isKey() {
		return isKey;
	}

	public void setKey(boolean isKey) {
		this.isKey = isKey;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing name keeps the current one, while a missing isKey resets the flag to
            // false.
            String tmpColumnName = reader.getAttrAsString("name", null);
            if (tmpColumnName != null) {
                this.setColumnName(tmpColumnName);
            }
            this.setKey(reader.getAttrAsBoolean("isKey", false));
        }
        if (reader.isChildNode()) {
        	// Any child other than an O element sets the value to an empty string rather than
        	// leaving it unchanged.
        	Object cValue = "";
        	if ("O".equals(reader.getTagName())) {
        		cValue = BaseXMLUtils.readObject(reader);
        	}
        	this.setValue(cValue);
        }
	}
    
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
        		.attr("name", this.getColumnName())
        		.attr("isKey", this.isKey());
 	    // The value goes through BaseXMLUtils, the same helper readXML uses to read it back.
 	    BaseXMLUtils.writeObject(writer, this.getValue());
        writer.end();
    }
    
	@Override
	public boolean equals(Object obj) {
		return obj instanceof SAPTransferColumnConfig
			&& ((SAPTransferColumnConfig)obj).isKey == this.isKey 
			&& ComparatorUtils.equals(((SAPTransferColumnConfig)obj).columnName, this.columnName) 
			&& ComparatorUtils.equals(((SAPTransferColumnConfig)obj).value, this.value);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SAPTransferColumnConfig cc = (SAPTransferColumnConfig)super.clone();
		// value只复制引用,可变对象会与克隆对象共享
		return cc;
	}

}
