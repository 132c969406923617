/*
 * Holds two int arrays, one for rows and one for columns, and stores each in XML as
 * comma-separated text under its own child tag. The caller's reader feeds child events to
 * readColumnRowMappingXML, and writeColumnRowMappings writes the same two tags, so the tag names
 * in both methods must stay in step.
 */
package com.fr.report.stable;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 结果报表的每一行(列)对应模板的哪一行(列).
 */
public class ColumnRowMappingArray implements java.io.Serializable, Cloneable {

	/**
	 * Null until set or read; a null array writes no tag at all.
	 */
	private int[] rowMappingArray;
	private int[] columnMappingArray;

	public ColumnRowMappingArray() {
	}

	public int[] getRowMappingArray() {
		return rowMappingArray;
	}

	public void setRowMappingArray(int[] rowMappingArray) {
		this.rowMappingArray = rowMappingArray;
	}

	public int[] getColumnMappingArray() {
		return columnMappingArray;
	}

	public void setColumnMappingArray(int[] columnMappingArray) {
		this.columnMappingArray = columnMappingArray;
	}

	/**
	 * 读RowMapping或ColumnMapping子标签, 其它标签不管
	 */
	public void readColumnRowMappingXML(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("RowMapping".equals(tagName)) {
			this.rowMappingArray = toIntArray(reader.getElementValue());
		} else if ("ColumnMapping".equals(tagName)) {
			this.columnMappingArray = toIntArray(reader.getElementValue());
		}
	}

	public void writeColumnRowMappings(XMLPrintWriter writer) {
		if (rowMappingArray != null) {
			writer.startTAG("RowMapping").textNode(toText(rowMappingArray)).end();
		}
		if (columnMappingArray != null) {
			writer.startTAG("ColumnMapping").textNode(toText(columnMappingArray)).end();
		}
	}

	/**
	 * Joins the values with commas and no spaces, e.g. {3, 3, 4} becomes "3,3,4".
	 */
	private static String toText(int[] array) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	private static int[] toIntArray(String text) {
		// Blank text gives an empty array, not null; any other text must be integers separated by
		// commas, or parseInt throws NumberFormatException.
		if (StringUtils.isBlank(text)) {
			return new int[0];
		}
		String[] values = StringUtils.split(text.trim(), ",");
		int[] array = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			array[i] = Integer.parseInt(values[i].trim());
		}
		return array;
	}
}
