package com.fr.form.main;

import com.fr.base.FRContext;
import com.fr.base.io.IOFile;
import com.fr.base.io.XMLReadHelper;
import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * A form template (.frm): its table data and the layout holding its widgets. Written as a "Form"
 * element with a "TableDataMap" and a "Layout" child.
 */
public class Form extends IOFile {

	public static final String XML_TAG = "Form";

	private WLayout container;

	/**
	 * A new form has an empty absolute layout named "form".
	 */
	public Form() {
		WAbsoluteLayout layout = new WAbsoluteLayout();
		layout.setWidgetName("form");
		this.container = layout;
	}

	public WLayout getContainer() {
		return container;
	}

	public void setContainer(WLayout container) {
		this.container = container;
	}

	/**
	 * The widget named so (case ignored) in the layout or the layouts within it; null when none.
	 */
	public Widget getWidgetByName(String name) {
		// The search starts at the container and returns the first match, depth first in widget
		// order.
		return findWidget(container, name);
	}

	private static Widget findWidget(Widget widget, String name) {
		// Bounds wrappers are unwrapped so the name is matched on the widget they hold.
		if (widget instanceof WAbsoluteLayout.BoundsWidget) {
			widget = ((WAbsoluteLayout.BoundsWidget) widget).getWidget();
		}
		// An empty name never matches, not even a widget whose name is empty.
		if (widget == null || StringUtils.isEmpty(name)) {
			return null;
		}
		if (name.equalsIgnoreCase(widget.getWidgetName())) {
			return widget;
		}
		if (widget instanceof WLayout) {
			WLayout layout = (WLayout) widget;
			for (int i = 0; i < layout.getWidgetCount(); i++) {
				Widget found = findWidget(layout.getWidget(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The page's config of the layout.
	 */
	public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
		// With no container, an empty config is returned rather than null.
		return container == null ? new JSONObject() : container.createJSONConfig(repository, calculator);
	}

	/**
	 * Reads the form from a stream in UTF-8; an empty stream leaves the form as it is.
	 */
	public void readStream(InputStream in) throws Exception {
		XMLableReader reader = XMLReadHelper.createXMLableReader(in, "UTF-8");
		if (reader == null) {
			return;
		}
		// A different root tag is only logged; reading still goes ahead.
		if (!XML_TAG.equals(reader.getTagName())) {
			FRContext.getLogger().info("nodeName[" + reader.getTagName() + "] does not match as " + XML_TAG + ", might not read success");
		}
		reader.readXMLObject(this);
		reader.close();
	}

	protected String openTag() {
		return XML_TAG;
	}

	protected void mainContent(XMLPrintWriter writer) {
		writeXML(writer);
	}

	public void readXML(XMLableReader reader) {
		// Base fields are read first, then readExtra, and both see every node before the Layout
		// check.
		super.readXML(reader);
		readExtra(reader);
		if (reader.isChildNode() && "Layout".equals(reader.getTagName())) {
			Object layout = GeneralXMLTools.readXMLable(reader);
			// A Layout that does not read as a WLayout keeps the current container.
			if (layout instanceof WLayout) {
				this.container = (WLayout) layout;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Written after the base content, under "Layout", the tag that readXML looks for.
		GeneralXMLTools.writeXMLable(writer, container, "Layout");
	}

	public boolean equals(Object obj) {
		return obj instanceof Form && super.equals(obj) && ComparatorUtils.equals(container, ((Form) obj).container);
	}

	public Object clone() throws CloneNotSupportedException {
		Form cloned = (Form) super.clone();
		if (container != null) {
			// The copy gets its own clone of the layout.
			cloned.container = (WLayout) container.clone();
		}
		return cloned;
	}
}
