/*
 * Builds an ad hoc report workbook from request parameters. Without an adhocconfig parameter, only
 * a type of "detail" produces a report and any other type returns null. Otherwise the config is
 * decoded as JSON, and its reporttype selects a simple or crossed report.
 */
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.report.adhoc.ADHOCReport;
import com.fr.report.adhoc.CrossedADHOCReport;
import com.fr.report.adhoc.DetailADHOCReport;
import com.fr.report.adhoc.SimpleADHOCReport;
import com.fr.stable.CodeUtils;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

public class ADHOCReportlet extends Reportlet {
	
    public TemplateWorkBook createReport(
            ReportletRequest req) throws WebletException {
    	//判断是否有复杂报表的配置
    	if(req.getParameter("adhocconfig") == null){
    		//判断是否是明细表报表
	    	if("detail".equals(req.getParameter("type"))){
	    		DetailADHOCReport detailAHReport = new DetailADHOCReport();
	        	detailAHReport.parseConfig(req);
	        	return detailAHReport.createWorkBook();
	    	}
	    	return null;
    	}
    	JSONObject jo = null;
    	Object config = req.getParameter("adhocconfig");
    	
        try {
            // A decoding or parsing failure is logged and replaced by an empty object, which has
            // no reporttype and so ends in the WebletException below.
            jo = new JSONObject(CodeUtils.cjkDecode(config.toString()));
        } catch (Exception e) {
        	jo = new JSONObject();
            FRContext.getLogger().error(e.getMessage(), e);
        }
	        
	    ADHOCReport adhocReport = null;
	    try {
			// Any reporttype other than SimpleADHOCReport.TYPE yields a crossed report. Without
			// reporttype the report stays null, the exception from the parseJSON call is logged,
			// and the null check below throws.
			if (jo.has("reporttype")) {
			    if (jo.getInt("reporttype") == SimpleADHOCReport.TYPE) {
			        adhocReport = new SimpleADHOCReport();
			    }else{
			    	adhocReport = new CrossedADHOCReport();
			    }
			} 
			adhocReport.parseJSON(jo);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		
		if (adhocReport == null) {
			throw new WebletException("adhocconfig without reporttype");
		}
		return adhocReport.createWorkBook();
	}
}
