/*
 * Builds scatter chart data from a table data model, taking x and y from named columns and
 * grouping rows into series. createChartData walks the rows once: seriesOfRow finds or creates the
 * series for each row, and addCell appends that row's x and y cells to that series' lists. The
 * names list and the two lists in columns grow together, so series index s addresses the same
 * series in all three. Column names round-trip through the ScatterTableDefinitionAttr element.
 */
package com.fr.chart.chartdata;

import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * ScatterTableDefinition: 散点的x, y(及大小)来自数据集的列.
 */
public class ScatterTableDefinition extends TableDataDefinition {
	private static final long serialVersionUID = 21650044702144874L;
	public static final String XML_TAG = "ScatterTableDefinition";

	private String seriesName;
	private String scatterX;
	private String scatterY;

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getScatterX() {
		return scatterX;
	}

	public void setScatterX(String scatterX) {
		this.scatterX = scatterX;
	}

	public String getScatterY() {
		return scatterY;
	}

	public void setScatterY(String scatterY) {
		this.scatterY = scatterY;
	}

	/**
	 * seriesName 为列名时按该列的值分系列, 否则所有行是一个以它为名的系列.
	 */
	public ChartData createChartData(DataModel model) {
		try {
			int seriesIndex = DataUtils.getColumnIndexByName(model, seriesName);
			int xIndex = DataUtils.getColumnIndexByName(model, scatterX);
			int yIndex = DataUtils.getColumnIndexByName(model, scatterY);
			List names = new ArrayList();
			// columns[0] collects the x lists and columns[1] the y lists, with one inner list per
			// series.
			List[] columns = new List[]{new ArrayList(), new ArrayList()};
			for (int r = 0; r < model.getRowCount(); r++) {
				int s = seriesOfRow(model, r, seriesIndex, names, columns);
				// addCell appends even when a column is missing, so each series' x and y lists
				// keep the same length. Rows A, B, A give names [A, B] and x lists [[x0, x2],
				// [x1]].
				addCell(model, r, xIndex, (List) columns[0].get(s));
				addCell(model, r, yIndex, (List) columns[1].get(s));
			}
			return new ScatterChartData(names.toArray(), list2Array2D(columns[0]), list2Array2D(columns[1]));
		} catch (TableDataException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 第row行属于的系列序号, 新的系列加在最后.
	 */
	private int seriesOfRow(DataModel model, int row, int seriesIndex, List names, List[] columns) throws TableDataException {
		// Without a series column, every row gets the seriesName text as its name, so all rows
		// land in one series. indexOf matches names by equals, and null is accepted as a name.
		Object name = seriesIndex == -1 ? seriesName : model.getValueAt(row, seriesIndex);
		int index = names.indexOf(name);
		if (index == -1) {
			names.add(name);
			for (int i = 0; i < columns.length; i++) {
				columns[i].add(new ArrayList());
			}
			index = names.size() - 1;
		}
		return index;
	}

	private static void addCell(DataModel model, int row, int column, List target) throws TableDataException {
		// A missing column (index -1) adds null instead of a cell value.
		target.add(column == -1 ? null : model.getValueAt(row, column));
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "ScatterTableDefinitionAttr".equals(reader.getTagName())) {
			this.seriesName = reader.getAttrAsString("seriesName", null);
			this.scatterX = reader.getAttrAsString("scatterX", null);
			this.scatterY = reader.getAttrAsString("scatterY", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("ScatterTableDefinitionAttr").attr("seriesName", seriesName).attr("scatterX", scatterX).attr("scatterY", scatterY).end();
		writer.end();
	}

	public boolean equals(Object ob) {
		return ob instanceof ScatterTableDefinition
				&& ComparatorUtils.equals(((ScatterTableDefinition) ob).seriesName, seriesName)
				&& ComparatorUtils.equals(((ScatterTableDefinition) ob).scatterX, scatterX)
				&& ComparatorUtils.equals(((ScatterTableDefinition) ob).scatterY, scatterY)
				&& super.equals(ob);
	}
}
