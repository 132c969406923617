package com.fr.bi.aconfig;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.fieldrelation.BIFieldRelation;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BITableFieldDefine;
import com.fr.bi.util.BIDataUtils;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps what the BI configuration knows about the tables of the connections: the relations between
 * tables (primary key to foreign key), the display names of tables and fields, the fields added to
 * tables (groups, formulas, unions) and the table the login users are read from. Saved as
 * bi_connection.xml in the environment's resources.
 */
public class BIConnectionManager extends XMLFileManager {

	public static final String XML_TAG = "BIConnectionManager";
	/**
	 * One shared instance, replaced whole when the environment changes.
	 */
	private static BIConnectionManager manager = null;

	private List relations = new ArrayList();
	private BITranslatedDB[] translatedDBs = new BITranslatedDB[0];
	private BIFieldRelation fieldRelation = new BIFieldRelation();
	private BILoginUserInfo loginUserInfo;

	static {
		// After an environment change, getInstance gives a manager read from the new environment's
		// file. References to the old manager keep its data.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				BIConnectionManager.envChanged();
			}
		});
	}

	/**
	 * The file is read lazily, on the first call.
	 */
	public static synchronized BIConnectionManager getInstance() {
		if (manager == null) {
			envChanged();
		}
		return manager;
	}

	/**
	 * Both methods are synchronized on the class, so getInstance waits until the new manager has
	 * read its file and never returns one half read.
	 */
	private static synchronized void envChanged() {
		manager = new BIConnectionManager();
		manager.readXMLFile();
	}

	public String fileName() {
		return "bi_connection.xml";
	}

	public BIFieldRelation getFieldRelation() {
		return fieldRelation;
	}

	public BILoginUserInfo getLoginUserInfo() {
		return loginUserInfo;
	}

	public void setLoginUserInfo(BILoginUserInfo loginUserInfo) {
		this.loginUserInfo = loginUserInfo;
	}

	//==========================relations===============================//

	/**
	 * Adds a relation unless the same one is there already.
	 *
	 * @return whether it was added
	 */
	public synchronized boolean addRelation(BITableRelation relation) {
		// Duplicates are found by BITableRelation.equals, which compares both keys. The false
		// result lets callers count only relations that are new.
		if (relation == null || relations.contains(relation)) {
			return false;
		}
		relations.add(relation);
		return true;
	}

	public synchronized void removeRelation(BITableRelation relation) {
		// Removes the first equal relation; nothing happens when none matches.
		relations.remove(relation);
	}

	/**
	 * The relations in which the given table holds the foreign key.
	 */
	public Iterator getForeignConnectionIterator(String dbName, String schema, String tableName) {
		List list = new ArrayList();
		// Matches are copied under the lock, so callers walk a snapshot. Removing through the
		// returned iterator leaves the relations untouched.
		synchronized (this) {
			for (int i = 0; i < relations.size(); i++) {
				BITableRelation relation = (BITableRelation) relations.get(i);
				// schemaCheck lets a null schema and "null" match each other.
				if (relation.matchForeignKey(dbName, schemaCheck(relation.getForeignKey().getSchema(), schema), tableName)) {
					list.add(relation);
				}
			}
		}
		return list.iterator();
	}

	public Iterator getForeignConnectionIterator(BITableKey key) {
		return getForeignConnectionIterator(key.getDbName(), key.getSchema(), key.getTableName());
	}

	/**
	 * The relations in which the given table holds the primary key, i.e. the tables that import it.
	 */
	public Iterator getImportConnectionIterator(String dbName, String schema, String tableName) {
		List list = new ArrayList();
		synchronized (this) {
			for (int i = 0; i < relations.size(); i++) {
				BITableRelation relation = (BITableRelation) relations.get(i);
				if (relation.matchPrimaryKey(dbName, schemaCheck(relation.getPrimaryKey().getSchema(), schema), tableName)) {
					list.add(relation);
				}
			}
		}
		return list.iterator();
	}

	public Iterator getImportConnectionIterator(BITableKey key) {
		return getImportConnectionIterator(key.getDbName(), key.getSchema(), key.getTableName());
	}

	/**
	 * The relations of the given table with itself.
	 */
	public Iterator getImportSelfConnectionIterator(BITableKey key) {
		List list = new ArrayList();
		// Self relations are looked up among the relations where this table holds the primary key.
		Iterator it = getImportConnectionIterator(key);
		while (it.hasNext()) {
			BITableRelation relation = (BITableRelation) it.next();
			if (relation.isSelfRelation()) {
				list.add(relation);
			}
		}
		return list.iterator();
	}

	/**
	 * A null schema and the string "null" are the same schema.
	 */
	private static String schemaCheck(String own, String asked) {
		// For example, own "null" and asked null give "null", which then equals the relation's
		// schema. Own null and asked "s" give "s".
		if ((own == null || "null".equals(own)) && (asked == null || "null".equals(asked))) {
			return own;
		}
		return asked;
	}

	/**
	 * For each given table, the primary key fields of the tables it reaches through its foreign
	 * keys.
	 */
	public List getAllKeysByTargets(List tableKeys) {
		// One set per table, in the order of tableKeys; an empty list gives an empty result.
		List result = new ArrayList();
		for (int i = 0; i < tableKeys.size(); i++) {
			Set set = new HashSet();
			CubeUtils.getKeyTablesByEnd(set, (BITableKey) tableKeys.get(i));
			result.add(set);
		}
		return result;
	}

	/**
	 * Reads the foreign keys that the database declares for the table and adds them as relations;
	 * each one added counts in BIDataUtils' table count.
	 */
	public void importDBRelationByTableName(Connection conn, String connectionName, String schema, String tableName) throws Exception {
		DatabaseMetaData meta = conn.getMetaData();
		// A blank or "null" schema is passed to JDBC as null, so the schema does not narrow the
		// search.
		ResultSet rs = meta.getImportedKeys(null, StringUtils.isBlank(schema) || "null".equals(schema) ? null : schema, tableName);
		try {
			while (rs.next()) {
				String pkSchema = rs.getString("PKTABLE_SCHEM");
				String pkTable = rs.getString("PKTABLE_NAME");
				String pkColumn = rs.getString("PKCOLUMN_NAME");
				String fkColumn = rs.getString("FKCOLUMN_NAME");
				// With a blank schema, both ends of the relation get the same schema. "null" is
				// not blank, so it keeps the schema the driver reports.
				if (StringUtils.isBlank(schema)) {
					pkSchema = schema;
				}
				BITableRelation relation = new BITableRelation(
						new BITableFieldDefine(connectionName, pkSchema, pkTable, pkColumn),
						new BITableFieldDefine(connectionName, schema, tableName, fkColumn));
				// Counted only when new, so importing the same table again does not raise the
				// count.
				if (addRelation(relation)) {
					BIDataUtils.addTableNameTranslatedCount();
				}
			}
		} finally {
			// The result set is closed even when a row fails. The connection is left to the
			// caller.
			rs.close();
		}
	}

	//==========================translations===============================//

	/**
	 * The translation of the table. A table without one gets an empty translation, which gives
	 * the field names back as they are and no table name.
	 */
	public BITableTranslater getTableTranslater(String connectionName, String schema, String tableName) {
		synchronized (this) {
			for (int i = 0; i < translatedDBs.length; i++) {
				if (ComparatorUtils.equals(translatedDBs[i].getConnectionName(), connectionName)) {
					BITableTranslater translater = translatedDBs[i].getTableTranslater(schema, tableName);
					// Translations saved with a null schema are also found when the schema is
					// asked as "null".
					if (translater == null && "null".equals(schema)) {
						translater = translatedDBs[i].getTableTranslater(null, tableName);
					}
					if (translater != null) {
						return translater;
					}
				}
			}
		}
		// A new object on each call, never kept, so changes to it are not saved.
		return new BITranslatedDBTable(tableName);
	}

	/**
	 * Saves the translation of a table: {connection_name, schema_name, table_name, table_name_text,
	 * translated_fields: [{field_name, field_name_text}]}. With overwrite false, names already
	 * given are kept. Every non-blank name given counts in BIDataUtils' counts.
	 */
	public void saveTableTranslaterByJson(JSONObject jo, boolean overwrite) throws JSONException {
		String connectionName = jo.getString("connection_name");
		String schema = optText(jo, "schema_name");
		String tableName = jo.getString("table_name");
		String text = optText(jo, "table_name_text");
		JSONArray fields = jo.has("translated_fields") ? jo.getJSONArray("translated_fields") : new JSONArray();
		// Counted before the save and whatever overwrite is. A name that overwrite false leaves
		// unused still counts.
		if (StringUtils.isNotBlank(text)) {
			BIDataUtils.addTableNameTranslatedCount();
		}
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			if (StringUtils.isNotBlank(optText(field, "field_name_text"))) {
				BIDataUtils.addFieldNameTranslatedCount();
			}
		}
		synchronized (this) {
			// One BITranslatedDB per connection name, created on the first save for that
			// connection.
			BITranslatedDB db = null;
			for (int i = 0; i < translatedDBs.length; i++) {
				if (ComparatorUtils.equals(translatedDBs[i].getConnectionName(), connectionName)) {
					db = translatedDBs[i];
					break;
				}
			}
			if (db == null) {
				db = new BITranslatedDB(connectionName);
				translatedDBs = ArrayUtils.add(translatedDBs, db);
			}
			db.saveTableTranslater(schema, tableName, text, fields, overwrite);
		}
	}

	private static String optText(JSONObject jo, String key) throws JSONException {
		if (!jo.has(key)) {
			return null;
		}
		Object value = jo.get(key);
		// A JSON null and a missing key both give null, not the text "null".
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	//==========================XML===============================//

	public void readXML(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("Relations".equals(tagName)) {
			// The relation list is replaced whole. A relation whose JSON fails is logged and
			// skipped, and the others are kept.
			relations = new ArrayList();
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader r) {
					if (r.isChildNode() && "Relation".equals(r.getTagName())) {
						try {
							BITableRelation relation = new BITableRelation();
							relation.parseJSON(new JSONObject(r.getElementValue()));
							relations.add(relation);
						} catch (Exception e) {
							FRContext.getLogger().error(e.getMessage(), e);
						}
					}
				}
			});
		} else if (BITranslatedDB.XML_TAG.equals(tagName)) {
			BITranslatedDB db = new BITranslatedDB();
			reader.readXMLObject(db);
			// Each element adds one connection's translations, in file order.
			translatedDBs = ArrayUtils.add(translatedDBs, db);
		} else if (BIFieldRelation.XML_TAG.equals(tagName)) {
			fieldRelation = new BIFieldRelation();
			reader.readXMLObject(fieldRelation);
		} else if (BILoginUserInfo.XML_TAG.equals(tagName)) {
			loginUserInfo = new BILoginUserInfo();
			reader.readXMLObject(loginUserInfo);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Written in this order: relations as JSON text, translations, field relation, then the
		// login user.
		writer.startTAG(XML_TAG);
		writer.startTAG("Relations");
		synchronized (this) {
			for (int i = 0; i < relations.size(); i++) {
				try {
					// A relation that fails to give JSON is logged and left out; the rest are
					// still written.
					writer.startTAG("Relation").textNode(((BITableRelation) relations.get(i)).createJSON().toString()).end();
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
		writer.end();
		for (int i = 0; i < translatedDBs.length; i++) {
			translatedDBs[i].writeXML(writer);
		}
		fieldRelation.writeXML(writer);
		// Written only when set, so a file without it reads back as null.
		if (loginUserInfo != null) {
			loginUserInfo.writeXML(writer);
		}
		writer.end();
	}
}
