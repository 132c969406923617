/*
 * Holds a sheet's print-repeat ranges and freeze cell as plain fields, written and read as
 * attributes of one XML tag. Each range is a from/to pair of row or column indices. isUnUsed is
 * true only when all eight bounds are negative, so a pair with only one bound set still counts as
 * used.
 */
package com.fr.page.stable;

import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 报表的分页属性: 打印时每页重复的标题行/列与结尾行/列, 以及冻结位置.
 * A "from"/"to" pair of -1 means that no such range is set; "to" is inclusive.
 */
public class ReportPageAttr implements XMLable, FCloneable, java.io.Serializable {

	/**
	 * -1 is the "not set" default; readXML also falls back to it when an attribute is missing.
	 */
	private int repeatHeaderRowFrom = -1;
	private int repeatHeaderRowTo = -1;
	private int repeatFooterRowFrom = -1;
	private int repeatFooterRowTo = -1;
	private int repeatHeaderColumnFrom = -1;
	private int repeatHeaderColumnTo = -1;
	private int repeatFooterColumnFrom = -1;
	private int repeatFooterColumnTo = -1;
	/**
	 * Null means no freeze position; it is written only when set, and isUnUsed does not look at
	 * it.
	 */
	private ColumnRow freezeColumnRow = null;

	public ReportPageAttr() {
	}

	/**
	 * 是否没有设置任何重复行列
	 */
	public boolean isUnUsed() {
		// Every bound is tested with < 0, so any negative value, not only -1, counts as unset; the
		// freeze cell plays no part here.
		return repeatHeaderRowFrom < 0 && repeatHeaderRowTo < 0 && repeatFooterRowFrom < 0 && repeatFooterRowTo < 0
				&& repeatHeaderColumnFrom < 0 && repeatHeaderColumnTo < 0 && repeatFooterColumnFrom < 0
				&& repeatFooterColumnTo < 0;
	}

	public int getRepeatHeaderRowFrom() {
		return repeatHeaderRowFrom;
	}

	public void setRepeatHeaderRowFrom(int repeatHeaderRowFrom) {
		this.repeatHeaderRowFrom = repeatHeaderRowFrom;
	}

	public int getRepeatHeaderRowTo() {
		return repeatHeaderRowTo;
	}

	public void setRepeatHeaderRowTo(int repeatHeaderRowTo) {
		this.repeatHeaderRowTo = repeatHeaderRowTo;
	}

	public int getRepeatFooterRowFrom() {
		return repeatFooterRowFrom;
	}

	public void setRepeatFooterRowFrom(int repeatFooterRowFrom) {
		this.repeatFooterRowFrom = repeatFooterRowFrom;
	}

	public int getRepeatFooterRowTo() {
		return repeatFooterRowTo;
	}

	public void setRepeatFooterRowTo(int repeatFooterRowTo) {
		this.repeatFooterRowTo = repeatFooterRowTo;
	}

	public int getRepeatHeaderColumnFrom() {
		return repeatHeaderColumnFrom;
	}

	public void setRepeatHeaderColumnFrom(int repeatHeaderColumnFrom) {
		this.repeatHeaderColumnFrom = repeatHeaderColumnFrom;
	}

	public int getRepeatHeaderColumnTo() {
		return repeatHeaderColumnTo;
	}

	public void setRepeatHeaderColumnTo(int repeatHeaderColumnTo) {
		this.repeatHeaderColumnTo = repeatHeaderColumnTo;
	}

	public int getRepeatFooterColumnFrom() {
		return repeatFooterColumnFrom;
	}

	public void setRepeatFooterColumnFrom(int repeatFooterColumnFrom) {
		this.repeatFooterColumnFrom = repeatFooterColumnFrom;
	}

	public int getRepeatFooterColumnTo() {
		return repeatFooterColumnTo;
	}

	public void setRepeatFooterColumnTo(int repeatFooterColumnTo) {
		this.repeatFooterColumnTo = repeatFooterColumnTo;
	}

	public ColumnRow getFreezeColumnRow() {
		return freezeColumnRow;
	}

	public void setFreezeColumnRow(ColumnRow freezeColumnRow) {
		this.freezeColumnRow = freezeColumnRow;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// Every field is assigned on each attribute pass, so an attribute missing from the tag
			// resets its field to -1 (or to null for the freeze cell) instead of keeping the
			// current value. Child nodes are ignored.
			repeatHeaderRowFrom = reader.getAttrAsInt("repeatHeaderRowFrom", -1);
			repeatHeaderRowTo = reader.getAttrAsInt("repeatHeaderRowTo", -1);
			repeatFooterRowFrom = reader.getAttrAsInt("repeatFooterRowFrom", -1);
			repeatFooterRowTo = reader.getAttrAsInt("repeatFooterRowTo", -1);
			repeatHeaderColumnFrom = reader.getAttrAsInt("repeatHeaderColumnFrom", -1);
			repeatHeaderColumnTo = reader.getAttrAsInt("repeatHeaderColumnTo", -1);
			repeatFooterColumnFrom = reader.getAttrAsInt("repeatFooterColumnFrom", -1);
			repeatFooterColumnTo = reader.getAttrAsInt("repeatFooterColumnTo", -1);
			String freeze = reader.getAttrAsString("freezeColumnRow", null);
			// The text that writeXML produces with ColumnRow.toString is read back here with
			// ColumnRow.valueOf.
			freezeColumnRow = freeze == null ? null : ColumnRow.valueOf(freeze);
		}
	}

	/**
	 * Writes the attributes of the ReportPageAttr tag that the caller has opened.
	 */
	public void writeXML(XMLPrintWriter writer) {
		// All eight bounds are written even when they are -1. A reader therefore sees explicit -1
		// values, though readXML would give -1 for missing attributes as well.
		writer.attr("repeatHeaderRowFrom", repeatHeaderRowFrom).attr("repeatHeaderRowTo", repeatHeaderRowTo)
				.attr("repeatFooterRowFrom", repeatFooterRowFrom).attr("repeatFooterRowTo", repeatFooterRowTo)
				.attr("repeatHeaderColumnFrom", repeatHeaderColumnFrom).attr("repeatHeaderColumnTo", repeatHeaderColumnTo)
				.attr("repeatFooterColumnFrom", repeatFooterColumnFrom).attr("repeatFooterColumnTo", repeatFooterColumnTo);
		if (freezeColumnRow != null) {
			writer.attr("freezeColumnRow", freezeColumnRow.toString());
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the int fields, and the clone shares this object's ColumnRow
		// reference.
		return super.clone();
	}
}
