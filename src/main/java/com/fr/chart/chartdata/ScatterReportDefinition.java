/*
 * Cell-based scatter definition that holds an ordered list of ScatterSeriesValue entries, one per
 * series, on top of the inherited category. Formula rewriting, XML, cloning and equality each walk
 * the list and chain to ReportDataDefinition. Unlike NormalReportDataDefinition, the series
 * elements sit directly inside this class's tag with no wrapper element.
 */
package com.fr.chart.chartdata;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元格数据定义: 一组 ScatterSeriesValue, 每个是一个系列.
 */
public class ScatterReportDefinition extends ReportDataDefinition {
	private static final long serialVersionUID = 8909156965766158L;
	public static final String XML_TAG = "ScatterReportDefinition";

	/**
	 * Holds only ScatterSeriesValue objects, which modDefinitionFormulaString, writeXML and clone
	 * cast back.
	 */
	private List list = new ArrayList();

	public void add(ScatterSeriesValue value) {
		list.add(value);
	}

	public Object get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public void clear() {
		list.clear();
	}

	public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
		for (int i = 0; i < list.size(); i++) {
			((ScatterSeriesValue) list.get(i)).modFormulaString(mod);
		}
		super.modDefinitionFormulaString(mod);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && ScatterSeriesValue.XML_TAG.equals(reader.getTagName())) {
			list.add(reader.readXMLObject(new ScatterSeriesValue()));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		for (int i = 0; i < list.size(); i++) {
			((ScatterSeriesValue) list.get(i)).writeXML(writer);
		}
		writer.end();
	}

	/**
	 * Each entry is cloned, so edits to the copy's series leave the original untouched.
	 */
	public Object clone() throws CloneNotSupportedException {
		ScatterReportDefinition cloned = (ScatterReportDefinition) super.clone();
		cloned.list = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			cloned.list.add(((ScatterSeriesValue) list.get(i)).clone());
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		return ob instanceof ScatterReportDefinition && ComparatorUtils.equals(((ScatterReportDefinition) ob).list, list) && super.equals(ob);
	}
}
