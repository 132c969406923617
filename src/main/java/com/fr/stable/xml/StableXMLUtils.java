package com.fr.stable.xml;

import com.fr.stable.ParameterProvider;

/**
 * Writing the parameters of templates and settings.
 */
public class StableXMLUtils {

	/**
	 * Protected: other classes cannot make one, but a subclass may.
	 */
	protected StableXMLUtils() {
	}

	/**
	 * Writes a Parameters element holding a Parameter element for each parameter; nothing for
	 * null.
	 */
	public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
		if (parameters == null) {
			return;
		}
		writer.startTAG("Parameters");
		for (int i = 0; i < parameters.length; i++) {
			// Null entries are skipped, so parameters may hold gaps.
			writeParameter(writer, parameters[i]);
		}
		writer.end();
	}

	/**
	 * Writes a Parameter element that the parameter fills; nothing for null.
	 */
	public static void writeParameter(XMLPrintWriter writer, ParameterProvider parameter) {
		if (parameter == null) {
			return;
		}
		writer.startTAG("Parameter");
		// A parameter that is not an XMLWriter still gets an empty Parameter element, keeping its
		// place.
		if (parameter instanceof XMLWriter) {
			((XMLWriter) parameter).writeXML(writer);
		}
		writer.end();
	}
}
