/*
 * Makes a category-by-series table from a data model. The distinct values of the category column
 * become the categories, and each entry of columnList, in order, becomes a series named by its
 * custom name. Each cell sums that column's numbers over the rows of its category. The array
 * getter and setter copy in and out of columnList, while XML reading and writing and cloning
 * follow its order.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据集定义: 一个分类列, 多个汇总列, 每个汇总列是一个系列, 同一分类的值求和.
 */
public class MoreNameCDDefinition extends TableDataDefinition {
	private static final long serialVersionUID = -4214569203406734436L;
	public static final String XML_TAG = "MoreNameCDDefinition";

	private String categoryName;
	private List columnList = new ArrayList();

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public ChartSummaryColumn[] getChartSummaryColumn() {
		// A new array is returned, so replacing its slots does not change the list, but the column
		// objects are shared.
		return (ChartSummaryColumn[]) columnList.toArray(new ChartSummaryColumn[columnList.size()]);
	}

	public void setChartSummaryColumn(ChartSummaryColumn[] columns) {
		columnList.clear();
		// A null array simply clears the list.
		for (int i = 0; columns != null && i < columns.length; i++) {
			columnList.add(columns[i]);
		}
	}

	public ChartData createChartData(DataModel model) {
		try {
			int cateIndex = DataUtils.getColumnIndexByName(model, categoryName);
			// Without a category column there is one blank category, and every row counts toward
			// it.
			Object[] categories = cateIndex == -1 ? new Object[]{""} : ChartBaseUtils.getDistinctValues(model, cateIndex);
			ChartSummaryColumn[] columns = getChartSummaryColumn();
			Object[] series = new Object[columns.length];
			Object[][] values = new Object[columns.length][categories.length];
			int rowCount = model.getRowCount();
			for (int i = 0; i < columns.length; i++) {
				series[i] = columns[i].getCustomName();
				int valueIndex = DataUtils.getColumnIndexByName(model, columns[i].getName());
				// A summary column missing from the model still names its series, with null in
				// every category.
				if (valueIndex == -1) {
					continue;
				}
				for (int j = 0; j < categories.length; j++) {
					double sum = 0;
					boolean hasValue = false;
					// Each cell rescans every row, so the work is columns times categories times
					// rows.
					for (int r = 0; r < rowCount; r++) {
						// Rows are matched to a category with ComparatorUtils.equals against the
						// same distinct values the categories came from.
						if (cateIndex != -1 && !ComparatorUtils.equals(categories[j], model.getValueAt(r, cateIndex))) {
							continue;
						}
						Number n = Utils.objectToNumber(model.getValueAt(r, valueIndex), true);
						if (n != null) {
							sum += n.doubleValue();
							hasValue = true;
						}
					}
					// Null, not 0, when no row in the category had a number. Example: category A
					// with cells 3, n/a and 4 gives 7.0; with only n/a it gives null.
					values[i][j] = hasValue ? new Double(sum) : null;
				}
			}
			return new NormalChartData(categories, series, values);
		} catch (TableDataException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("MoreNameCDAttr".equals(tagName)) {
				// The category attribute and the SummaryColumns children are read independently of
				// each other.
				this.categoryName = reader.getAttrAsString("categoryName", null);
			} else if ("SummaryColumns".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && ChartSummaryColumn.XML_TAG.equals(reader.getTagName())) {
							// Columns are appended, so reading into a definition that already has
							// columns adds to them.
							columnList.add(reader.readXMLObject(new ChartSummaryColumn()));
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// The category name and the summary columns are written as two sibling elements, matching
		// the two branches of readXML.
		writer.startTAG("MoreNameCDAttr").attr("categoryName", categoryName).end();
		writer.startTAG("SummaryColumns");
		for (int i = 0; i < columnList.size(); i++) {
			((ChartSummaryColumn) columnList.get(i)).writeXML(writer);
		}
		writer.end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		MoreNameCDDefinition cloned = (MoreNameCDDefinition) super.clone();
		cloned.columnList = new ArrayList();
		for (int i = 0; i < columnList.size(); i++) {
			// Each column is cloned, so the copy's list and its entries are separate from the
			// original.
			cloned.columnList.add(((ChartSummaryColumn) columnList.get(i)).clone());
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		// Compares the category name and the column lists, then the inherited state.
		return ob instanceof MoreNameCDDefinition && ComparatorUtils.equals(((MoreNameCDDefinition) ob).categoryName, categoryName)
				&& ComparatorUtils.equals(((MoreNameCDDefinition) ob).columnList, columnList) && super.equals(ob);
	}
}
