package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads the widgets of templates: a "Widget" element names the widget's class in "class".
 */
public class EBaseXMLUtils {

	/**
	 * Toolbar buttons are written under their old package (see GeneralXMLTools.writeXMLable).
	 */
	private static final String OLD_BUTTON_PACKAGE = "com.fr.report.web.ui.impl";
	private static final String BUTTON_PACKAGE = "com.fr.report.web.button";

	private EBaseXMLUtils() {
	}

	/**
	 * The widget of the element the reader stands on; null when it names no class or one that
	 * can't be made (logged).
	 */
	public static Widget readWidget(XMLableReader reader) {
		String className = reader.getAttrAsString("class", null);
		if (className == null) {
			return null;
		}
		// E.g. "com.fr.report.web.ui.impl.X" becomes "com.fr.report.web.button.X"; other names are
		// used unchanged.
		if (className.startsWith(OLD_BUTTON_PACKAGE)) {
			className = BUTTON_PACKAGE + className.substring(OLD_BUTTON_PACKAGE.length());
		}
		try {
			// Needs a public no-arg constructor. Any failure, including a class that is not a
			// Widget, is logged and gives null.
			Widget widget = (Widget) GeneralUtils.classForName(className).newInstance();
			reader.readXMLObject(widget);
			return widget;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The widget of a cell, kept as "Widget" or, in older templates, "CellEditorDef".
	 */
	public static Widget readCellWidget(XMLableReader reader) {
		return readWidget(reader);
	}
}
