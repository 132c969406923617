/*
 * Stores the translated table and field names for one database connection as a list of schemas,
 * each holding its tables. getTableTranslater walks from schema to table and returns the table
 * entry as a BITableTranslater. saveTableTranslater walks the same path, adds any missing schema,
 * then passes the names down. Each level writes its own XML tag, readXML rebuilds the list one
 * child at a time, and clone copies every level.
 */
package com.fr.bi.aconfig;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class BITranslatedDB implements XMLable {

	private static final long serialVersionUID = -9110829054089342636L;
	public static final String XML_TAG = "BITranslatedDB";
	
	private String connectionName;
	/**
	 * Starts empty rather than null, so the loops below need no null check; entries are only ever
	 * appended.
	 */
	private BITranslatedDBSchema[] translatedSchemas = new BITranslatedDBSchema[0];
	
	public BITranslatedDB(){
		
	}
	
	public BITranslatedDB(String connectionName){
		this.connectionName = connectionName;
	}
	
	public String getConnectionName(){
		return this.connectionName;
	}
	
	//这里schemaName可以为null
	public BITableTranslater getTableTranslater(String schemaName, String tableName){
		for(int i = 0; i < translatedSchemas.length; i++){
			// A null schemaName matches only a schema stored with a null name; a non-null one is
			// compared ignoring case, so "DBO" finds "dbo".
			if(((schemaName == null) 
					&& (translatedSchemas[i].getSchemaName() == null)
					|| ((schemaName != null) 
							&& schemaName.equalsIgnoreCase(translatedSchemas[i].getSchemaName())))){
				// The first matching schema's answer is returned even when it is null, without
				// trying later schemas.
				return translatedSchemas[i].getTableTranslater(tableName);
			}
		}
		return null;
	}
	
	//overwrite:是否覆盖原有字段
	public void saveTableTranslater(String schemaName, String tableName, String translatedName, JSONArray array, boolean overwrite) throws JSONException{
		BITranslatedDBSchema translatedSchema = null;
		for(int i = 0; i < translatedSchemas.length; i++){
			// This match uses ComparatorUtils.equals, not the case-insensitive test that
			// getTableTranslater uses.
			if(ComparatorUtils.equals(schemaName, translatedSchemas[i].getSchemaName())){
				translatedSchema = translatedSchemas[i];
				break;
			}
		}
		if(translatedSchema == null){
			translatedSchema = new BITranslatedDBSchema(schemaName);
			translatedSchemas = ArrayUtils.add(translatedSchemas, translatedSchema);
		}
		translatedSchema.saveTableTranslater(tableName, translatedName, array, overwrite);
	}
	
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("BITranslatedDB");
		writer.attr("name", connectionName);
		for(int i = 0; i < translatedSchemas.length; i++){
			translatedSchemas[i].writeXML(writer);
		}
		writer.end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		if(reader.isAttr()){
			connectionName = reader.getAttrAsString("name", null);
			// The attribute pass clears any schemas already held, so a reused object ends up with
			// only what the XML lists.
			translatedSchemas = new BITranslatedDBSchema[0];
		} else if(reader.isChildNode() && BITranslatedDBSchema.XML_TAG.equals(reader.getTagName())){
			// Only child nodes tagged BITranslatedDBSchema reach here and any other child is
			// skipped; the new entry then reads its own name and tables.
			BITranslatedDBSchema newItem = new BITranslatedDBSchema();
			translatedSchemas = ArrayUtils.add(translatedSchemas, newItem);
			reader.readXMLObject(newItem);
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException{
		BITranslatedDB cloneItem = (BITranslatedDB)super.clone();
		// super.clone shares the array, so a fresh array of cloned schemas keeps later saves on
		// either copy from reaching the other.
		cloneItem.translatedSchemas = new BITranslatedDBSchema[translatedSchemas.length];
		for(int i = 0; i < translatedSchemas.length; i++){
			cloneItem.translatedSchemas[i] = (BITranslatedDBSchema)translatedSchemas[i].clone();
		}
		return cloneItem;
	}
}
