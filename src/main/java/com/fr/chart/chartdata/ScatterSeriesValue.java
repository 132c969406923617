/*
 * Describes one scatter series as three parts, a name, an x and a y, each stored as a plain
 * object. The parts can be passed to a rewriter through modFormulaString, written and read as XML,
 * cloned and compared. Each part has its own element (ScatterSeriesName, ScatterSeriesX,
 * ScatterSeriesY) wrapping an O child, all inside a ScatterSeriesValue element.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseXMLUtils;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 单元格定义中的一个系列: 各项可以是文本或公式.
 */
public class ScatterSeriesValue implements XMLable {
	private static final long serialVersionUID = 73110886312656165L;
	public static final String XML_TAG = "ScatterSeriesValue";

	private Object scatterSeriesName;
	private Object scatterSeriesX;
	private Object scatterSeriesY;

	public Object getScatterSeriesName() {
		return scatterSeriesName;
	}

	public void setScatterSeriesName(Object scatterSeriesName) {
		this.scatterSeriesName = scatterSeriesName;
	}

	public Object getScatterSeriesX() {
		return scatterSeriesX;
	}

	public void setScatterSeriesX(Object scatterSeriesX) {
		this.scatterSeriesX = scatterSeriesX;
	}

	public Object getScatterSeriesY() {
		return scatterSeriesY;
	}

	public void setScatterSeriesY(Object scatterSeriesY) {
		this.scatterSeriesY = scatterSeriesY;
	}

	/**
	 * Passes the parts to mod in the order name, x, y.
	 */
	public void modFormulaString(MOD_COLUMN_ROW mod) {
		mod.mod_object(scatterSeriesName);
		mod.mod_object(scatterSeriesX);
		mod.mod_object(scatterSeriesY);
	}

	public void readXML(XMLableReader reader) {
		// Reads one child element per call. Unknown tags are ignored, and a wrapper without an O
		// child leaves that part unchanged.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("ScatterSeriesName".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							scatterSeriesName = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if ("ScatterSeriesX".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							scatterSeriesX = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if ("ScatterSeriesY".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							scatterSeriesY = BaseXMLUtils.readObject(reader);
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// All three wrappers are written even when a part is null, and the final end() closes the
		// outer tag.
		writer.startTAG(XML_TAG);
		writer.startTAG("ScatterSeriesName");
		BaseXMLUtils.writeObject(writer, scatterSeriesName);
		writer.end();
		writer.startTAG("ScatterSeriesX");
		BaseXMLUtils.writeObject(writer, scatterSeriesX);
		writer.end();
		writer.startTAG("ScatterSeriesY");
		BaseXMLUtils.writeObject(writer, scatterSeriesY);
		writer.end();
		writer.end();
	}

	/**
	 * Only FCloneable parts are copied; other parts stay shared between the original and the
	 * clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		ScatterSeriesValue cloned = (ScatterSeriesValue) super.clone();
		if (scatterSeriesName instanceof FCloneable) {
			cloned.scatterSeriesName = ((FCloneable) scatterSeriesName).clone();
		}
		if (scatterSeriesX instanceof FCloneable) {
			cloned.scatterSeriesX = ((FCloneable) scatterSeriesX).clone();
		}
		if (scatterSeriesY instanceof FCloneable) {
			cloned.scatterSeriesY = ((FCloneable) scatterSeriesY).clone();
		}
		return cloned;
	}

	/**
	 * Compares the three parts only, since this class has no superclass state to include.
	 */
	public boolean equals(Object ob) {
		return ob instanceof ScatterSeriesValue
				&& ComparatorUtils.equals(((ScatterSeriesValue) ob).scatterSeriesName, scatterSeriesName)
				&& ComparatorUtils.equals(((ScatterSeriesValue) ob).scatterSeriesX, scatterSeriesX)
				&& ComparatorUtils.equals(((ScatterSeriesValue) ob).scatterSeriesY, scatterSeriesY);
	}
}
