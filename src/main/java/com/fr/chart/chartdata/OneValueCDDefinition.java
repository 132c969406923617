/*
 * Turns a table data model into chart data with one unnamed category and one summed value per
 * series. createChartData finds the series and value columns by name and takes the distinct values
 * of the series column as the series. For each series it sums the numeric values of the matching
 * rows. A missing series column gives a single series, named after the value column, that sums all
 * rows; a missing value column leaves every value null. Column names round-trip through the
 * OneValueCDAttr element.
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
import com.fr.stable.xml.XMLableReader;

/**
 * 数据集定义: 系列名列与一个值列. 系列名列的每个不同值是一个系列, 只有一个分类, 值为该系列的和.
 */
public class OneValueCDDefinition extends TableDataDefinition {
	private static final long serialVersionUID = 5239409632407616838L;
	public static final String XML_TAG = "OneValueCDDefinition";

	private String seriesColumnName;
	private String valueColumnName;

	public String getSeriesColumnName() {
		return seriesColumnName;
	}

	public void setSeriesColumnName(String seriesColumnName) {
		this.seriesColumnName = seriesColumnName;
	}

	public String getValueColumnName() {
		return valueColumnName;
	}

	public void setValueColumnName(String valueColumnName) {
		this.valueColumnName = valueColumnName;
	}

	public ChartData createChartData(DataModel model) {
		try {
			int seriesIndex = DataUtils.getColumnIndexByName(model, seriesColumnName);
			int valueIndex = DataUtils.getColumnIndexByName(model, valueColumnName);
			// A column index of -1 means the name was not found; in that case valueColumnName
			// itself becomes the only series label.
			Object[] series = seriesIndex == -1 ? new Object[]{valueColumnName} : ChartBaseUtils.getDistinctValues(model, seriesIndex);
			Object[][] values = new Object[series.length][1];
			if (valueIndex != -1) {
				for (int i = 0; i < series.length; i++) {
					double sum = 0;
					boolean hasValue = false;
					// Scans all rows once per series. With rows (A,1), (B,2), (A,3), series A sums
					// to 4.0 and B to 2.0. Non-numeric cells are skipped, and a series with no
					// numeric cell gets null instead of 0.
					for (int r = 0; r < model.getRowCount(); r++) {
						if (seriesIndex != -1 && !ComparatorUtils.equals(series[i], model.getValueAt(r, seriesIndex))) {
							continue;
						}
						Number n = Utils.objectToNumber(model.getValueAt(r, valueIndex), true);
						if (n != null) {
							sum += n.doubleValue();
							hasValue = true;
						}
					}
					values[i][0] = hasValue ? new Double(sum) : null;
				}
			}
			// The single category label is "". On a table data error the method logs it and
			// returns null.
			return new NormalChartData(new Object[]{""}, series, values);
		} catch (TableDataException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "OneValueCDAttr".equals(reader.getTagName())) {
			this.seriesColumnName = reader.getAttrAsString("seriesColumnName", null);
			this.valueColumnName = reader.getAttrAsString("valueColumnName", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("OneValueCDAttr").attr("seriesColumnName", seriesColumnName).attr("valueColumnName", valueColumnName).end();
		writer.end();
	}

	public boolean equals(Object ob) {
		return ob instanceof OneValueCDDefinition
				&& ComparatorUtils.equals(((OneValueCDDefinition) ob).seriesColumnName, seriesColumnName)
				&& ComparatorUtils.equals(((OneValueCDDefinition) ob).valueColumnName, valueColumnName) && super.equals(ob);
	}
}
