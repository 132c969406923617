/*
 * Holds how a template cell expands: direction, which merge directions may stretch, optional fixed
 * left and up parent cells, a multiple count, sort order and an optional sort formula. writeXML
 * emits an attribute only when it differs from its default, and readXML falls back to the same
 * defaults. This way a new instance writes an empty Expand element and values round-trip.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 单元格的扩展属性.
 * direction: 0 纵向扩展, 1 横向扩展, 2 不扩展.
 * extendable: 0 横纵都可扩展, 1 只纵向, 2 只横向, 3 都不可.
 * order: 0 不排序, 1 升序, 2 降序.
 */
public class CellExpandAttr implements XMLable, FCloneable {

	public static final String XML_TAG = "Expand";

	public static final byte BOTH_EXTENDABLE = 0;
	public static final byte VERTICAL_EXTENDABLE = 1;
	public static final byte HORIZONTAL_EXTENDABLE = 2;
	public static final byte NONE_EXTENDABLE = 3;

	/**
	 * Starts at 2, meaning no expansion. This must match the default used by readXML and the omit
	 * check in writeXML; all three must change together.
	 */
	private byte direction = 2;
	private byte extendable = BOTH_EXTENDABLE;
	private ColumnRow leftParentColumnRow = null;
	private boolean leftParentDefault = true;
	private ColumnRow upParentColumnRow = null;
	private boolean upParentDefault = true;
	/**
	 * -1 marks the count as unset: writeXML omits it, and readXML restores it when multiNumber is
	 * absent.
	 */
	private int multipleNumber = -1;
	private int order = 0;
	private String sortFormula = null;

	public CellExpandAttr() {
	}

	/**
	 * 是否可以纵向扩展(影响行合并)
	 */
	public static boolean verticalExtendable(byte extendable) {
		// The value 3, or any value outside 0 to 3, counts as not vertically extendable. For
		// example, 2 gives false here and true in horizontalExtendable.
		return extendable == BOTH_EXTENDABLE || extendable == VERTICAL_EXTENDABLE;
	}

	/**
	 * 是否可以横向扩展(影响列合并)
	 */
	public static boolean horizontalExtendable(byte extendable) {
		return extendable == BOTH_EXTENDABLE || extendable == HORIZONTAL_EXTENDABLE;
	}

	public byte getDirection() {
		return direction;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public byte getExtendable() {
		return extendable;
	}

	public void setExtendable(byte extendable) {
		this.extendable = extendable;
	}

	public ColumnRow getLeftParentColumnRow() {
		return leftParentColumnRow;
	}

	public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
		this.leftParentColumnRow = leftParentColumnRow;
	}

	/**
	 * 为true时左父格由计算前按位置找出的默认父格决定
	 */
	public boolean isLeftParentDefault() {
		return leftParentDefault;
	}

	public void setLeftParentDefault(boolean leftParentDefault) {
		this.leftParentDefault = leftParentDefault;
	}

	public ColumnRow getUpParentColumnRow() {
		return upParentColumnRow;
	}

	public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
		this.upParentColumnRow = upParentColumnRow;
	}

	public boolean isUpParentDefault() {
		return upParentDefault;
	}

	public void setUpParentDefault(boolean upParentDefault) {
		this.upParentDefault = upParentDefault;
	}

	public int getMultipleNumber() {
		return multipleNumber;
	}

	public void setMultipleNumber(int multipleNumber) {
		this.multipleNumber = multipleNumber;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getSortFormula() {
		return sortFormula;
	}

	public void setSortFormula(String sortFormula) {
		this.sortFormula = sortFormula;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// Every field is assigned on each attribute pass, so a missing attribute resets its
			// field to the default even if it was set earlier.
			this.direction = (byte) reader.getAttrAsInt("dir", 2);
			this.extendable = (byte) reader.getAttrAsInt("extendable", BOTH_EXTENDABLE);
			this.leftParentDefault = reader.getAttrAsBoolean("leftParentDefault", true);
			String left = reader.getAttrAsString("left", null);
			this.leftParentColumnRow = left == null ? null : ColumnRow.valueOf(left);
			this.upParentDefault = reader.getAttrAsBoolean("upParentDefault", true);
			String up = reader.getAttrAsString("up", null);
			this.upParentColumnRow = up == null ? null : ColumnRow.valueOf(up);
			this.multipleNumber = reader.getAttrAsInt("multiNumber", -1);
			this.order = reader.getAttrAsInt("order", 0);
		} else if (reader.isChildNode()) {
			// Only a SortFormula child is recognised, and its text becomes the sort formula; other
			// child tags are ignored.
			if ("SortFormula".equals(reader.getTagName())) {
				this.sortFormula = reader.getElementValue();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (direction != 2) {
			writer.attr("dir", direction);
		}
		if (extendable != BOTH_EXTENDABLE) {
			writer.attr("extendable", extendable);
		}
		// Only false is written, because true is the reading default. The fixed parent cell is
		// written independently, so it can be stored while leftParentDefault is still true.
		if (!leftParentDefault) {
			writer.attr("leftParentDefault", false);
		}
		if (leftParentColumnRow != null) {
			writer.attr("left", leftParentColumnRow.toString());
		}
		if (!upParentDefault) {
			writer.attr("upParentDefault", false);
		}
		if (upParentColumnRow != null) {
			writer.attr("up", upParentColumnRow.toString());
		}
		if (multipleNumber != -1) {
			writer.attr("multiNumber", multipleNumber);
		}
		if (order != 0) {
			writer.attr("order", order);
		}
		// A null or empty formula writes no SortFormula child, so reading it back gives null.
		if (StringUtils.isNotEmpty(sortFormula)) {
			writer.startTAG("SortFormula").textNode(sortFormula).end();
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CellExpandAttr)) {
			return false;
		}
		CellExpandAttr o = (CellExpandAttr) obj;
		return direction == o.direction && extendable == o.extendable
				&& leftParentDefault == o.leftParentDefault && upParentDefault == o.upParentDefault
				&& multipleNumber == o.multipleNumber && order == o.order
				&& ComparatorUtils.equals(leftParentColumnRow, o.leftParentColumnRow)
				&& ComparatorUtils.equals(upParentColumnRow, o.upParentColumnRow)
				&& ComparatorUtils.equals(sortFormula, o.sortFormula);
	}

	public int hashCode() {
		// The hash uses only direction and extendable, which equal objects share. For example,
		// direction 1 and extendable 2 give 33.
		return direction * 31 + extendable;
	}

	public Object clone() throws CloneNotSupportedException {
		// A plain field copy: the ColumnRow references are shared with the original.
		return super.clone();
	}
}
