/*
 * Report servlet whose module to start is FSModule, given by its class name.
 */
package com.fr.fs.web;

import com.fr.fs.FSModule;
import com.fr.web.ReportServlet;

public class FSServlet extends ReportServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
	public String moduleToStart() {
		return FSModule.class.getName();
	}

}
