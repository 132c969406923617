/*
 * Holds one series as a name and a value, kept as plain objects, with XML, cloning and equality
 * support. Each part is written in its own element, SeriesName or SeriesValue, wrapping an O
 * child, all inside a SeriesDefinition element.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 一个系列的定义: 系列名与值, 可以是文本, 列名或公式.
 */
public class SeriesDefinition implements XMLable {
	private static final long serialVersionUID = 7093469218826325519L;
	public static final String XML_TAG = "SeriesDefinition";

	private Object seriesName;
	private Object value;

	public SeriesDefinition() {
	}

	public SeriesDefinition(Object seriesName, Object value) {
		this.seriesName = seriesName;
		this.value = value;
	}

	public Object getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(Object seriesName) {
		this.seriesName = seriesName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void readXML(XMLableReader reader) {
		// Elements other than SeriesName and SeriesValue are ignored, leaving both parts
		// unchanged.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("SeriesName".equals(tagName) || "SeriesValue".equals(tagName)) {
				// One inner reader serves both elements; this final flag, chosen from the tag,
				// decides whether the O child fills seriesName or value.
				final boolean isName = "SeriesName".equals(tagName);
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							if (isName) {
								seriesName = BaseXMLUtils.readObject(reader);
							} else {
								value = BaseXMLUtils.readObject(reader);
							}
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("SeriesName");
		BaseXMLUtils.writeObject(writer, seriesName);
		writer.end();
		writer.startTAG("SeriesValue");
		BaseXMLUtils.writeObject(writer, value);
		writer.end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		SeriesDefinition cloned = (SeriesDefinition) super.clone();
		// Only FCloneable parts are copied; others, such as strings, are shared with the clone.
		if (seriesName instanceof FCloneable) {
			cloned.seriesName = ((FCloneable) seriesName).clone();
		}
		if (value instanceof FCloneable) {
			cloned.value = ((FCloneable) value).clone();
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		return ob instanceof SeriesDefinition && ComparatorUtils.equals(((SeriesDefinition) ob).seriesName, seriesName)
				&& ComparatorUtils.equals(((SeriesDefinition) ob).value, value);
	}
}
