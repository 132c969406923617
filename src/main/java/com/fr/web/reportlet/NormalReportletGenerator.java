package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * Makes the reportlets of the ".cpt" templates under the environment's reportlets folder.
 */
public class NormalReportletGenerator implements ReportletGenerator {

	private static NormalReportletGenerator instance = null;

	public static NormalReportletGenerator getInstance() {
		if (instance == null) {
			instance = new NormalReportletGenerator();
		}
		return instance;
	}

	private NormalReportletGenerator() {
	}

	/**
	 * A template reportlet for a name ending in ".cpt", else null.
	 */
	public Reportlet generate(String reportletName) {
		if (reportletName == null || !reportletName.toLowerCase().endsWith(".cpt")) {
			return null;
		}
		return new TemplateReportlet(reportletName);
	}
}
