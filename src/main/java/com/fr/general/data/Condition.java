package com.fr.general.data;

import com.fr.json.TransJSON;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * A condition on a value, or on the rows of a data model; written to XML and to JSON.
 */
public interface Condition extends XMLable, TransJSON {

	/**
	 * @return whether the value meets the condition
	 */
	public boolean eval(Object value, CalculatorProvider ctx);

	/**
	 * The rows among the given ones whose value in a column meets the condition.
	 */
	public int[] evalTableData(DataModel data, int[] rows, int colIdx, CalculatorProvider ctx);

	/**
	 * Tells the cells the condition depends on.
	 */
	public void analyzeCorrelative(CalculatorProvider cp, ExTool exTool, ColumnRow columnRow);

	/**
	 * @return the names the condition depends on
	 */
	public String[] getDependence();

	/**
	 * Redeclared public so a caller holding a Condition can copy it without a cast; Object.clone
	 * itself is protected.
	 */
	public Object clone() throws CloneNotSupportedException;
}
