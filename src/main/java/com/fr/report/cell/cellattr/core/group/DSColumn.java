/*
 * Holds the settings of a data column: dataset name, column, an optional filter condition, a
 * grouper, parameters, a reselect flag and a result formula.
 * dealwith_condition_group_sort_select_result narrows the rows chosen by the parent cell through
 * the condition. It hands the remaining rows to the grouper, then rewrites each group's value by
 * evaluating the result formula with $$$ bound to that value. readXML and writeXML map each
 * setting to its own child element, and writeXML leaves out the ones still at their default. clone
 * copies the grouper, the parameters and any FCloneable condition, so a copy can be edited on its
 * own.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * 数据列: 单元格的值取数据集的一列, 按条件过滤, 按分组方式分组, 再用结果公式($$$为组的值)换算显示的值.
 * reselect为true时不跟父格过滤, 重新取数据集的全部行.
 */
public class DSColumn implements XMLable, FCloneable, java.io.Serializable {

	public static final String XML_TAG = "DSColumn";
	/**
	 * Placeholder for the current group's value inside result formulas; a result consisting only
	 * of this text means group values pass through unchanged.
	 */
	private static final String CURRENT_VALUE = "$$$";

	private String dsName;
	private TableDataColumn column;
	private Condition condition;
	/**
	 * Starts as value grouping, and setGrouper falls back to a new FunctionGrouper on null, so
	 * grouping, writeXML and clone can call the grouper without a null test.
	 */
	private RecordGrouper grouper = new FunctionGrouper();
	/**
	 * An empty array instead of null lets isAttrNotEmpty, writeXML and clone use parameters.length
	 * directly.
	 */
	private Parameter[] parameters = new Parameter[0];
	private boolean reselect = false;
	private String result = CURRENT_VALUE;

	public DSColumn() {
	}

	public String getDSName() {
		return dsName;
	}

	public void setDSName(String dsName) {
		this.dsName = dsName;
	}

	public TableDataColumn getColumn() {
		return column;
	}

	public void setColumn(TableDataColumn column) {
		this.column = column;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public RecordGrouper getGrouper() {
		return grouper;
	}

	public void setGrouper(RecordGrouper grouper) {
		this.grouper = grouper == null ? new FunctionGrouper() : grouper;
	}

	public Parameter[] getParameters() {
		return parameters;
	}

	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters == null ? new Parameter[0] : parameters;
	}

	public boolean isReselect() {
		return reselect;
	}

	public void setReselect(boolean reselect) {
		this.reselect = reselect;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * 有过滤条件, 参数或者结果公式时为true, 这样的数据列不能和相邻的数据列一起分组取数.
	 */
	public boolean isAttrNotEmpty() {
		// The result formula counts here only when isPlainResult is false, so a result of "$$$" or
		// " $$$ " does not make the column count as having attributes.
		return condition != null || parameters.length > 0 || !isPlainResult();
	}

	private boolean isPlainResult() {
		// A blank result and "$$$" with surrounding spaces are both treated as "no
		// transformation".
		return StringUtils.isBlank(result) || CURRENT_VALUE.equals(result.trim());
	}

	/**
	 * 按条件过滤行, 分组, 最后用结果公式换算每组的值.
	 *
	 * @param model  数据集
	 * @param column 数据列在数据集中的序号
	 * @param rows   父格选出的行
	 * @param cal    计算器
	 * @return 各组
	 */
	public Group[] dealwith_condition_group_sort_select_result(DataModel model, int column, int[] rows, Calculator cal) {
		// A null row set is treated as no rows, so the condition and the grouper always receive an
		// array.
		if (rows == null) {
			rows = new int[0];
		}
		if (condition != null) {
			rows = condition.evalTableData(model, rows, column, cal);
			// A condition that returns null also leaves an empty row set rather than passing null
			// to the grouper.
			if (rows == null) {
				rows = new int[0];
			}
		}
		Group[] groups = grouper.group(model, column, rows, cal);
		if (!isPlainResult()) {
			// A leading "=" is stripped before evaluation, so "=$$$*2" and "$$$*2" evaluate the
			// same expression.
			String formula = result.startsWith("=") ? result.substring(1) : result;
			for (int i = 0; i < groups.length; i++) {
				// A fresh namespace per group binds $$$ to that group's own grouped value.
				CurrentValueNameSpace ns = new CurrentValueNameSpace(groups[i].getValue());
				cal.pushNameSpace(ns);
				try {
					groups[i].setValue(cal.evalValue(formula));
				} catch (UtilEvalError e) {
					// On an evaluation error the message is logged and the group keeps its grouped
					// value.
					FRContext.getLogger().error(e.getMessage(), e);
				} finally {
					// Removing the namespace in finally keeps the shared calculator free of this
					// group's $$$ binding, even when evaluation fails.
					cal.removeNameSpace(ns);
				}
			}
		}
		return groups;
	}

	public void readXML(XMLableReader reader) {
		// Only child elements carry settings; attribute callbacks on the DSColumn element itself
		// are ignored.
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("Attributes".equals(tagName)) {
			this.dsName = reader.getAttrAsString("dsName", null);
			this.column = TableDataColumn.readXML(reader);
		} else if ("Condition".equals(tagName)) {
			this.condition = (Condition) GeneralXMLTools.readXMLable(reader);
		} else if ("Complex".equals(tagName)) {
			this.reselect = reader.getAttrAsBoolean("reselect", false);
		} else if (RecordGrouper.XML_TAG.equals(tagName)) {
			// The grouper subclass is recreated from its class name through a no-argument
			// constructor and then reads its own content; a missing class attribute or any failure
			// keeps the grouper already held.
			String className = reader.getAttrAsString("class", null);
			if (className != null) {
				try {
					RecordGrouper rg = (RecordGrouper) GeneralUtils.classForName(className).newInstance();
					reader.readXMLObject(rg);
					this.grouper = rg;
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		} else if ("Result".equals(tagName)) {
			String text = reader.getElementValue();
			// An empty Result element falls back to "$$$", the same as having no Result at all.
			this.result = text == null ? CURRENT_VALUE : text;
		} else if ("Parameters".equals(tagName)) {
			this.parameters = BaseXMLUtils.readParameters(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attributes");
		// dsName is written only when set; readXML then reads it back as null.
		if (dsName != null) {
			writer.attr("dsName", dsName);
		}
		TableDataColumn.writeXML(writer, column);
		writer.end();
		GeneralXMLTools.writeXMLable(writer, condition, "Condition");
		// Complex is written only for true, and readXML defaults reselect to false when the
		// element is absent.
		if (reselect) {
			writer.startTAG("Complex").attr("reselect", true).end();
		}
		// The concrete class name is written so readXML can instantiate the same RecordGrouper
		// subclass.
		writer.startTAG(RecordGrouper.XML_TAG).attr("class", grouper.getClass().getName());
		grouper.writeXML(writer);
		writer.end();
		// A plain result is not written, so a blank result reads back as "$$$".
		if (!isPlainResult()) {
			writer.startTAG("Result").textNode(result).end();
		}
		if (parameters.length > 0) {
			StableXMLUtils.writeParameters(writer, parameters);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		DSColumn cloned = (DSColumn) super.clone();
		// super.clone copies references only, so the grouper, a cloneable condition and each
		// parameter are cloned; a condition that is not FCloneable stays shared with the original.
		cloned.grouper = (RecordGrouper) grouper.clone();
		if (condition instanceof FCloneable) {
			cloned.condition = (Condition) ((FCloneable) condition).clone();
		}
		cloned.parameters = new Parameter[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			cloned.parameters[i] = (Parameter) parameters[i].clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof DSColumn)) {
			return false;
		}
		DSColumn o = (DSColumn) obj;
		// Parameters are compared element by element with Arrays.equals, so two separate arrays
		// holding equal parameters in the same order match.
		return reselect == o.reselect
				&& ComparatorUtils.equals(dsName, o.dsName)
				&& ComparatorUtils.equals(column, o.column)
				&& ComparatorUtils.equals(condition, o.condition)
				&& ComparatorUtils.equals(grouper, o.grouper)
				&& ComparatorUtils.equals(result, o.result)
				&& Arrays.equals(parameters, o.parameters);
	}

	public int hashCode() {
		// Uses only dsName; objects equal under equals share dsName, so they share this hash.
		return dsName == null ? 0 : dsName.hashCode();
	}

	public String toString() {
		// Renders as "=" + dataset + ".sum(" or ".group(" + column + ")", picking "sum" only for a
		// SummaryGrouper.
		return "=" + dsName + "." + (grouper instanceof SummaryGrouper ? "sum" : "group") + "(" + column + ")";
	}
}
