/*
 * Wraps an optional Dictionary and maps a field value through it with getSemanticName, returning
 * null when no dictionary is set or when a database dictionary uses a named connection whose name
 * is null. The dictionary is set by setDictionay, by parseJSON, which always builds a
 * DatabaseDictionary from non-null JSON, or by readXML, which accepts a "Dictionary" or "Dict"
 * child or builds a CustomDictionary from a "ColumnMap" child. writeXML writes the dictionary back
 * through DataXMLUtils, and equals and clone both act on the dictionary.
 */
package com.fr.data;

import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DatabaseDictionary;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Semantic implements Cloneable, Serializable, XMLable {

    private Dictionary dictionary;

    public Semantic() {

    }

    public void setDictionay(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return this.dictionary;
    }

    public Object getSemanticName(String field, Calculator cal) {
        if (dictionary == null) {
            return null;
        }
        if (dictionary instanceof DatabaseDictionary) {
            // A named connection with a null name counts as unconfigured, so null is returned
            // without consulting the dictionary.
            if (dictionary instanceof DatabaseDictionary && ((DatabaseDictionary) dictionary).getDatabaseConnection() instanceof NameDatabaseConnection &&
                    ((NameDatabaseConnection) ((DatabaseDictionary) dictionary).getDatabaseConnection()).getName() == null) {
                return null;
            }
        }
        return dictionary.get(field, cal);
    }
    
	/**
	 * Only a database dictionary yields JSON; a custom dictionary or none gives null, so a round
	 * trip through parseJSON keeps only database dictionaries.
	 */
	public JSONObject createJSON() throws Exception{
    	if (dictionary instanceof DatabaseDictionary){
    		DatabaseDictionary dict = (DatabaseDictionary)dictionary;
        	return dict.createJSON();
    	}
    	return null;
    }

	public void parseJSON(JSONObject jo) throws Exception {
		// Null JSON leaves the current dictionary as it is; any other JSON replaces it.
		if (jo == null) {
			return;
		}
		DatabaseDictionary dict = new DatabaseDictionary();
		dict.parseJSON(jo);
		setDictionay(dict);
	}
	
	public void readXML(XMLableReader reader) {
        // The attribute pass clears the dictionary first, so a reused instance does not keep an
        // old one when the element has no dictionary child.
        if (reader.isAttr()) {
            dictionary = null;
        }
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("Dictionary".equals(tmpName) || "Dict".equals(tmpName)) {
                dictionary = DataXMLUtils.readXMLDictionary(reader);
            } else if ("ColumnMap".equals(tmpName)) {
                // Each Column child adds its name attribute as a key and its semantic attribute as
                // the value, in document order.
                final CustomDictionary dict = new CustomDictionary();
                final List keyList = new ArrayList();
                final List valueList = new ArrayList();
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if ("Column".equals(reader.getTagName())) {
                            String name = reader.getAttrAsString("name", null);
                            // A column without a name is skipped, while a missing semantic is
                            // still stored as a null value.
                            if (name == null) {
                                return;
                            }
                            String semantic = reader.getAttrAsString("semantic", null);
                            keyList.add(name);
                            valueList.add(semantic);
                        }

                    }
                });
                dict.setKV(keyList.toArray(), valueList.toArray());
                // An empty map leaves the dictionary unchanged, so a ColumnMap with no named
                // columns gives null after the attribute pass.
                if (dict.size() > 0) {
                    dictionary = dict;
                }
            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        // With no dictionary nothing is written, and reading that XML back gives a null
        // dictionary.
        if (dictionary != null) {
            DataXMLUtils.writeXMLDictionary(writer, dictionary);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof Semantic
               && ComparatorUtils.equals(dictionary, ((Semantic) obj).dictionary);
    }

    public Object clone() throws CloneNotSupportedException {
        Semantic semantic = (Semantic) super.clone();
        // The dictionary is cloned too, so changes to the copy's dictionary do not reach the
        // original.
        if (dictionary != null) {
            semantic.setDictionay((Dictionary) dictionary.clone());
        }
        return semantic;
    }

}
