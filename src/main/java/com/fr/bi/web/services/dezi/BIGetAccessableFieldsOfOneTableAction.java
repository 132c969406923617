/*
 * Returns one business table's JSON with detailed field information. The table is looked up within
 * the caller's design session by package, connection, schema and table name.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.autil.BIBaseDataUtils;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessableFieldsOfOneTableAction extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "get_accessable_fields_of_one_table";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor designSession = SessionDealWith.getSessionIDInfor(sessionID);
		// A session that is not a design session gets an empty object.
		if(!(designSession instanceof BIDesignSessionIDInfo)){
			WebUtils.printAsJSON(res, new JSONObject());
			return;
		}
		BIDesignSessionIDInfo session = (BIDesignSessionIDInfo)designSession;
		String packagename = WebUtils.getHTTPRequestParameter(req, "package_name");
		String connection_name = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String schema_name = WebUtils.getHTTPRequestParameter(req, "schema_name");
		String tablename = WebUtils.getHTTPRequestParameter(req, "table_name");
		// A schema_name equal to the literal string "null" becomes a real null before the lookup,
		// so a client sending schema_name=null searches without a schema.
		if("null".equals(schema_name)){
			schema_name = null;
		}
		BIBusiTable table = BIBaseDataUtils.getTableByPackageNameAndConnectionNameAndTableName(packagename, connection_name, schema_name, tablename, session);
		if(table != null){
			WebUtils.printAsJSON(res, table.asJsonWithFieldDetailInfor(packagename, connection_name));
			return;
		}
		// An empty object is printed when no table matches.
		WebUtils.printAsJSON(res, new JSONObject());
	}

}
