/*
 * Answers "get_fields_infor_4_build_relation" with a JSON array of a database table's columns for
 * the relation editor. The table is looked up by connection, schema and table name. Each column's
 * own JSON gets a translated display name. If a foreign relation of that table uses the column as
 * its foreign key, the column also gets that relation's primary key field. A missing table gives
 * [].
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The fields of a table of a connection for building relations: each with its display name, its
 * type and, when it is a foreign key, the primary key field it refers to ("primary_key").
 */
public class BIGetFieldsInfor4BuildRelation extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_fields_infor_4_build_relation";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
		String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
		// The page sends the text "null" for a table without a schema, so it is turned into a real
		// null before any lookup.
		if ("null".equals(schemaName)) {
			schemaName = null;
		}
		JSONArray fields = new JSONArray();
		BITable table = BIDataUtils.getDBTable(connectionName, schemaName, tableName);
		if (table != null) {
			// The translater is fetched only once the table exists, and all columns share it.
			BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(connectionName, schemaName, tableName);
			for (int i = 0; i < table.getBIColumnLength(); i++) {
				BIColumn column = table.getBIColumn(i);
				JSONObject field = column.createJSON().put("field_name_text", translater.translateFieldName(column.getColumnName()));
				// A fresh iterator is fetched for each column because the scan may stop early.
				// Only the first matching relation is recorded, so a column that is the foreign
				// key of several relations shows just one primary key.
				Iterator it = BIConnectionManager.getInstance().getForeignConnectionIterator(connectionName, schemaName, tableName);
				while (it.hasNext()) {
					BITableRelation relation = (BITableRelation) it.next();
					if (relation.matchByForeignKeyField(column.getColumnName())) {
						field.put("primary_key", relation.asJsonOfPrimaryKeyField());
						break;
					}
				}
				fields.put(field);
			}
		}
		WebUtils.printAsJSON(res, fields);
	}
}
