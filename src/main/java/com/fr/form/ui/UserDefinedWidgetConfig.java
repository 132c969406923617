/*
 * Wraps a single widget as a user-defined widget config and writes it as one child under the
 * Widget tag. A new config starts with a TextEditor. toWidget returns the held instance itself,
 * while clone copies it.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 自定义的组件配置
 */
public class UserDefinedWidgetConfig  extends AbstractWidgetConfig {

	public static final String XML_TAG = "UWC";


	private Widget widget;

	public UserDefinedWidgetConfig() {
        super();
        // Gives a fresh config a widget until setWidget or a Widget child in readXML replaces it.
        this.setWidget(new TextEditor());
	}

	public Widget getWidget() {
		return widget;
	}

	public void setWidget(Widget widget) {
		this.widget = widget;
	}

	public Widget toWidget() {
		// Returns the held object, not a copy, so changes made to it change this config.
		return widget;
	}

	@Override
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			// Only a Widget child replaces the widget; XML without that tag leaves the default
			// TextEditor in place.
			if (Widget.XML_TAG.equals(reader.getTagName())) {
				widget = EBaseXMLUtils.readWidget(reader);
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		if (widget != null) {
			GeneralXMLTools.writeXMLable(writer, widget, Widget.XML_TAG);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UserDefinedWidgetConfig)) {
			return false;
		}
		// Compares only the wrapped widget; any state held by AbstractWidgetConfig is not
		// compared.
		return ComparatorUtils.equals(((UserDefinedWidgetConfig) obj).widget, widget);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		UserDefinedWidgetConfig clone = (UserDefinedWidgetConfig) super.clone();

		if (widget != null) {
			clone.widget = (Widget) widget.clone();
		}

		return clone;
	}
}
