/*
 * Describes one trend line: a display name, a fit-type code from the constants below and a line
 * style. It is saved as an Attr child plus a nested line-style element, and exported to JSON with
 * the same three values. clone and equals cover all three.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 趋势线: 名字, 拟合方式与线的样式.
 */
public class TrendLine implements XMLable {
	private static final long serialVersionUID = -6230583516049617406L;
	public static final String XML_TAG = "TrendLine";

	/**
	 * Codes stored in equation; readXML falls back to LINEAR when the attribute is absent.
	 */
	public static final int LINEAR = 0;
	public static final int POLYNOMIAL = 1;
	public static final int LOG = 2;
	public static final int EXP = 3;
	public static final int POWER = 4;
	public static final int MOVE_AVERAGE = 5;

	/**
	 * The default name comes from the localized text lookup, run once for each new instance.
	 */
	private String trendLineName = Inter.getLocText("Chart_TrendLine");
	private int equation = LINEAR;
	private LineStyleInfo lineStyleInfo = new LineStyleInfo();

	public String getTrendLineName() {
		return trendLineName;
	}

	public void setTrendLineName(String trendLineName) {
		this.trendLineName = trendLineName;
	}

	public int getEquation() {
		return equation;
	}

	public void setEquation(int equation) {
		this.equation = equation;
	}

	public LineStyleInfo getLineStyleInfo() {
		return lineStyleInfo;
	}

	public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
		this.lineStyleInfo = lineStyleInfo;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attr".equals(tagName)) {
				// A missing name keeps the current value, which for a new object is the localized
				// default.
				this.trendLineName = reader.getAttrAsString("trendLineName", trendLineName);
				this.equation = reader.getAttrAsInt("equation", LINEAR);
			} else if (LineStyleInfo.XML_TAG.equals(tagName)) {
				// A new LineStyleInfo is filled from the nested element and replaces the current
				// one.
				this.lineStyleInfo = (LineStyleInfo) reader.readXMLObject(new LineStyleInfo());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("trendLineName", trendLineName).attr("equation", equation).end();
		// A null line style is not written, so reading the XML back keeps the default new
		// LineStyleInfo.
		if (lineStyleInfo != null) {
			lineStyleInfo.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// The line style is copied so that edits to the clone don't reach the original; the name
		// is an immutable String and is shared.
		TrendLine cloned = (TrendLine) super.clone();
		if (lineStyleInfo != null) {
			cloned.lineStyleInfo = (LineStyleInfo) lineStyleInfo.clone();
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		return ob instanceof TrendLine && ((TrendLine) ob).equation == equation
				&& ComparatorUtils.equals(((TrendLine) ob).trendLineName, trendLineName)
				&& ComparatorUtils.equals(((TrendLine) ob).lineStyleInfo, lineStyleInfo);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("trendLineName", trendLineName);
		jo.put("equation", equation);
		if (lineStyleInfo != null) {
			jo.put("lineStyleInfo", lineStyleInfo.toJSONObject());
		}
		return jo;
	}
}
