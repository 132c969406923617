/*
 * Serves the loadAcrobatReader.html dialog for the acrobat_reader_dialog command. It fills the
 * template with an empty parameter map and writes it out as UTF-8.
 */
package com.fr.web.core.service;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * load plugin URL dialog
 *
 */

public class AcrobatReaderDialogAction implements ActionCMD {

	public String getCMD(){
		return "acrobat_reader_dialog";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
		Map parasMap = new HashMap();
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF8");
		TemplateUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html",writer, parasMap);
		// The writer is closed here, so nothing more can be written to the response after this
		// action.
		writer.flush();
		writer.close();
	}

}
