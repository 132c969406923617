/*
 * Holds the five extra cell-data entries of a stock chart: volume, open, high, low and close. Each
 * entry is an arbitrary object, such as text or a formula, kept on top of what the parent
 * definition holds. The five values travel together through formula adjustment on row or column
 * changes, XML reading and writing under matching tag names, cloning and equality. Each of these
 * handles the five in the same order and also calls the parent class's version.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseXMLUtils;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 股价图的单元格数据定义: 分类(日期), 成交量, 开盘, 最高, 最低与收盘价, 各项可以是文本或公式.
 */
public class StockReportDefinition extends ReportDataDefinition {
	private static final long serialVersionUID = 6271845013096738421L;
	public static final String XML_TAG = "StockReportDefinition";

	/**
	 * Each of the five values may be null, a plain value or a formula object; nothing here
	 * restricts the type.
	 */
	private Object stockVolumn;
	private Object stockOpen;
	private Object stockHigh;
	private Object stockLow;
	private Object stockClose;

	public Object getStockVolumn() {
		return stockVolumn;
	}

	public void setStockVolumn(Object stockVolumn) {
		this.stockVolumn = stockVolumn;
	}

	public Object getStockOpen() {
		return stockOpen;
	}

	public void setStockOpen(Object stockOpen) {
		this.stockOpen = stockOpen;
	}

	public Object getStockHigh() {
		return stockHigh;
	}

	public void setStockHigh(Object stockHigh) {
		this.stockHigh = stockHigh;
	}

	public Object getStockLow() {
		return stockLow;
	}

	public void setStockLow(Object stockLow) {
		this.stockLow = stockLow;
	}

	public Object getStockClose() {
		return stockClose;
	}

	public void setStockClose(Object stockClose) {
		this.stockClose = stockClose;
	}

	/**
	 * Lets the given modifier rewrite cell references inside the five values, then the parent's
	 * own. The fields are never reassigned here, so only changes the modifier makes inside the
	 * objects take effect.
	 */
	public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
		mod.mod_object(stockVolumn);
		mod.mod_object(stockOpen);
		mod.mod_object(stockHigh);
		mod.mod_object(stockLow);
		mod.mod_object(stockClose);
		super.modDefinitionFormulaString(mod);
	}

	/**
	 * Called once per child element. The parent class reads first so inherited tags are handled. A
	 * matching stock tag is then read through a nested reader that takes the value from its "O"
	 * child, and a tag matching none of the five is left to the parent alone.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("StockVolumn".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							stockVolumn = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if ("StockOpen".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							stockOpen = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if ("StockHigh".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							stockHigh = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if ("StockLow".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							stockLow = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if ("StockClose".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							stockClose = BaseXMLUtils.readObject(reader);
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// All output, including the parent's, is nested inside one XML_TAG element. The five tags
		// are written even when a value is null, using the same names readXML looks for.
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("StockVolumn");
		BaseXMLUtils.writeObject(writer, stockVolumn);
		writer.end();
		writer.startTAG("StockOpen");
		BaseXMLUtils.writeObject(writer, stockOpen);
		writer.end();
		writer.startTAG("StockHigh");
		BaseXMLUtils.writeObject(writer, stockHigh);
		writer.end();
		writer.startTAG("StockLow");
		BaseXMLUtils.writeObject(writer, stockLow);
		writer.end();
		writer.startTAG("StockClose");
		BaseXMLUtils.writeObject(writer, stockClose);
		writer.end();
		writer.end();
	}

	/**
	 * super.clone copies the fields as references. Values that implement FCloneable are replaced
	 * by their own clones, so edits to the copy do not reach the original, while any other value
	 * stays shared between both objects.
	 */
	public Object clone() throws CloneNotSupportedException {
		StockReportDefinition cloned = (StockReportDefinition) super.clone();
		if (stockVolumn instanceof FCloneable) {
			cloned.stockVolumn = ((FCloneable) stockVolumn).clone();
		}
		if (stockOpen instanceof FCloneable) {
			cloned.stockOpen = ((FCloneable) stockOpen).clone();
		}
		if (stockHigh instanceof FCloneable) {
			cloned.stockHigh = ((FCloneable) stockHigh).clone();
		}
		if (stockLow instanceof FCloneable) {
			cloned.stockLow = ((FCloneable) stockLow).clone();
		}
		if (stockClose instanceof FCloneable) {
			cloned.stockClose = ((FCloneable) stockClose).clone();
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		// Compares the five values pairwise with ComparatorUtils.equals before the parent's
		// comparison; the instanceof check also makes a null argument return false.
		return ob instanceof StockReportDefinition
				&& ComparatorUtils.equals(((StockReportDefinition) ob).stockVolumn, stockVolumn)
				&& ComparatorUtils.equals(((StockReportDefinition) ob).stockOpen, stockOpen)
				&& ComparatorUtils.equals(((StockReportDefinition) ob).stockHigh, stockHigh)
				&& ComparatorUtils.equals(((StockReportDefinition) ob).stockLow, stockLow)
				&& ComparatorUtils.equals(((StockReportDefinition) ob).stockClose, stockClose)
				&& super.equals(ob);
	}
}
