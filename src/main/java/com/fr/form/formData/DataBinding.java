package com.fr.form.formData;

import com.fr.base.TableData;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.io.Serializable;

/**
 * A widget value taken from a column of a table data: written in a template as "name.column"
 * (the last dot separates the column).
 */
public class DataBinding implements Serializable, Cloneable {

	private String dataSourceName;
	private String columnName;

	public DataBinding() {
	}

	public DataBinding(String dataSourceName, String columnName) {
		this.dataSourceName = dataSourceName;
		this.columnName = columnName;
	}

	/**
	 * Reads "name.column"; a blank text gives null, a text without a dot binds its whole text as
	 * the table data name, with no column.
	 */
	public static DataBinding String2DataBinding(String text) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		// The last dot splits. "a.b.col" gives table data "a.b" and column "col"; "ds." gives
		// column "".
		int index = text.lastIndexOf('.');
		if (index < 0) {
			return new DataBinding(text, null);
		}
		return new DataBinding(text.substring(0, index), text.substring(index + 1));
	}

	/**
	 * The column's values, in row order, from the table data found through the calculator. No
	 * table data or no such column gives an empty array.
	 */
	public FArray getColumnValues(Calculator calculator) throws TableDataException {
		FArray values = new FArray();
		TableData td = DataUtils.getTableData(calculator, dataSourceName);
		if (td == null) {
			return values;
		}
		DataModel dm = td.createDataModel(calculator);
		// Stays -1 until a column of that name is found; the first match wins.
		int column = -1;
		for (int i = 0, len = dm.getColumnCount(); i < len; i++) {
			if (ComparatorUtils.equals(columnName, dm.getColumnName(i))) {
				column = i;
				break;
			}
		}
		if (column < 0) {
			return values;
		}
		for (int row = 0, count = dm.getRowCount(); row < count; row++) {
			values.add(dm.getValueAt(row, column));
		}
		return values;
	}

	public boolean equals(Object obj) {
		return obj instanceof DataBinding
				&& ComparatorUtils.equals(dataSourceName, ((DataBinding) obj).dataSourceName)
				&& ComparatorUtils.equals(columnName, ((DataBinding) obj).columnName);
	}

	public int hashCode() {
		// Built from toString, which equal bindings share, so it agrees with equals.
		return toString().hashCode();
	}

	public String toString() {
		// With no column, only the name is shown, e.g. "ds"; a null name shows "null".
		return columnName == null ? String.valueOf(dataSourceName) : dataSourceName + "." + columnName;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
