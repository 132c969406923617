/*
 * Answers "all" by writing back a JSON array of createJSON for every process definition that
 * ProcessDefineCache returns, in the order it returns them.
 */
package com.fr.process.web.services;

import com.fr.json.JSONArray;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessOBAllAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		ProcessOB[] pobs = ProcessDefineCache.getInstance().getAllProcess();
		
		JSONArray ja = new JSONArray();
		// An empty array of definitions writes back "[]".
		for(ProcessOB ob : pobs){
			ja.put(ob.createJSON());
		}

		ProcessServiceUtils.writeBack(resp, ja.toString());
	}

	public String getCMD() {
		return "all";
	}
	
}
