/*
 * Looks up a database table by the connection_name, schema_name and table_name request parameters
 * through BIDataUtils.getDBTable. It replies with that table's createJSON output, or with an empty
 * JSON object when the lookup returns null.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.data.db.BITable;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取Table的所有Field的基本信息，以供页面生成select
 */
public class BIGetAllFieldsInDBTableAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_all_fields_in_db_table";
	}
	
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
		String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
		
		// Absent parameters reach the lookup as they come from the request, with no defaults
		// applied here.
		BITable biTable = BIDataUtils.getDBTable(connectionName, schemaName, tableName);
	    
	    if (biTable != null) {
	    	WebUtils.printAsJSON(res, biTable.createJSON());
	    } else {
	    	WebUtils.printAsJSON(res, new JSONObject());
	    }
	}
	
}
