/*
 * Builds bubble chart data from a data model whose columns are named by four strings: series, x, y
 * and size. createChartData scans the rows once; seriesOfRow puts each row in a series, in
 * first-seen order, and addCell appends the row's x, y and size cells to that series' lists. The
 * three nested lists and the name list then become the arrays of a BubbleChartData. The four names
 * also round-trip through XML as attributes of a single element.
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
 * BubbleTableDefinition: 散点的x, y(及大小)来自数据集的列.
 */
public class BubbleTableDefinition extends TableDataDefinition {
	private static final long serialVersionUID = 97226221343211171L;
	public static final String XML_TAG = "BubbleTableDefinition";

	private String seriesName;
	private String bubbleX;
	private String bubbleY;
	private String bubbleSize;

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getBubbleX() {
		return bubbleX;
	}

	public void setBubbleX(String bubbleX) {
		this.bubbleX = bubbleX;
	}

	public String getBubbleY() {
		return bubbleY;
	}

	public void setBubbleY(String bubbleY) {
		this.bubbleY = bubbleY;
	}

	public String getBubbleSize() {
		return bubbleSize;
	}

	public void setBubbleSize(String bubbleSize) {
		this.bubbleSize = bubbleSize;
	}

	/**
	 * seriesName 为列名时按该列的值分系列, 否则所有行是一个以它为名的系列.
	 */
	public ChartData createChartData(DataModel model) {
		try {
			// An index of -1 is treated below as a missing column: for the series it makes all
			// rows one series named seriesName, and for x, y or size it stores null in that slot.
			int seriesIndex = DataUtils.getColumnIndexByName(model, seriesName);
			int xIndex = DataUtils.getColumnIndexByName(model, bubbleX);
			int yIndex = DataUtils.getColumnIndexByName(model, bubbleY);
			int sizeIndex = DataUtils.getColumnIndexByName(model, bubbleSize);
			List names = new ArrayList();
			// columns[0], [1] and [2] hold x, y and size; each holds one inner list per series,
			// kept parallel to names.
			List[] columns = new List[]{new ArrayList(), new ArrayList(), new ArrayList()};
			for (int r = 0; r < model.getRowCount(); r++) {
				// seriesOfRow must run before the three addCell calls, because it creates the
				// inner lists for a new series.
				int s = seriesOfRow(model, r, seriesIndex, names, columns);
				addCell(model, r, xIndex, (List) columns[0].get(s));
				addCell(model, r, yIndex, (List) columns[1].get(s));
				addCell(model, r, sizeIndex, (List) columns[2].get(s));
			}
			// Example: rows (A,1,2,3), (B,4,5,6), (A,7,8,9) give names [A,B], x [[1,7],[4]], y
			// [[2,8],[5]] and sizes [[3,9],[6]]; series can have different lengths.
			return new BubbleChartData(names.toArray(), list2Array2D(columns[0]), list2Array2D(columns[1]), list2Array2D(columns[2]));
		} catch (TableDataException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			// A read failure is logged and gives null, not partial data.
			return null;
		}
	}

	/**
	 * 第row行属于的系列序号, 新的系列加在最后.
	 */
	private int seriesOfRow(DataModel model, int row, int seriesIndex, List names, List[] columns) throws TableDataException {
		// Series are matched with List.indexOf, so names compare by equals, and a null name forms
		// a series of its own.
		Object name = seriesIndex == -1 ? seriesName : model.getValueAt(row, seriesIndex);
		int index = names.indexOf(name);
		// A new name gets a fresh empty list in each of the three columns, keeping them the same
		// length as names.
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
		// A missing column stores null, so each series list still gets one entry for every row in
		// that series.
		target.add(column == -1 ? null : model.getValueAt(row, column));
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "BubbleTableDefinitionAttr".equals(reader.getTagName())) {
			// Attributes that are absent are read as null.
			this.seriesName = reader.getAttrAsString("seriesName", null);
			this.bubbleX = reader.getAttrAsString("bubbleX", null);
			this.bubbleY = reader.getAttrAsString("bubbleY", null);
			this.bubbleSize = reader.getAttrAsString("bubbleSize", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// The attribute names written here are the ones readXML reads back.
		writer.startTAG("BubbleTableDefinitionAttr").attr("seriesName", seriesName).attr("bubbleX", bubbleX).attr("bubbleY", bubbleY).attr("bubbleSize", bubbleSize).end();
		writer.end();
	}

	public boolean equals(Object ob) {
		return ob instanceof BubbleTableDefinition
				&& ComparatorUtils.equals(((BubbleTableDefinition) ob).seriesName, seriesName)
				&& ComparatorUtils.equals(((BubbleTableDefinition) ob).bubbleX, bubbleX)
				&& ComparatorUtils.equals(((BubbleTableDefinition) ob).bubbleY, bubbleY)
				&& ComparatorUtils.equals(((BubbleTableDefinition) ob).bubbleSize, bubbleSize)
				&& super.equals(ob);
	}
}
