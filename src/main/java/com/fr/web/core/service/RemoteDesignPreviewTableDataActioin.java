/*
 * Serves a remote designer's request to preview a table data. It checks the caller's id, reads the
 * table data as XML from the request body and builds its parameter values from the JSON in the
 * "pars" request parameter. It then runs the preview through the current environment, capped at a
 * row count, and writes the embedded result back as XML.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.dav.DavXMLUtils;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignPreviewTableDataActioin implements ActionCMD4RemoteDesign {
	/**
	 * Used as the row cap when "rowcount" is absent or is not made only of digits.
	 */
	private final static int ROWCOUNT = 200;
    
	public void actionCMD4User(HttpServletRequest req,HttpServletResponse res,UserEnv env, Object forLock) 
		throws Exception{
		if (env.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
			throw new RemoteDesignException("invalid user.");
		}
    	TableData tableData = DavXMLUtils.readXMLTableData(req.getInputStream());
		String rc = WebUtils.getHTTPRequestParameter(req, "rowcount");
		int rowCount = ROWCOUNT;
		// Only plain digit strings pass: "50" gives 50, while "-5" or "abc" keep the default 200;
		// a digit string too large for an int makes parseInt throw NumberFormatException.
		if(rc != null && rc.matches("\\d+")){
			rowCount = Integer.parseInt(rc);
		}
		Map<String, Object> parMap = GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		Parameter[] pars = tableData.getParameters(Calculator.createCalculator());
		for(int i = 0, len = pars.length; i < len; i ++){
			Object obj = parMap.get(pars[i].getName());
			// The kind of each value is taken from the parameter's current value. The posted value
			// must then be a String for the Date and Formula branches, since the code casts it to
			// String.
			if(pars[i].getValue() instanceof Date){
				parameterMap.put(pars[i].getName(), new Date((String)obj));
			}else if(pars[i].getValue() instanceof com.fr.base.Formula){
				Formula f = new Formula((String) obj);
				parameterMap.put(pars[i].getName(), f);
			}else{
				parameterMap.put(pars[i].getName(), obj);
			}
		}
		// The preview rows, capped at rowCount, are copied into an EmbeddedTableData so the result
		// can be serialized without the original source.
		EmbeddedTableData embeddedTbd = EmbeddedTableData.embedify(FRContext.getCurrentEnv().previewTableData(tableData, parameterMap, rowCount), null, rowCount);
		OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileTableData(embeddedTbd, out);
        out.flush();
    	out.close();
	}
	
	public String getCMD() {
		return "design_preview_td";
	}

}
