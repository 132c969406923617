package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.form.formData.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The value of a widget as the template sets it: a plain value, a formula, or a column of a table
 * data (DataBinding). Written as a "widgetValue" element.
 */
public class WidgetValue implements XMLable, Serializable {

	public static final String XML_TAG = "widgetValue";

	/**
	 * A parameter named in a formula, as "$name".
	 */
	private static final Pattern PARAMETER = Pattern.compile("\\$([^\\s\\$\\(\\)\\[\\]\\{\\},;:+\\-*/=<>!&|\"'.]+)");

	private Object value;

	public WidgetValue() {
	}

	public WidgetValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The parameters the value depends on: those a formula names. Other values depend on none.
	 */
	public String[] getDependence(Calculator calculator) {
		if (!(value instanceof Formula)) {
			return new String[0];
		}
		List names = new ArrayList();
		Matcher m = PARAMETER.matcher(((Formula) value).getContent());
		while (m.find()) {
			// Each name is kept once, in order of first appearance, so "$a+$b+$a" gives a, b. Case
			// counts: $a and $A are both kept.
			if (!names.contains(m.group(1))) {
				names.add(m.group(1));
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * The value to show: a formula is worked out, with the values of the widgets in dependence
	 * (keyed by upper-cased name) known to it; a data binding gives its column's values, all of
	 * them for a widget that takes several values and the first otherwise. Evaluation errors are
	 * logged and give null.
	 */
	public Object createAttrResult(WidgetValueInfo info, Calculator calculator, JSONObject dependence) {
		if (value instanceof Formula) {
			FieldEditor.DependenceNameSpace ns = null;
			// The namespace is pushed only when there are dependent values. It is always removed
			// in finally, even when eval throws, so the calculator is left as it was found.
			if (dependence != null && dependence.length() > 0) {
				ns = new FieldEditor.DependenceNameSpace(dependence.toString());
				calculator.pushNameSpace(ns);
			}
			try {
				return calculator.eval((Formula) value);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return null;
			} finally {
				if (ns != null) {
					calculator.removeNameSpace(ns);
				}
			}
		}
		if (value instanceof DataBinding) {
			try {
				FArray values = ((DataBinding) value).getColumnValues(calculator);
				if (info != null && info.isMulti()) {
					// Repeats are found by equals, and the first of each is kept in order. An
					// empty column gives an empty array.
					return info.isRemoveRepeat() ? removeRepeat(values) : values;
				}
				// A single-value widget gets the first value, or null for an empty column.
				return values.length() == 0 ? null : values.elementAt(0);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return null;
			}
		}
		return value;
	}

	private static FArray removeRepeat(FArray values) {
		FArray result = new FArray();
		List seen = new ArrayList();
		for (int i = 0; i < values.length(); i++) {
			// For example, [1, 2, 1, 3] gives [1, 2, 3].
			if (!seen.contains(values.elementAt(i))) {
				seen.add(values.elementAt(i));
				result.add(values.elementAt(i));
			}
		}
		return result;
	}

	/**
	 * Adds the worked-out value to the widget's config; nothing when there is no value.
	 */
	public void createJSONConfig(JSONObject jo, Calculator calculator) throws JSONException {
		if (value == null) {
			return;
		}
		// With no info and no dependence, a data binding gives only its first value and a formula
		// sees no other widget's value.
		Object result = createAttrResult(null, calculator, null);
		if (result != null) {
			// A result that is null, or that failed, leaves "value" unset.
			jo.put("value", result);
		}
		// valueDependence is sent even when "value" is not.
		String[] dependence = getDependence(calculator);
		if (dependence.length > 0) {
			jo.put("valueDependence", dependence);
		}
	}

	/**
	 * Sets a raw value (a cell's value, a parameter's default) on the widget. A text beginning
	 * with "=" becomes a formula.
	 */
	public static void convertWidgetValue(DataControl widget, Object value) {
		// Only text that Formula.canBeFormula accepts becomes a formula. Any other object is kept
		// as it is.
		if (value instanceof String && Formula.canBeFormula(value)) {
			value = new Formula((String) value);
		}
		widget.setWidgetValue(new WidgetValue(value));
	}

	/**
	 * Puts {"value": ...} under the widget's upper-cased name into result; a widget without a
	 * value gets "".
	 */
	public static void createWidgetValueResult(DataControl widget, Calculator calculator, JSONObject result, JSONObject dependence) {
		WidgetValue widgetValue = widget.getWidgetValue();
		Object v = widgetValue == null ? null : widgetValue.createAttrResult(
				new WidgetValueInfo(((Widget) widget).getWidgetName(), false, false), calculator, dependence);
		try {
			// Upper-cased, the same keying the dependence object in createAttrResult uses. A null
			// result is sent as "", so the key is always present.
			result.put(((Widget) widget).getWidgetName().toUpperCase(), new JSONObject().put("value", v == null ? "" : v));
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("O".equals(tagName)) {
				value = BaseXMLUtils.readObject(reader);
			} else if ("databinding".equals(tagName)) {
				value = DataBinding.String2DataBinding(reader.getElementValue());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// A DataBinding is written as text, which readXML turns back with String2DataBinding.
		// Other values go through BaseXMLUtils.writeObject, and readXML reads them from an "O"
		// child.
		if (value instanceof DataBinding) {
			writer.startTAG("databinding").textNode(value.toString()).end();
		} else if (value != null) {
			BaseXMLUtils.writeObject(writer, value);
		}
		// A null value leaves an empty element, which reads back as null.
		writer.end();
	}

	/**
	 * The value as text; no value reads as "".
	 */
	public String toString() {
		return value == null ? StringUtils.EMPTY : value.toString();
	}

	public boolean equals(Object obj) {
		return obj instanceof WidgetValue && ComparatorUtils.equals(value, ((WidgetValue) obj).value);
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		// The clone shares the same value object.
		return super.clone();
	}

	/**
	 * What createAttrResult needs to know of the widget: its name, whether it takes several values
	 * and whether repeated values are dropped.
	 */
	public static class WidgetValueInfo {

		private String widgetName;
		private boolean multi;
		private boolean removeRepeat;

		public WidgetValueInfo(String widgetName, boolean multi, boolean removeRepeat) {
			this.widgetName = widgetName;
			this.multi = multi;
			this.removeRepeat = removeRepeat;
		}

		public String getWidgetName() {
			return widgetName;
		}

		public boolean isMulti() {
			return multi;
		}

		public boolean isRemoveRepeat() {
			return removeRepeat;
		}
	}
}
