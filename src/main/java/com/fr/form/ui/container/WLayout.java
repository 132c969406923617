/*
 * The base of all layouts, holding an ordered list of children and an optional background. Its
 * client config adds "widgetBackground" and an "items" array built by createJSONItems. Its XML
 * writes each child through writeChild and then the background. Subclasses change the per-child
 * form by overriding createJSONItems, readChild and writeChild, as WBorderLayout does to keep a
 * region with each child.
 */
package com.fr.form.ui.container;

import com.fr.base.BaseXMLUtils;
import com.fr.form.ui.EBaseXMLUtils;
import com.fr.form.ui.Widget;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget that lays out other widgets; its children are written as "Widget" elements and sent as
 * "items".
 */
public abstract class WLayout extends Widget {

	/**
	 * Protected so that subclasses can replace or reorder children. The list order is the order of
	 * both "items" and the child elements.
	 */
	protected List widgetList = new ArrayList();
	private Background background;

	public int getWidgetCount() {
		return widgetList.size();
	}

	public Widget getWidget(int index) {
		return (Widget) widgetList.get(index);
	}

	public void addWidget(Widget widget) {
		// A null child is ignored, so this method never puts null into the list.
		if (widget != null) {
			widgetList.add(widget);
		}
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public boolean isEditor() {
		return false;
	}

	public String[] supportedEvents() {
		return new String[]{Widget.AFTERINIT};
	}

	public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
		JSONObject jo = super.createJSONConfig(repository, cal);
		if (background != null) {
			jo.put("widgetBackground", BaseHTMLWriterUtils.jsonBackground(background, repository));
		}
		// "items" is always sent, as an empty array when there are no children.
		jo.put("items", createJSONItems(repository, cal));
		return jo;
	}

	protected JSONArray createJSONItems(Repository repository, Calculator cal) throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < getWidgetCount(); i++) {
			ja.put(getWidget(i).createJSONConfig(repository, cal));
		}
		return ja;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// The element's attribute event clears the children, so reading into the same object again
		// does not append duplicates; super.readXML runs first.
		if (reader.isAttr()) {
			widgetList.clear();
		}
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (Widget.XML_TAG.equals(tagName)) {
				// Goes through the overridable readChild and addWidget, so a subclass's placement
				// rules apply while reading; a null result is dropped.
				addWidget(readChild(reader));
			} else if ("Background".equals(tagName)) {
				background = BaseXMLUtils.readBackground(reader);
			}
		}
	}

	/**
	 * Reads one child "Widget" element.
	 */
	protected Widget readChild(XMLableReader reader) {
		return EBaseXMLUtils.readWidget(reader);
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		for (int i = 0; i < getWidgetCount(); i++) {
			writeChild(writer, i);
		}
		if (background != null) {
			// The background is written after all children.
			BaseXMLUtils.writeBackground(writer, background);
		}
	}

	protected void writeChild(XMLPrintWriter writer, int index) {
		GeneralXMLTools.writeXMLable(writer, getWidget(index), Widget.XML_TAG);
	}

	public boolean equals(Object obj) {
		// Child order counts: the same children in another order are not equal.
		return obj instanceof WLayout && super.equals(obj)
				&& ComparatorUtils.equals(widgetList, ((WLayout) obj).widgetList)
				&& ComparatorUtils.equals(background, ((WLayout) obj).background);
	}

	public Object clone() throws CloneNotSupportedException {
		WLayout cloned = (WLayout) super.clone();
		// A new list holds a clone of each child, so changing the clone's children leaves the
		// original's untouched.
		cloned.widgetList = new ArrayList();
		for (int i = 0; i < getWidgetCount(); i++) {
			cloned.widgetList.add(getWidget(i).clone());
		}
		return cloned;
	}
}
