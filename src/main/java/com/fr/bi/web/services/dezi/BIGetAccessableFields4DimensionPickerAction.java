/*
 * Returns the field list of one business table for the dimension field picker, scoped to the
 * caller's design session. The table is found by the package, connection, schema and table names
 * from the request, and its picker JSON is printed.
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

public class BIGetAccessableFields4DimensionPickerAction extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "get_accessable_fields_4_dimension_picker";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor designSession = SessionDealWith.getSessionIDInfor(sessionID);
		// Any session that is not a design session gets an empty JSON object instead of an error.
		if(!(designSession instanceof BIDesignSessionIDInfo)){
			WebUtils.printAsJSON(res, new JSONObject());
			return;
		}
		BIDesignSessionIDInfo session = (BIDesignSessionIDInfo)designSession;
		String packagename = WebUtils.getHTTPRequestParameter(req, "package_name_of_dimension_field");
		String connection_name = WebUtils.getHTTPRequestParameter(req, "connection_name_of_dimension_field");
		// schema_name is passed to the lookup exactly as received, with no conversion.
		String schema_name = WebUtils.getHTTPRequestParameter(req, "schema_name_of_dimension_field");
		String tablename = WebUtils.getHTTPRequestParameter(req, "table_name_of_dimension_field");
		BIBusiTable table = BIBaseDataUtils.getTableByPackageNameAndConnectionNameAndTableName(packagename, connection_name, schema_name, tablename, session);
		JSONObject jo = null;
		if(table != null){
			jo = table.asJson4DimensionFieldPicker(packagename, connection_name);
		}else{
			jo = new JSONObject();
			jo.put("fields", new JSONObject());
		}
		WebUtils.printAsJSON(res, jo);
	}

}
