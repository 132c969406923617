/*
 * Wraps one series Background as a condition attribute; the background may be null, and then XML
 * gets an empty AttrBackground element and JSON an empty object. Reading and writing hand the
 * background's own format to BaseXMLUtils, so the nested child is a Background element rather than
 * an Attr one.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 系列背景
 */
public class AttrBackground extends DataSeriesCondition {
	private static final long serialVersionUID = 2297950542440785925L;
	public static final String XML_TAG = "AttrBackground";

	private Background seriesBackground;

	public AttrBackground() {
	}

	public AttrBackground(Background background) {
		this.seriesBackground = background;
	}

	public Background getSeriesBackground() {
		return seriesBackground;
	}

	public void setSeriesBackground(Background background) {
		this.seriesBackground = background;
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
			// Only a Background child is read; on any other node the field keeps its previous
			// value.
			this.seriesBackground = BaseXMLUtils.readBackground(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (seriesBackground != null) {
			BaseXMLUtils.writeBackground(writer, seriesBackground);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// After the inherited copy, the background is replaced by its own clone, so changing the
		// copy's background leaves this instance's background unchanged.
		AttrBackground cloned = (AttrBackground) super.clone();
		if (seriesBackground != null) {
			cloned.seriesBackground = (Background) seriesBackground.clone();
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		return ob instanceof AttrBackground && ComparatorUtils.equals(((AttrBackground) ob).seriesBackground, this.seriesBackground);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		if (seriesBackground != null) {
			jo.put("seriesBackground", seriesBackground.toJSONObject());
		}
		return jo;
	}
}
