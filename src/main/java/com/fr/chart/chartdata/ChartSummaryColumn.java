/*
 * Names a data column to sum and the series name to show for it. Both names are stored in XML as
 * attributes of one Attr child element, and equality compares both names exactly as stored.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 汇总列: 列名与显示的自定义名(系列名).
 */
public class ChartSummaryColumn implements XMLable {
	private static final long serialVersionUID = 6470528139245312263L;
	public static final String XML_TAG = "ChartSummaryColumn";

	private String name;
	private String customName;

	public ChartSummaryColumn() {
	}

	public ChartSummaryColumn(String name, String customName) {
		this.name = name;
		this.customName = customName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 没有自定义名时用列名
	 */
	public String getCustomName() {
		// Example: name Sales with custom name Total gives Total; with an empty custom name it
		// gives Sales.
		return StringUtils.isEmpty(customName) ? name : customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			this.name = reader.getAttrAsString("name", null);
			// customName is read as stored, so an empty value stays empty and getCustomName falls
			// back to the column name.
			this.customName = reader.getAttrAsString("customName", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// The stored customName is written, not getCustomName, so the fallback is never saved as a
		// custom name.
		writer.startTAG("Attr").attr("name", name).attr("customName", customName).end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Both fields are strings, so the shallow copy shares nothing that can change.
		return super.clone();
	}

	public boolean equals(Object ob) {
		// The stored customName is compared, so a column without a custom name differs from one
		// whose custom name repeats its name, though both show the same text.
		return ob instanceof ChartSummaryColumn && ComparatorUtils.equals(((ChartSummaryColumn) ob).name, name)
				&& ComparatorUtils.equals(((ChartSummaryColumn) ob).customName, customName);
	}
}
