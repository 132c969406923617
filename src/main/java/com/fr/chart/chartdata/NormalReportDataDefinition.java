/*
 * Extends the cell-based definition with an ordered list of SeriesDefinition entries on top of the
 * inherited category. Reading, writing, cloning, comparison and formula rewriting each handle the
 * series list here and pass the category to ReportDataDefinition. The XML nests the series under a
 * ChartSeries element inside this class's own tag, and readXML expects that same nesting.
 */
package com.fr.chart.chartdata;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元格数据定义: 一个分类定义加多个系列定义.
 */
public class NormalReportDataDefinition extends ReportDataDefinition {
	private static final long serialVersionUID = -2826430196513127542L;
	public static final String XML_TAG = "NormalReportDataDefinition";

	/**
	 * Holds only SeriesDefinition objects; modDefinitionFormulaString, writeXML and clone cast
	 * each element to that type.
	 */
	private List seriesList = new ArrayList();

	public void add(SeriesDefinition series) {
		seriesList.add(series);
	}

	public Object get(int index) {
		return seriesList.get(index);
	}

	public int size() {
		return seriesList.size();
	}

	public void clear() {
		seriesList.clear();
	}

	/**
	 * Passes each series' name and then its value to mod, and after all series lets the superclass
	 * pass the category.
	 */
	public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
		for (int i = 0; i < seriesList.size(); i++) {
			SeriesDefinition sd = (SeriesDefinition) seriesList.get(i);
			mod.mod_object(sd.getSeriesName());
			mod.mod_object(sd.getValue());
		}
		super.modDefinitionFormulaString(mod);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("ChartSeries".equals(tagName)) {
				// The inner reader picks up each SeriesDefinition child of ChartSeries and appends
				// it in document order; other children are ignored.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && SeriesDefinition.XML_TAG.equals(reader.getTagName())) {
							seriesList.add(reader.readXMLObject(new SeriesDefinition()));
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("ChartSeries");
		for (int i = 0; i < seriesList.size(); i++) {
			((SeriesDefinition) seriesList.get(i)).writeXML(writer);
		}
		writer.end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Each series is cloned, so edits to the copy's series leave the original untouched.
		NormalReportDataDefinition cloned = (NormalReportDataDefinition) super.clone();
		cloned.seriesList = new ArrayList();
		for (int i = 0; i < seriesList.size(); i++) {
			cloned.seriesList.add(((SeriesDefinition) seriesList.get(i)).clone());
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		return ob instanceof NormalReportDataDefinition
				&& ComparatorUtils.equals(((NormalReportDataDefinition) ob).seriesList, seriesList)
				&& super.equals(ob);
	}
}
