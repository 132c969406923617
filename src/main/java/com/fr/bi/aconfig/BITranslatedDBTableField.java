/*
 * Pairs one database field name with its translation and writes and reads both as the source and
 * translated attributes of a single XML tag.
 */
package com.fr.bi.aconfig;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class BITranslatedDBTableField implements XMLable {

	private static final long serialVersionUID = 874843579784223142L;
	public static final String XML_TAG = "BITranslatedDBTableField";
	
	private String dbFieldName;
	private String translatedFieldName;
	
	public BITranslatedDBTableField(){
		
	}
	
	public BITranslatedDBTableField(String dbFieldName){
		this.dbFieldName = dbFieldName;
	}
	
	public void saveTranslatedFieldName(String translatedName, boolean overwrite){
		// Replaces the translation when overwrite is set or the current one is blank; for example,
		// with "Qty" stored, overwrite false and "Quantity" passed, "Qty" stays.
		if(overwrite || StringUtils.isBlank(translatedFieldName)){
			translatedFieldName = translatedName;
		}
	}
	
	public String getDbFieldName(){
		return dbFieldName;
	}
	
	public String getTranslatedFieldName(){
		return translatedFieldName;
	}
	
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("BITranslatedDBTableField");
		writer.attr("source", dbFieldName)
			.attr("translated", translatedFieldName);
		writer.end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Reads the attributes on every call, with no isAttr check; a missing attribute gives
		// null.
		dbFieldName = reader.getAttrAsString("source", null);
		translatedFieldName = reader.getAttrAsString("translated", null);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException{
		// Both fields are Strings, so the shallow copy from super.clone is enough.
		return super.clone();
	}
	
}
