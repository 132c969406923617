/*
 * Groups the translated tables of one schema and finds a table by its database name. Saving finds
 * or appends the table entry and hands the names and field list on to it. The XML and clone logic
 * follow the same pattern as BITranslatedDB, one level down.
 */
package com.fr.bi.aconfig;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class BITranslatedDBSchema implements XMLable {

	private static final long serialVersionUID = -4954300586155167800L;
	public static final String XML_TAG = "BITranslatedDBSchema";
	
	private String schemaName;
	/**
	 * Starts empty and only grows through ArrayUtils.add, so the lookups can loop over it without
	 * a null check.
	 */
	private BITranslatedDBTable[] translatedTables = new BITranslatedDBTable[0];
	
	public BITranslatedDBSchema(){
		
	}
	
	public BITranslatedDBSchema(String schemaName){
		this.schemaName = schemaName;
	}
	
	public String getSchemaName(){
		return this.schemaName;
	}
	
	public BITableTranslater getTableTranslater(String dbTableName){
		for(int i = 0; i < translatedTables.length; i++){
			// A null table name never matches and the method gives null; otherwise the first entry
			// equal to it ignoring case wins.
			if(((dbTableName != null) 
					&& dbTableName.equalsIgnoreCase(translatedTables[i].getDbTableName()))){
				// The table entry itself is the BITableTranslater that callers receive.
				return translatedTables[i];
			}
		}
		return null;
	}
	
	public void saveTableTranslater(String dbTableName, String translatedTableName, JSONArray array, boolean overwrite) throws JSONException{
		BITranslatedDBTable translatedTable = null;
		for(int i = 0; i < translatedTables.length; i++){
			if(ComparatorUtils.equals(dbTableName, translatedTables[i].getDbTableName())){
				translatedTable = translatedTables[i];
				break;
			}
		}
		if(translatedTable == null){
			translatedTable = new BITranslatedDBTable(dbTableName);
			// A new table starts with no translated name and no fields, and the save call below
			// fills them in.
			translatedTables = ArrayUtils.add(translatedTables, translatedTable);
		}
		translatedTable.saveTableTranslater(translatedTableName, array, overwrite);
	}
	
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("BITranslatedDBSchema");
		writer.attr("name", schemaName);
		for(int i = 0; i < translatedTables.length; i++){
			translatedTables[i].writeXML(writer);
		}
		writer.end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		if(reader.isAttr()){
			schemaName = reader.getAttrAsString("name", null);
			// Resetting the list on the attribute pass keeps a reused object from mixing old
			// tables with the ones being read.
			translatedTables = new BITranslatedDBTable[0];
		} else if(reader.isChildNode() && BITranslatedDBTable.XML_TAG.equals(reader.getTagName())){
			BITranslatedDBTable newItem = new BITranslatedDBTable();
			translatedTables = ArrayUtils.add(translatedTables, newItem);
			reader.readXMLObject(newItem);
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException{
		BITranslatedDBSchema cloneItem = (BITranslatedDBSchema)super.clone();
		// A fresh array of cloned tables, so the copy and the original share no table entries.
		cloneItem.translatedTables = new BITranslatedDBTable[translatedTables.length];
		for(int i = 0; i < translatedTables.length; i++){
			cloneItem.translatedTables[i] = (BITranslatedDBTable)translatedTables[i].clone();
		}
		return cloneItem;
	}
}
