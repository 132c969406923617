/*
 * Answers write_shortcuts by writing the negation of ConfigManager's isWriteShortCuts as text:
 * when that setting is true, the client receives "false", and the other way round.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteShortCutsAction implements ActionCMD {
	
	public String getCMD() {
		return "write_shortcuts";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		
		PrintWriter pw = WebUtils.createPrintWriter(res);
	    pw.write(!ConfigManager.getInstance().isWriteShortCuts() + "");
	    pw.flush();
	    pw.close();
	}
}
