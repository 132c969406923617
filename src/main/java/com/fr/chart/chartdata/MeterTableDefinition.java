/*
 * Turns a data model into meter data using two column names. With both columns found, each row
 * becomes a meter named by its name cell and valued by its raw value cell. With only the value
 * column found, the numbers of all rows are summed into one meter named by the name string.
 * Without the value column the result has no meters. Both names round-trip through XML as
 * attributes of a MeterTable element.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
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
 * 仪表盘的数据集定义: 名称列与值列, 每行一个仪表. 名称不是列名时所有值合成一个以它为名的仪表.
 */
public class MeterTableDefinition extends TableDataDefinition {
	private static final long serialVersionUID = -3006521693227117262L;
	public static final String XML_TAG = "MeterTableDefinition";

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ChartData createChartData(DataModel model) {
		try {
			int nameIndex = DataUtils.getColumnIndexByName(model, name);
			int valueIndex = DataUtils.getColumnIndexByName(model, value);
			List names = new ArrayList();
			List values = new ArrayList();
			// Without a value column, both lists stay empty whatever the name column is.
			if (valueIndex != -1) {
				if (nameIndex != -1) {
					for (int r = 0; r < model.getRowCount(); r++) {
						names.add(model.getValueAt(r, nameIndex));
						// Cells are passed raw, so values that are not numbers reach
						// MeterChartData unchanged.
						values.add(model.getValueAt(r, valueIndex));
					}
				} else {
					double sum = 0;
					for (int r = 0; r < model.getRowCount(); r++) {
						// Values that don't convert to a number are skipped. Example: cells 10, x
						// and 5.5 sum to 15.5; an empty model gives one meter with 0.
						Number n = Utils.objectToNumber(model.getValueAt(r, valueIndex), true);
						if (n != null) {
							sum += n.doubleValue();
						}
					}
					// A null name becomes an empty string, so the single meter still has a name.
					names.add(name == null ? "" : name);
					values.add(new Double(sum));
				}
			}
			return new MeterChartData(names.toArray(), values.toArray());
		} catch (TableDataException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			// A read failure is logged and gives null rather than an empty meter set.
			return null;
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "MeterTable".equals(reader.getTagName())) {
			this.name = reader.getAttrAsString("name", null);
			this.value = reader.getAttrAsString("value", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("MeterTable").attr("name", name).attr("value", value).end();
		writer.end();
	}

	public boolean equals(Object ob) {
		return ob instanceof MeterTableDefinition && ComparatorUtils.equals(((MeterTableDefinition) ob).name, name)
				&& ComparatorUtils.equals(((MeterTableDefinition) ob).value, value) && super.equals(ob);
	}
}
