/*
 * Describes how one database column gets its value when fill-in data is submitted. It also tells
 * the submit whether that value changed or its cell was deleted. The value may be a ColumnRow
 * cell, a Parameter or another object. Only a ColumnRow goes through resolveCell, which asks the
 * calculator for the current cell element. The change and delete checks both start from that
 * lookup, so a value that is not a cell always counts as modified and never as deleted.
 */
package com.fr.write.config;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.report.cell.WriteCellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 提交时一个数据库字段的设置: 字段名, 取值(单元格, 参数, 公式或常量), 是否主键, 更新时是否跳过未修改的值.
 */
public class ColumnConfig implements XMLable, Cloneable {

	private String columnName;
	private Object columnValue;
	private boolean isKey = false;
	/**
	 * When true, the submit can leave out this column on update if isModified reports no change.
	 */
	private boolean skipUnmodified = false;

	public ColumnConfig() {
	}

	public ColumnConfig(String columnName, Object columnValue, boolean isKey, boolean skipUnmodified) {
		this.columnName = columnName;
		this.columnValue = columnValue;
		this.isKey = isKey;
		this.skipUnmodified = skipUnmodified;
	}

	public String getColumnName() {
		return columnName;
	}

	public Object getColumnValue() {
		return columnValue;
	}

	public void setColumnValue(Object columnValue) {
		this.columnValue = columnValue;
	}

	public boolean isKey() {
		return isKey;
	}

	public boolean isSkipUnmodified() {
		return skipUnmodified;
	}

	/**
	 * The cell the value refers to, as the calculator of the submit sees it; null when the value
	 * is not a cell or the cell is not a fill-in cell.
	 */
	private WriteCellElement resolveCell(Calculator cal) {
		if (!(columnValue instanceof ColumnRow)) {
			return null;
		}
		// The calculator gives the cell element at that position in the current calculation, which
		// may be an array.
		Object cell = cal.resolveVariable(columnValue);
		// For an array only the first element is checked: an FArray of three cells gives element
		// 0. An empty array is not a WriteCellElement, so the result is null.
		if (cell instanceof FArray && ((FArray) cell).length() > 0) {
			cell = ((FArray) cell).elementAt(0);
		} else if (cell instanceof Object[] && ((Object[]) cell).length > 0) {
			cell = ((Object[]) cell)[0];
		}
		return cell instanceof WriteCellElement ? (WriteCellElement) cell : null;
	}

	/**
	 * 字段取值的单元格是否被修改过: 值与原值不同. 没有原值的格子只在现在有值时算修改.
	 * A value that is not a fill-in cell counts as modified, so it is always written.
	 */
	public boolean isModified(Calculator cal) {
		WriteCellElement cell = resolveCell(cal);
		if (cell == null) {
			return true;
		}
		Object ori = cell.getOriValue();
		// INIT_NULL and null both mean the cell began without a value. It then counts as modified
		// only if it now holds one.
		if (ori == Constants.INIT_NULL || ori == null) {
			return cell.getValue() != null;
		}
		return !ComparatorUtils.equals(ori, cell.getValue());
	}

	/**
	 * 字段取值的单元格是否已被删除
	 */
	public boolean isDeletedColumnRow(Calculator cal) {
		WriteCellElement cell = resolveCell(cal);
		// A value that is not a cell, or that resolves to nothing, is never reported as deleted.
		return cell != null && cell.isDel();
	}

	/**
	 * 字段对应的记录是否要删除: 取值的单元格已被删除
	 */
	public boolean isDeleted(Calculator cal) {
		return isDeletedColumnRow(cal);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// Missing attributes give a null name and false flags, matching writeXML, which leaves
			// out false flags.
			this.columnName = reader.getAttrAsString("name", null);
			this.isKey = reader.getAttrAsBoolean("isKey", false);
			this.skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("ColumnRow".equals(tagName)) {
				// A missing column or row attribute is read as 0, which gives cell A1.
				this.columnValue = ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0));
			} else if ("Parameter".equals(tagName)) {
				this.columnValue = BaseXMLUtils.readParameter(reader);
			} else if ("O".equals(tagName) || "Object".equals(tagName)) {
				// Accepts both "O" and "Object" tags for plain values.
				this.columnValue = BaseXMLUtils.readObject(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ColumnConfig").attr("name", columnName);
		if (isKey) {
			writer.attr("isKey", true);
		}
		if (skipUnmodified) {
			writer.attr("skipUnmodified", true);
		}
		// A null value writes no child, and readXML then leaves columnValue null.
		if (columnValue instanceof ColumnRow) {
			writer.startTAG("ColumnRow").attr("column", ((ColumnRow) columnValue).getColumn())
					.attr("row", ((ColumnRow) columnValue).getRow()).end();
		} else if (columnValue instanceof Parameter) {
			writer.startTAG("Parameter");
			((Parameter) columnValue).writeXML(writer);
			writer.end();
		} else if (columnValue != null) {
			BaseXMLUtils.writeObject(writer, columnValue);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the copy shares the same columnValue object, so changing a Parameter in
		// one changes both.
		return super.clone();
	}

	public String toString() {
		// A key column ID whose value is a cell prints as "ID[key]=" followed by the cell's
		// toString.
		return columnName + (isKey ? "[key]" : "") + "=" + columnValue;
	}
}
