package com.fr.general.data;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A column of a table data, named either by its name or by its number (counted from 1). Written as
 * an attribute of the element that holds it: "columnName" or "columnIndex".
 */
public abstract class TableDataColumn implements Serializable, Cloneable {

	/**
	 * @return the index (from 0) of the column in the model, -1 when the model has no such column
	 */
	public abstract int getColumnIndex(DataModel model, CalculatorProvider calculator);

	/**
	 * Writes the column as an attribute of the element being written; nothing for no column.
	 */
	public static void writeXML(XMLPrintWriter writer, TableDataColumn column) {
		if (column instanceof NameColumn) {
			writer.attr("columnName", ((NameColumn) column).name);
		} else if (column instanceof IndexColumn) {
			// Written as the 1-based number the column was read with, not the 0-based model index.
			writer.attr("columnIndex", ((IndexColumn) column).index);
		}
	}

	/**
	 * The column the element being read names, null when it names none.
	 */
	public static TableDataColumn readXML(XMLableReader reader) {
		String name = reader.getAttrAsString("columnName", null);
		// When an element carries both attributes, the name wins and the index is ignored.
		if (name != null) {
			return new NameColumn(name);
		}
		int index = reader.getAttrAsInt("columnIndex", -1);
		// A missing, zero or negative index reads as no column, because the number counts from 1.
		if (index > 0) {
			return new IndexColumn(index);
		}
		return null;
	}

	private static class NameColumn extends TableDataColumn {
		private String name;

		NameColumn(String name) {
			this.name = name;
		}

		public int getColumnIndex(DataModel model, CalculatorProvider calculator) {
			try {
				for (int i = 0, len = model.getColumnCount(); i < len; i++) {
					// Names are compared with tableDataColumnNameEquals, and the first matching
					// column wins.
					if (com.fr.general.ComparatorUtils.tableDataColumnNameEquals(name, model.getColumnName(i))) {
						return i;
					}
				}
			} catch (TableDataException e) {
				// A model that cannot list its columns reads as having none; the error is only
				// logged.
				com.fr.general.FRLogger.getLogger().error(e.getMessage(), e);
			}
			return -1;
		}

		public boolean equals(Object obj) {
			return obj instanceof NameColumn && com.fr.general.ComparatorUtils.equals(name, ((NameColumn) obj).name);
		}

		public String toString() {
			return name;
		}
	}

	private static class IndexColumn extends TableDataColumn {
		private int index;

		IndexColumn(int index) {
			this.index = index;
		}

		public int getColumnIndex(DataModel model, CalculatorProvider calculator) {
			try {
				// Example: index 3 on a 5-column model gives 2, and index 6 gives -1.
				return index >= 1 && index <= model.getColumnCount() ? index - 1 : -1;
			} catch (TableDataException e) {
				com.fr.general.FRLogger.getLogger().error(e.getMessage(), e);
				return -1;
			}
		}

		public boolean equals(Object obj) {
			return obj instanceof IndexColumn && index == ((IndexColumn) obj).index;
		}

		public String toString() {
			return "#" + index;
		}
	}
}
