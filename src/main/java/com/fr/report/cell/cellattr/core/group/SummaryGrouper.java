/*
 * Folds every given row into a single group whose value is the result of a DataFunction such as a
 * sum. The configured function acts as a template: each group call accumulates into a reset clone.
 * XML and equality use the function's index from AbstractDataFunction.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.data.util.function.AbstractDataFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 汇总: 所有行合成一组, 组的值是函数(求和, 计数, 平均, 最大, 最小)在这些行上的结果.
 * XML里函数写成它在AbstractDataFunction中的编号.
 */
public class SummaryGrouper extends RecordGrouper {

	/**
	 * Summing is the default function.
	 */
	private DataFunction function = new SumFunction();

	public SummaryGrouper() {
	}

	public DataFunction getFunction() {
		return function;
	}

	public DataFunction getSummaryFunction() {
		return getFunction();
	}

	public void setFunction(DataFunction function) {
		this.function = function;
	}

	public Group[] group(DataModel model, int column, int[] rows, Calculator cal) {
		DataFunction fn;
		try {
			// Working on a clone leaves the stored function's state untouched, so repeated calls
			// do not accumulate into one another.
			fn = (DataFunction) function.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		fn.reset();
		for (int i = 0; i < rows.length; i++) {
			fn.addData(FunctionGrouper.valueAt(model, rows[i], column));
		}
		// Exactly one group is always returned, even for no rows, and its array is the given row
		// array itself.
		return new Group[]{new Group(fn.getResult(), rows)};
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			DataFunction fn = AbstractDataFunction.createDataFunction(reader.getAttrAsInt("function", AbstractDataFunction.SUM));
			// An index for which createDataFunction returns null keeps the current function.
			if (fn != null) {
				this.function = fn;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.attr("function", AbstractDataFunction.createDataFunctionIndex(function));
	}

	public Object clone() throws CloneNotSupportedException {
		SummaryGrouper cloned = (SummaryGrouper) super.clone();
		cloned.function = (DataFunction) function.clone();
		return cloned;
	}

	public boolean equals(Object obj) {
		return obj instanceof SummaryGrouper
				&& AbstractDataFunction.createDataFunctionIndex(function) == AbstractDataFunction.createDataFunctionIndex(((SummaryGrouper) obj).function);
	}

	public int hashCode() {
		return AbstractDataFunction.createDataFunctionIndex(function);
	}
}
