/*
 * Holds the translated name of one database table and the translations of its fields, and answers
 * lookups through BITableTranslater. saveTableTranslater merges a JSON list of fields into the
 * stored entries, and overwrite decides whether existing translations are replaced. The data goes
 * to and from XML as source/translated attribute pairs, with each field as a child tag.
 */
package com.fr.bi.aconfig;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class BITranslatedDBTable implements BITableTranslater, XMLable {

	private static final long serialVersionUID = -5873628092889628915L;
	public static final String XML_TAG = "BITranslatedDBTable";
	
	private String dbTableName;
	private String translatedTableName;
	private BITranslatedDBTableField[] translatedFields = new BITranslatedDBTableField[0];
	
	public BITranslatedDBTable(){
		
	}
	
	public BITranslatedDBTable(String dbTableName){
		this.dbTableName = dbTableName;
	}
	
	public String getDbTableName(){
		return this.dbTableName;
	}
	
	//查找不到就返回原来的名字吧
	public String translateFieldName(String dbFieldName){
		// Field names are compared ignoring case; a null name matches nothing and comes back as
		// null.
		for(int i = 0; i < translatedFields.length; i++){
			if(((dbFieldName != null) 
					&& dbFieldName.equalsIgnoreCase(translatedFields[i].getDbFieldName()))){
				return translatedFields[i].getTranslatedFieldName();
			}
		}
		return dbFieldName;
	}
	
	/**
	 * Both arguments are ignored; the result is the stored translated name, which is null if none
	 * was ever saved.
	 */
	public String translateTableName(String schemaName, String tableName){
		return translatedTableName;
	}
	
	public void saveTableTranslater(String translatedName, JSONArray array, boolean overwrite) throws JSONException{
		// Example: with "Sales" stored and "Revenue" passed, overwrite true gives "Revenue" and
		// overwrite false keeps "Sales"; a blank or null stored name is always replaced.
		if(overwrite || StringUtils.isBlank(translatedTableName)){
			translatedTableName = translatedName;
		}
		int len = array.length();
		for(int i = 0; i < len; i++){
			JSONObject obj = array.getJSONObject(i);
			// Each element must be a JSON object that has field_name; field_name_text is optional.
			String dbFieldName = obj.getString("field_name");
			// Stays null when field_name_text is absent, so with overwrite true the field's stored
			// translation is set to null.
			String translated = null;
			if(obj.has("field_name_text")){
				translated = obj.getString("field_name_text");
			}
			BITranslatedDBTableField translatedField = null;
			for(int j = 0; j < translatedFields.length; j++){
				// This is an exact match through ComparatorUtils.equals, unlike the
				// case-insensitive lookup in translateFieldName.
				if(ComparatorUtils.equals(dbFieldName, translatedFields[j].getDbFieldName())){
					translatedField = translatedFields[j];
					break;
				}
			}
			if(translatedField == null){
				translatedField = new BITranslatedDBTableField(dbFieldName);
				translatedFields = ArrayUtils.add(translatedFields, translatedField);
			}
			translatedField.saveTranslatedFieldName(translated, overwrite);
		}
	}
	
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("BITranslatedDBTable");
		// These attribute names are the ones readXML reads back.
		writer.attr("source", dbTableName)
			.attr("translated", translatedTableName);
		for(int i = 0; i < translatedFields.length; i++){
			translatedFields[i].writeXML(writer);
		}
		writer.end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		if(reader.isAttr()){
			dbTableName = reader.getAttrAsString("source", null);
			translatedTableName = reader.getAttrAsString("translated", null);
			// Clearing on the attribute pass drops fields from any earlier read before the child
			// nodes are added.
			translatedFields = new BITranslatedDBTableField[0];
		} else if(reader.isChildNode() && BITranslatedDBTableField.XML_TAG.equals(reader.getTagName())){
			BITranslatedDBTableField newItem = new BITranslatedDBTableField();
			translatedFields = ArrayUtils.add(translatedFields, newItem);
			reader.readXMLObject(newItem);
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException{
		BITranslatedDBTable cloneItem = (BITranslatedDBTable)super.clone();
		cloneItem.translatedFields = new BITranslatedDBTableField[translatedFields.length];
		for(int i = 0; i < translatedFields.length; i++){
			cloneItem.translatedFields[i] = (BITranslatedDBTableField)translatedFields[i].clone();
		}
		return cloneItem;
	}
}
