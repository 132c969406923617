/*
 * Reportlet with a fixed show policy that opens a cached template and adds a preset parameter map
 * to each session. createSessionIDInfor merges the preset parameters into the request's parameter
 * map and the request attributes, then builds a session around a WorkBookTemplateDelegate for the
 * ReportCacheManager entry at bookPath.
 */
package com.fr.fs.web;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.FixedPolicyReportlet;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FSReportlet extends FixedPolicyReportlet{
    
    private String bookPath;
    private String name;
    /**
     * Must be non-null, because createSessionIDInfor iterates it and calls putAll with it.
     */
    private Map parameterMap;
    
    public FSReportlet(String bookPath, String name, Map parameterMap, ShowWorkBookPolicy policy){
        super(policy);
        this.name = name;
        this.bookPath = bookPath;
        this.parameterMap = parameterMap;
    }
    
    public SessionProvider createSessionIDInfor(HttpServletRequest reqest,
            String sessionID, Map parameterMap) throws WebletException {
    	// putAll lets a preset value replace a request parameter of the same name, and it changes
    	// the caller's map in place.
    	parameterMap.putAll(this.parameterMap);
    	for(Object key : this.parameterMap.keySet()){
    		// Null keys are skipped because an attribute needs a name. They still reach
    		// parameterMap through putAll.
    		if(key != null){
    			reqest.setAttribute(key.toString(), this.parameterMap.get(key));
    		}
    	}
    	return new ReportSessionIDInfor(sessionID, parameterMap, createReport(AbstractReportletRequest.getInstance(reqest)), name, 
    			bookPath, createWorkBookPolicy(reqest));
    }
    
    public TemplateWorkBook createReport(ReportletRequest reqest)
    throws WebletException {
    	// The entry is looked up in the cache on every call, keyed by bookPath; the request
    	// argument is not used.
    	ReportEntry reportEntry = ReportCacheManager
			.getInstance().getReportEntry(bookPath);
		return new WorkBookTemplateDelegate(reportEntry, false);
	}
}
