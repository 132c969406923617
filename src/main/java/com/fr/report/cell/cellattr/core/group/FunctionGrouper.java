/*
 * Splits rows into groups by cell value in a single pass, in one of three modes, optionally
 * replacing each value through a custom $$$ formula first. In the merging modes, each group's row
 * numbers are collected in a List kept parallel to the group list and turned into an int array at
 * the end. List mode gives every row its own one-row group immediately. Groups appear in the order
 * their first row appears in rows. valueAt and toIntArray are package-level helpers that
 * SummaryGrouper also uses.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按值分组. divideMode: 0 相同的值一组, 1 列表(每行一组), 2 相邻相同的值一组.
 * 自定义(custom)时先用公式把值换算成分组的值, 公式里用$$$表示当前值.
 */
public class FunctionGrouper extends RecordGrouper {

	public static final int GROUPING_MODE = 0;
	public static final int LIST_MODE = 1;
	public static final int CONTINUUM_MODE = 2;

	/**
	 * Any value other than LIST_MODE or CONTINUUM_MODE falls through to same-value grouping in
	 * group.
	 */
	private int divideMode = GROUPING_MODE;
	private boolean custom = false;
	/**
	 * Applied only when custom is true and the formula is not blank.
	 */
	private String formulaContent = null;

	public FunctionGrouper() {
	}

	public int getDivideMode() {
		return divideMode;
	}

	public void setDivideMode(int divideMode) {
		this.divideMode = divideMode;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public String getFormulaContent() {
		return formulaContent;
	}

	public void setFormulaContent(String formulaContent) {
		this.formulaContent = formulaContent;
	}

	public Group[] group(DataModel model, int column, int[] rows, Calculator cal) {
		List groups = new ArrayList();
		// Used only in same-value mode: maps each distinct value to the row list of its group.
		Map index = new LinkedHashMap();
		Group last = null;
		List lastRows = null;
		// rowLists.get(i) holds the rows of groups.get(i); both are appended together in every
		// merging branch.
		List rowLists = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
			Object value = valueAt(model, rows[i], column);
			// The conversion runs before the mode test, so rows are grouped by the converted value
			// rather than the raw one.
			if (custom && StringUtils.isNotBlank(formulaContent)) {
				value = evalCustom(value, cal);
			}
			if (divideMode == LIST_MODE) {
				groups.add(new Group(value, new int[]{rows[i]}));
				continue;
			}
			if (divideMode == CONTINUUM_MODE) {
				// A new group starts only when the value differs from the previous group's; values
				// A, A, B, A give three groups: A with two rows, then B, then A.
				if (last == null || !ComparatorUtils.equals(last.getValue(), value)) {
					last = new Group(value, null);
					lastRows = new ArrayList();
					groups.add(last);
					rowLists.add(lastRows);
				}
				lastRows.add(new Integer(rows[i]));
				continue;
			}
			// Every null value maps to the single key Primitive.NULL, so all null rows share one
			// group while that group's value stays null.
			Object key = value == null ? Primitive.NULL : value;
			// Rows 4, 7, 9 with values A, B, A give group A with rows {4, 9} and group B with row
			// {7}.
			List groupRows = (List) index.get(key);
			if (groupRows == null) {
				groupRows = new ArrayList();
				index.put(key, groupRows);
				groups.add(new Group(value, null));
				rowLists.add(groupRows);
			}
			groupRows.add(new Integer(rows[i]));
		}
		// List-mode groups already got their arrays when created; the other modes fill arrays from
		// the parallel row lists.
		if (divideMode != LIST_MODE) {
			for (int i = 0; i < groups.size(); i++) {
				((Group) groups.get(i)).setArray(toIntArray((List) rowLists.get(i)));
			}
		}
		return (Group[]) groups.toArray(new Group[groups.size()]);
	}

	private Object evalCustom(Object value, Calculator cal) {
		CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
		cal.pushNameSpace(ns);
		try {
			// A leading "=" is stripped and the formula is evaluated with $$$ bound to the raw
			// cell value.
			return cal.evalValue(formulaContent.startsWith("=") ? formulaContent.substring(1) : formulaContent);
		} catch (UtilEvalError e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// On a formula error the raw value is kept, so the row is still grouped.
			return value;
		} finally {
			// The namespace is removed in finally so the calculator is left as it was, even on
			// error.
			cal.removeNameSpace(ns);
		}
	}

	static Object valueAt(DataModel model, int row, int column) {
		// A negative column index yields null for every row, so same-value mode puts all rows into
		// one null group.
		if (column < 0) {
			return null;
		}
		try {
			return model.getValueAt(row, column);
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// A read failure is logged and treated as a null value, so the row still lands in a
			// group.
			return null;
		}
	}

	static int[] toIntArray(List list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = ((Integer) list.get(i)).intValue();
		}
		return array;
	}

	public void readXML(XMLableReader reader) {
		// divideMode and custom come from attributes of the RG element, the formula from its
		// Formula child.
		if (reader.isAttr()) {
			this.divideMode = reader.getAttrAsInt("divideMode", GROUPING_MODE);
			this.custom = reader.getAttrAsBoolean("custom", false);
		} else if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
			this.formulaContent = reader.getElementValue();
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.attr("divideMode", divideMode);
		if (custom) {
			writer.attr("custom", true);
		}
		// A blank formula is not written, so it reads back as null.
		if (StringUtils.isNotBlank(formulaContent)) {
			writer.startTAG("Formula").textNode(formulaContent).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof FunctionGrouper && divideMode == ((FunctionGrouper) obj).divideMode
				&& custom == ((FunctionGrouper) obj).custom
				&& ComparatorUtils.equals(formulaContent, ((FunctionGrouper) obj).formulaContent);
	}

	public int hashCode() {
		// Uses only divideMode, which equal groupers always share.
		return divideMode;
	}
}
