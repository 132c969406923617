package com.fr.stable.xml;

/**
 * The version of the XML being read. Files that do not say (all that this program writes) are
 * of the current version; older files give theirs in an XMLVersion or Version element, and the
 * readers then take the old forms.
 */
public class XMLVersion {

	/**
	 * Versions compare as doubles: 6.54 lies between 6.5 and 7.0, and each isAfter test holds for
	 * its own version and later ones.
	 */
	public static final double EM_CODE_XML_VERSION = 6.2;
	public static final double REPORT_REFECT_FOR65_XML_VERSION = 6.5;
	public static final double REPORT_REFECT_FOR65_4_XML_VERSION = 6.54;
	public static final double REPORT_REFECT_FOR7_0_XML_VERSION = 7.0;
	public static final double CURRENT_XML_VERSION = REPORT_REFECT_FOR7_0_XML_VERSION;

	/**
	 * A new instance is current, so a file with no version element reads as current.
	 */
	private double version = CURRENT_XML_VERSION;

	public double getVersion() {
		return this.version;
	}

	public void setVersion(double version) {
		this.version = version;
	}

	/**
	 * Whether row data is written as UTF-8.
	 */
	public boolean isAfterEM_CODE_XML_VERSION() {
		return this.version >= EM_CODE_XML_VERSION;
	}

	public boolean isAfterREPORT_REFECT_FOR65_XML_VERSION() {
		return this.version >= REPORT_REFECT_FOR65_XML_VERSION;
	}

	public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION() {
		return this.version >= REPORT_REFECT_FOR65_4_XML_VERSION;
	}

	public boolean isAfterREPORT_REFECT_FOR7_0_XML_VERSION() {
		return this.version >= REPORT_REFECT_FOR7_0_XML_VERSION;
	}
}
