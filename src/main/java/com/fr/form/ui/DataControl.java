package com.fr.form.ui;

import com.fr.json.JSONObject;
import com.fr.script.Calculator;

/**
 * A widget that holds a value: its value is sent with its config and is submitted with the form.
 */
public interface DataControl {

	/**
	 * May be null: Label keeps null until setWidgetValue or a WidgetValue element sets a value.
	 */
	public WidgetValue getWidgetValue();

	public void setWidgetValue(WidgetValue widgetValue);

	/**
	 * The kinds of value the widget takes (text, formula, data binding ...).
	 */
	public int[] getValueType();

	/**
	 * Puts the widget's value, under its upper-cased name, into the result; the values of the
	 * widgets already worked out (keyed the same way) are given in dependence.
	 */
	public void createValueResult(DataControl widget, Calculator calculator, JSONObject result, JSONObject dependence);
}
