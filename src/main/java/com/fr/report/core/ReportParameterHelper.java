package com.fr.report.core;

import com.fr.base.TableData;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.data.impl.NameTableData;
import com.fr.file.DatasourceManager;
import com.fr.report.cell.cellattr.core.group.DSColumn;

import java.util.Map;

/**
 * 收集模板单元格用到的数据集.
 */
public class ReportParameterHelper {

	private ReportParameterHelper() {
	}

	/**
	 * Adds to tableDataMap, under its name, each data set that the cell value reads and that the
	 * map does not hold yet: the data set of a data column, or the named data set of a chart's
	 * table data definition. A name the map lacks is looked up among the server data sets; a name
	 * found nowhere is left out.
	 */
	public static void collectValueTableData(Object value, Map tableDataMap) {
		// The map must accept put; values of other types add nothing.
		if (value instanceof DSColumn) {
			collect(((DSColumn) value).getDSName(), tableDataMap);
		} else if (value instanceof ChartCollection
				&& ((ChartCollection) value).getFilterDefinition() instanceof TableDataDefinition) {
			Object td = ((TableDataDefinition) ((ChartCollection) value).getFilterDefinition()).getTableData();
			if (td instanceof NameTableData) {
				collect(((NameTableData) td).getName(), tableDataMap);
			}
		}
	}

	private static void collect(String name, Map tableDataMap) {
		// A name already in the map is kept as is, so the first data set under a name wins and the
		// server is not asked.
		if (name == null || tableDataMap.containsKey(name)) {
			return;
		}
		TableData td = DatasourceManager.getInstance().getTableData(name);
		// Unknown names are not recorded, so every later call looks them up again.
		if (td != null) {
			tableDataMap.put(name, td);
		}
	}
}
