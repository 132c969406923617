/*
 * Base for chart data definitions whose data comes from a table data source. It stores that source
 * and reports the names of the source's parameters as dependencies. It reads and writes the source
 * inside a TableDataDefinitionAttr element, after the inherited top-N and presentation settings.
 * Subclasses turn the fetched DataModel into chart data.
 */
package com.fr.chart.chartdata;

import com.fr.base.Parameter;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 以数据集为来源的图表数据定义.
 */
public abstract class TableDataDefinition extends TopDefinition {
	private static final long serialVersionUID = 4530567108519736542L;

	private TableData tableData;

	public TableData getTableData() {
		return tableData;
	}

	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	/**
	 * 由数据集取出的数据创建图表数据
	 */
	public abstract ChartData createChartData(DataModel model);

	/**
	 * 依赖数据集的参数
	 */
	public String[] getDependence(Calculator calculator) {
		// Names are collected in the order the source returns its parameters. Null parameters and
		// null names are skipped, duplicates are kept, and with no source the result is an empty
		// array.
		List depends = new ArrayList();
		if (tableData != null) {
			Parameter[] parameters = tableData.getParameters(calculator);
			for (int i = 0; parameters != null && i < parameters.length; i++) {
				if (parameters[i] != null && parameters[i].getName() != null) {
					depends.add(parameters[i].getName());
				}
			}
		}
		return (String[]) depends.toArray(new String[depends.size()]);
	}

	/**
	 * 由列表组成的列表转成二维数组, 不是列表的元素成为一个元素的行.
	 */
	public static Object[][] list2Array2D(List list) {
		if (list == null) {
			return new Object[0][];
		}
		// Example: a list holding the list [1, 2] and the string "x" becomes {{1, 2}, {"x"}}. An
		// Object[] row is reused as it is, not copied, and a null element becomes the one-element
		// row {null}.
		Object[][] array = new Object[list.size()][];
		for (int i = 0; i < list.size(); i++) {
			Object row = list.get(i);
			if (row instanceof List) {
				array[i] = ((List) row).toArray();
			} else if (row instanceof Object[]) {
				array[i] = (Object[]) row;
			} else {
				array[i] = new Object[]{row};
			}
		}
		return array;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// The source sits one level deeper, in a TableData child of the attribute element. If the
		// element is absent, as writeXML leaves it when no source is set, tableData keeps its
		// current value.
		if (reader.isChildNode() && "TableDataDefinitionAttr".equals(reader.getTagName())) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
						tableData = DataXMLUtils.readXMLTableData(reader);
					}
				}
			});
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (tableData != null) {
			writer.startTAG("TableDataDefinitionAttr");
			DataXMLUtils.writeXMLTableData(writer, tableData);
			writer.end();
		}
	}

	public boolean equals(Object ob) {
		return ob instanceof TableDataDefinition && ComparatorUtils.equals(((TableDataDefinition) ob).tableData, tableData)
				&& super.equals(ob);
	}
}
