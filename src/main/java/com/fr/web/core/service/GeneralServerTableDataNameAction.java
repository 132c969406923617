/*
 * Lists every table data name held by the DatasourceManager singleton and writes them to the HTTP
 * response as one JSON array of {text, value} objects, answering the "gs_tabledata_name" command.
 */
package com.fr.web.core.service;

import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the names of the server table data as text/value pairs.
 * 
 */
public class GeneralServerTableDataNameAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONArray ja = new JSONArray();
        Iterator tbit = DatasourceManager.getInstance().getTableDataNameIterator();
		while (tbit.hasNext()) {
			String tableName = (String) tbit.next();			
	        JSONObject jo = new JSONObject();
        	// Text and value carry the same name, so a table data "orders" becomes
        	// {"text":"orders","value":"orders"}.
        	jo.put("text", tableName)
        			.put("value", tableName);
        	ja.put(jo);
		}
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ja.write(writer);
        writer.flush();
        writer.close();
	}

	public String getCMD() {
		return "gs_tabledata_name";
	}
}
