/*
 * One bubble series given by four values, name, x, y and size, each of which can be any object
 * such as text or a formula. The four values travel together through formula adjustment, XML
 * reading and writing, cloning and equality. In XML they form a BubbleSeriesValue element with one
 * child element per value, and each child holds its value as written by BaseXMLUtils.writeObject.
 * Reading matches children by tag name, so it fills the fields one at a time.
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
public class BubbleSeriesValue implements XMLable {
	private static final long serialVersionUID = 24895405476926991L;
	public static final String XML_TAG = "BubbleSeriesValue";

	/**
	 * The four fields start as null until they are set or read from XML.
	 */
	private Object bubbleSeriesName;
	private Object bubbleSeriesX;
	private Object bubbleSeriesY;
	private Object bubbleSeriesSize;

	public Object getBubbleSereisName() {
		return bubbleSeriesName;
	}

	public void setBubbleSeriesName(Object bubbleSeriesName) {
		this.bubbleSeriesName = bubbleSeriesName;
	}

	public Object getBubbleSeriesX() {
		return bubbleSeriesX;
	}

	public void setBubbleSeriesX(Object bubbleSeriesX) {
		this.bubbleSeriesX = bubbleSeriesX;
	}

	public Object getBubbleSeriesY() {
		return bubbleSeriesY;
	}

	public void setBubbleSeriesY(Object bubbleSeriesY) {
		this.bubbleSeriesY = bubbleSeriesY;
	}

	public Object getBubbleSeriesSize() {
		return bubbleSeriesSize;
	}

	public void setBubbleSeriesSize(Object bubbleSeriesSize) {
		this.bubbleSeriesSize = bubbleSeriesSize;
	}

	public void modFormulaString(MOD_COLUMN_ROW mod) {
		// Each value is passed to mod_object in turn, null included.
		mod.mod_object(bubbleSeriesName);
		mod.mod_object(bubbleSeriesX);
		mod.mod_object(bubbleSeriesY);
		mod.mod_object(bubbleSeriesSize);
	}

	public void readXML(XMLableReader reader) {
		// Only child elements with one of the four known names are read; any other child is
		// skipped.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("BubbleSeriesName".equals(tagName)) {
				// Each known element gets its own inner reader that takes the value from an O
				// child, so the value lands in the matching field.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							bubbleSeriesName = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if ("BubbleSeriesX".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							bubbleSeriesX = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if ("BubbleSeriesY".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							bubbleSeriesY = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if ("BubbleSeriesSize".equals(tagName)) {
				// A missing element or missing O child leaves that field unchanged, so a partial
				// element keeps the earlier values.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							bubbleSeriesSize = BaseXMLUtils.readObject(reader);
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// The four children are written in a fixed order, name, x, y, size; readXML matches them
		// by tag name, so it does not depend on that order.
		writer.startTAG(XML_TAG);
		writer.startTAG("BubbleSeriesName");
		BaseXMLUtils.writeObject(writer, bubbleSeriesName);
		writer.end();
		writer.startTAG("BubbleSeriesX");
		BaseXMLUtils.writeObject(writer, bubbleSeriesX);
		writer.end();
		writer.startTAG("BubbleSeriesY");
		BaseXMLUtils.writeObject(writer, bubbleSeriesY);
		writer.end();
		writer.startTAG("BubbleSeriesSize");
		BaseXMLUtils.writeObject(writer, bubbleSeriesSize);
		writer.end();
		// Closes the outer BubbleSeriesValue element; each startTAG above needs its own end.
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the four references; only FCloneable values are replaced by copies,
		// and all other values stay shared with the original.
		BubbleSeriesValue cloned = (BubbleSeriesValue) super.clone();
		if (bubbleSeriesName instanceof FCloneable) {
			cloned.bubbleSeriesName = ((FCloneable) bubbleSeriesName).clone();
		}
		if (bubbleSeriesX instanceof FCloneable) {
			cloned.bubbleSeriesX = ((FCloneable) bubbleSeriesX).clone();
		}
		if (bubbleSeriesY instanceof FCloneable) {
			cloned.bubbleSeriesY = ((FCloneable) bubbleSeriesY).clone();
		}
		if (bubbleSeriesSize instanceof FCloneable) {
			cloned.bubbleSeriesSize = ((FCloneable) bubbleSeriesSize).clone();
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		// Equal when all four values match under ComparatorUtils.equals.
		return ob instanceof BubbleSeriesValue
				&& ComparatorUtils.equals(((BubbleSeriesValue) ob).bubbleSeriesName, bubbleSeriesName)
				&& ComparatorUtils.equals(((BubbleSeriesValue) ob).bubbleSeriesX, bubbleSeriesX)
				&& ComparatorUtils.equals(((BubbleSeriesValue) ob).bubbleSeriesY, bubbleSeriesY)
				&& ComparatorUtils.equals(((BubbleSeriesValue) ob).bubbleSeriesSize, bubbleSeriesSize);
	}
}
