package com.fr.web.reportlet;

import com.fr.general.GeneralUtils;
import com.fr.web.core.Reportlet;

import java.lang.reflect.Modifier;

/**
 * Makes the reportlets of the ".cpt" templates under the environment's reportlets folder, and
 * those that a name of a class of the program extending Reportlet gives.
 */
public class NormalReportletGenerator implements ReportletGenerator {

	private static NormalReportletGenerator instance = null;

	/**
	 * Made on first use. The constructor is private, so this is the only way to get one.
	 */
	public static NormalReportletGenerator getInstance() {
		if (instance == null) {
			instance = new NormalReportletGenerator();
		}
		return instance;
	}

	private NormalReportletGenerator() {
	}

	/**
	 * A template reportlet for a name ending in ".cpt", a reportlet of the named class extending
	 * Reportlet, else null.
	 */
	public Reportlet generate(String reportletName) {
		if (reportletName == null) {
			return null;
		}
		// The check ignores case, so "A.CPT" is a template too. Every other name is tried as a
		// class name.
		if (!reportletName.toLowerCase().endsWith(".cpt")) {
			return createByClassName(reportletName);
		}
		return new TemplateReportlet(reportletName);
	}

	private static Reportlet createByClassName(String className) {
		try {
			Class cls = GeneralUtils.classForName(className);
			// A class that does not extend Reportlet, or that is abstract, gives no instance.
			if (Reportlet.class.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())) {
				return (Reportlet) cls.newInstance();
			}
		} catch (Exception e) {
			// not the name of a reportlet class
		}
		// Reached when the name does not load as a class, does not name a concrete Reportlet, or
		// cannot be instantiated.
		return null;
	}
}
