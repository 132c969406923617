/*
 * Stands in for a widget that WidgetManager defines under a name, and holds only that name. The
 * widget's type, its editor flag and its client config are all taken from that definition, which
 * is looked up again on every call. Later changes to the manager's definitions therefore show up
 * without rebuilding this object. The name is saved as a "WidgetConfigName" child element and is
 * also compared in equals.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A widget that stands for one defined in WidgetManager under its name.
 */
public class NameWidget extends Widget {

	private String name;

	public NameWidget() {
	}

	public NameWidget(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The defined widget, or null when none is defined under the name.
	 */
	private Widget toWidget() {
		// A null name finds nothing, because WidgetManager stores entries only under names that
		// are not null.
		WidgetConfig config = WidgetManager.getInstance().getWidgetConfig(name);
		return config == null ? null : config.toWidget();
	}

	public String getXType() {
		Widget widget = toWidget();
		// An undefined name gives an empty xtype.
		return widget == null ? "" : widget.getXType();
	}

	public boolean isEditor() {
		Widget widget = toWidget();
		return widget != null && widget.isEditor();
	}

	/**
	 * The defined widget's config, under this widget's name.
	 */
	public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
		JSONObject jo = super.createJSONConfig(repository, cal);
		Widget widget = toWidget();
		if (widget != null) {
			JSONObject config = widget.createJSONConfig(repository, cal);
			// The defined widget's config takes the place of this one's, but it keeps this
			// widget's own "widgetName" and "widgetUrl".
			if (jo.has("widgetName")) {
				config.put("widgetName", jo.get("widgetName"));
			}
			config.put("widgetUrl", jo.get("widgetUrl"));
			jo = config;
		}
		return jo;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "WidgetConfigName".equals(reader.getTagName())) {
			this.name = reader.getAttrAsString("name", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// With no name, no element is written, and reading the result back leaves the name null.
		if (name != null) {
			writer.startTAG("WidgetConfigName").attr("name", name).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof NameWidget && super.equals(obj) && ComparatorUtils.equals(name, ((NameWidget) obj).name);
	}
}
