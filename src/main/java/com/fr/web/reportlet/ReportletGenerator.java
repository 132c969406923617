package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * Makes the reportlet of a template name; the first registered generator that knows the name
 * makes it (EngineModuleResolverFactory.generateReportlet).
 */
public interface ReportletGenerator {

	/**
	 * The reportlet of the name, or null when this generator does not know it.
	 */
	public Reportlet generate(String reportletName);
}
