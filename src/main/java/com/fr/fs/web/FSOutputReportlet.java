/*
 * Reportlet that serves one previously generated page file. Each session gets a new
 * FSOutputWorkBook for path, shown under name.
 */
package com.fr.fs.web;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Reportlet;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FSOutputReportlet extends Reportlet {

    private String path, name;
    
    public FSOutputReportlet(String path, String name){
        this.path = path;
        this.name = name;
    }

    public SessionProvider createSessionIDInfor(HttpServletRequest reqest,
                                                String sessionID, Map parameterMap) throws WebletException {
    	// No book path is given to the session, and the show policy is taken from
    	// ShowWorkBookPolicy for this reportlet. The wrapped request is passed to createReport,
    	// which ignores it.
    	return new ReportSessionIDInfor(sessionID, parameterMap, createReport(AbstractReportletRequest.getInstance(reqest)), name, null,
                                        ShowWorkBookPolicy
                                                .getInstance(reqest, this));
    }

    public TemplateWorkBook createReport(ReportletRequest reqest)
            throws WebletException {
        // A new workbook is built on each call; the file itself is read only when that workbook's
        // execute runs.
        return new FSOutputWorkBook(path);
    }

}
