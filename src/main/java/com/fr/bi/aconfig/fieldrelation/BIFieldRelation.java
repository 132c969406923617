/*
 * Holds each table's derived columns, keyed by a BITableKey built from connection, schema and
 * table names. Group relations and formula relations are kept as arrays per table, and each table
 * has at most one union relation. readXML fills the maps from child tags: group and formula
 * entries are appended one at a time, while a union entry for the same table overwrites the
 * earlier one. writeXML emits the group relations, then the formula relations, then the union
 * relations, all inside one BIFieldRelation tag. The array getters return an empty array instead
 * of null for a table with no entries, so getAllAddedField can join the two arrays without checks.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BIFieldRelation implements XMLable{
	private static final long serialVersionUID = -4501047344590675646L;
	public static final String XML_TAG = "BIFieldRelation";
	public static final String FIELD_GROUP_RELATION = "GROUP_RELATION";
	public static final String FIELD_FORMULA_RELATION = "FORMULA_RELATION";
	/**
	 * Maps BITableKey to BIFieldGroupRelation[]; a push builds a new array and replaces the old
	 * one rather than growing it in place.
	 */
	private Map fieldGroupMap = new HashMap();
	/**
	 * Maps BITableKey to BIFieldFormulaRelation[]; it is public, so code outside this class can
	 * read or change it directly.
	 */
	public Map fieldFormulaMap = new HashMap();
	/**
	 * Maps BITableKey to one BIFieldUnionRelation, so a second union for the same table replaces
	 * the first instead of adding to it.
	 */
	public Map fieldUnionMap = new HashMap();

	// 实时获取增加后计算的列
	public BIAbstractFieldDefine[] getAllAddedField(String db_name, String schema_name, String table_name) {
		// Group columns come first and formula columns follow: with 2 group and 3 formula
		// relations, res has length 5 and the formula relations fill indexes 2 to 4.
		BIFieldGroupRelation[] fieldGroupRelations = this.getFieldGroupRelation(db_name, schema_name, table_name);
		BIFieldFormulaRelation[] fieldFormulaRelation = this.getFieldFormulaRelation(
				db_name, schema_name, table_name);
		BIAbstractFieldDefine[] res = new BIAbstractFieldDefine[fieldGroupRelations.length + fieldFormulaRelation.length];
		for (int i = 0; i < fieldGroupRelations.length; i++) {
			res[i] = fieldGroupRelations[i];
		}
		for (int i = 0; i < fieldFormulaRelation.length; i++) {
			res[i + fieldGroupRelations.length] = fieldFormulaRelation[i];
		}
		return res;
	}

	private void pushFieldGroupRelation(BIFieldGroupRelation fieldGroupRelation) {
		// The key comes from the relation's own names, so it lands under the same table that
		// getFieldGroupRelation later looks up with those names.
		BITableKey key = new BITableKey(fieldGroupRelation.getDbName(), fieldGroupRelation.getSchema(), fieldGroupRelation.getTableName());
		BIFieldGroupRelation[] res = (BIFieldGroupRelation[]) fieldGroupMap.get(key);
		if (res == null) {
			res = new BIFieldGroupRelation[0];
		}
		// The array grows by exactly one per push, so each push copies every earlier entry; for
		// example, the third push for a table copies two entries into a new array of three.
		BIFieldGroupRelation[] newRes = new BIFieldGroupRelation[res.length + 1];
		for (int i = 0; i < res.length; i++) {
			newRes[i] = res[i];
		}
		newRes[res.length] = fieldGroupRelation;
		fieldGroupMap.put(key, newRes);
	}

	private void pushFieldFormulaRelation(BIFieldFormulaRelation fieldFormulaRelation) {
		BITableKey key = new BITableKey(fieldFormulaRelation.getDbName(), fieldFormulaRelation.getSchema(), fieldFormulaRelation.getTableName());
		BIFieldFormulaRelation[] res = (BIFieldFormulaRelation[]) fieldFormulaMap.get(key);
		if (res == null) {
			res = new BIFieldFormulaRelation[0];
		}

		BIFieldFormulaRelation[] newRes = new BIFieldFormulaRelation[res.length + 1];
		for (int i = 0; i < res.length; i++) {
			newRes[i] = res[i];
		}
		newRes[res.length] = fieldFormulaRelation;
		fieldFormulaMap.put(key, newRes);
	}
	
	public void pushFieldUnionRelation(BIFieldUnionRelation fieldUnionRelation) {
		// Union relations use getSchemaName, where group and formula relations use getSchema, to
		// build the same kind of key.
		BITableKey key = new BITableKey(fieldUnionRelation.getDbName(), fieldUnionRelation.getSchemaName(), fieldUnionRelation.getTableName());
		fieldUnionMap.put(key, fieldUnionRelation);
	}
	
    public void removeFieldUnionRelation(BITableKey key){
        fieldUnionMap.remove(key);
    }

	public void pushFieldGroupRelationsInATable(String db_name, String schema, String table_name,
			BIFieldGroupRelation[] b) {
		BITableKey key = new BITableKey(db_name, schema, table_name);
		// Replaces the table's whole group array, dropping anything pushed earlier for that table.
		fieldGroupMap.put(key, b);
	}

	public void pushFieldFormulaRelationsInATable(String db_name, String schema, String table_name,
			BIFieldFormulaRelation[] f) {
		BITableKey key = new BITableKey(db_name, schema, table_name);
		// Replaces the table's whole formula array, in the same way as
		// pushFieldGroupRelationsInATable.
		fieldFormulaMap.put(key, f);
	}

	public BIFieldFormulaRelation[] getFieldFormulaRelation(String db_name, String schema_name, String tableName) {
		BITableKey key = new BITableKey(db_name, schema_name, tableName);
		BIFieldFormulaRelation[] res = (BIFieldFormulaRelation[]) fieldFormulaMap.get(key);
		if (res == null) {
			res = new BIFieldFormulaRelation[0];
		}
		return res;
	}
	
	public BIFieldUnionRelation getFieldUnionRelation(String db_name, String schema_name, String tableName) {
	    BITableKey key = new BITableKey(db_name, schema_name, tableName);
	    // Unlike the array getters, this returns null when the table has no union relation.
	    return (BIFieldUnionRelation) fieldUnionMap.get(key);
	}

	public BIFieldGroupRelation[] getFieldGroupRelation(String db_name, String schema_name, String tableName) {
		BITableKey key = new BITableKey(db_name, schema_name, tableName);
		BIFieldGroupRelation[] res = (BIFieldGroupRelation[]) fieldGroupMap.get(key);
		if (res == null) {
			res = new BIFieldGroupRelation[0];
		}
		return res;
	}

	@Override
	public void readXML(XMLableReader reader) {
		// The anonymous reader is called for each node under the BIFieldRelation tag, and only
		// child nodes with a known tag produce a relation.
		reader.readXMLObject(new XMLReadable() {
			@Override
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					if (ComparatorUtils.equals(reader.getTagName(), "BIFieldGroupRelation")) {
						BIFieldGroupRelation br = new BIFieldGroupRelation();
						reader.readXMLObject(br);
						pushFieldGroupRelation(br);
					} else if (ComparatorUtils.equals(reader.getTagName(), "BIFieldFormulaRelation")) {
						BIFieldFormulaRelation fer = new BIFieldFormulaRelation();
						reader.readXMLObject(fer);
						pushFieldFormulaRelation(fer);
					} else if (ComparatorUtils.equals(reader.getTagName(), "BITwoFieldUnionRelation")) {
                        BITwoFieldUnionRelation fer = new BITwoFieldUnionRelation();
						reader.readXMLObject(fer);
						pushFieldUnionRelation(fer);
					} else if (ComparatorUtils.equals(reader.getTagName(), BIOneFieldUnionRelation.XML_TAG)) {
					    BIOneFieldUnionRelation fer = new BIOneFieldUnionRelation();
                        reader.readXMLObject(fer);
                        pushFieldUnionRelation(fer);
                    } else if (ComparatorUtils.equals(reader.getTagName(), BIOneFieldIsometricUnionRelation.XML_TAG)) {
                        BIOneFieldIsometricUnionRelation fer = new BIOneFieldIsometricUnionRelation();
                        reader.readXMLObject(fer);
                        pushFieldUnionRelation(fer);
                    }
				}
			}

		});
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Output order follows HashMap key iteration, so the order of tables in the XML is not
		// fixed, though group relations always come before formula relations.
		Iterator it = fieldGroupMap.keySet().iterator();
		while (it.hasNext()) {
			BIFieldGroupRelation[] f = (BIFieldGroupRelation[]) fieldGroupMap.get(it.next());
			if (f != null && f.length > 0) {
				for (int i = 0; i < f.length; i++) {
					f[i].writeXML(writer);
				}
			}
		}
		Iterator formulaIt = fieldFormulaMap.keySet().iterator();
		while (formulaIt.hasNext()) {
			BIFieldFormulaRelation[] f = (BIFieldFormulaRelation[]) fieldFormulaMap.get(formulaIt.next());
			if (f != null && f.length > 0) {
				for (int i = 0; i < f.length; i++) {
					f[i].writeXML(writer);
				}
			}
		}
		Iterator unionIt = fieldUnionMap.keySet().iterator();
		while(unionIt.hasNext()){
			 BIFieldUnionRelation relation = (BIFieldUnionRelation)  fieldUnionMap.get(unionIt.next());
			 relation.writeXML(writer);
		}
		
		writer.end();
	}
	
    /**
     * Object.clone copies fields, so the clone shares the same three maps with this object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
