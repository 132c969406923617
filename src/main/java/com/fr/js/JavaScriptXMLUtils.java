package com.fr.js;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads the scripts of templates: a "JavaScript" element names its class in "class"; an element
 * without one, as older templates have, holds a plain script (JavaScriptImpl).
 */
public class JavaScriptXMLUtils {

	private JavaScriptXMLUtils() {
	}

	public static JavaScript readJavaScript(XMLableReader reader) {
		if (reader.getAttrAsString("class", null) == null) {
			JavaScriptImpl js = new JavaScriptImpl();
			reader.readXMLObject(js);
			return js;
		}
		Object js = GeneralXMLTools.readXMLable(reader);
		// A class that is not a JavaScript gives null, so callers must handle a missing script.
		return js instanceof JavaScript ? (JavaScript) js : null;
	}
}
