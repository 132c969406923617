/*
 * Servlet that reuses the chart servlet but names the form module as the one to start.
 */
package com.fr.web.weblet;

import com.fr.chart.web.ChartServlet;
import com.fr.module.FormModule;

/**
 * <p> Description:填报部分模块启动 </p>
 */
public class FormServlet extends ChartServlet {

	@Override
	public String moduleToStart() {
		return FormModule.class.getName();
	}
}
