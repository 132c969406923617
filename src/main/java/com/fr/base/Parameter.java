/*
 * Holds a parameter's name and value and moves it between forms: ParameterProvider arrays, JSON
 * objects of name and value, and XML. A Formula value shows as its result once it has one, or as
 * its content before that, and JSON carries that text instead of the formula. clone, equals and
 * toString follow both fields, while the hash uses the name alone.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A parameter: a name and its value. The value may be a Formula, which is then evaluated where the
 * parameter is used.
 *
 * In XML the parameter fills a Parameter element: an Attributes element with the name, and the
 * value as an O element.
 */
public class Parameter implements ParameterProvider, XMLable, Serializable {
	protected String name;
	protected Object value;

	public Parameter() {
		// The no-argument form gets an empty name and, through the next constructor, an
		// empty-string value instead of null.
		this(StringUtils.EMPTY);
	}

	public Parameter(String name) {
		this(name, StringUtils.EMPTY);
	}

	public Parameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return 值的文本: 公式有结果时为结果的文本, 否则为公式本身
	 */
	public String valueToString() {
		Object v = getValue();
		if (v instanceof Formula) {
			Formula formula = (Formula) v;
			return formula.getResult() != null ? Utils.objectToString(formula.getResult()) : formula.getContent();
		}
		if (v instanceof FormulaProvider) {
			return "=" + ((FormulaProvider) v).getPureContent();
		}
		return Utils.objectToString(v);
	}

	/**
	 * 把ParameterProvider转为Parameter, 已是Parameter的不变, null留为null
	 */
	public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
		if (providers == null) {
			// A null array gives an empty array, not null, so callers can loop over the result
			// without a check.
			return new Parameter[0];
		}
		Parameter[] parameters = new Parameter[providers.length];
		for (int i = 0; i < providers.length; i++) {
			ParameterProvider provider = providers[i];
			if (provider == null || provider instanceof Parameter) {
				// Casting null succeeds, so a null entry stays null at its index.
				parameters[i] = (Parameter) provider;
			} else {
				parameters[i] = new Parameter(provider.getName(), provider.getValue());
			}
		}
		return parameters;
	}

	/**
	 * @return 参数数组的JSON文本: [{"name":名字,"value":值},...]
	 */
	public static String parameters2JSONString(Parameter[] parameters) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			// Null entries are skipped, so the JSON array can be shorter than the input.
			if (parameters[i] != null) {
				array.put(parameters[i].toJSONObject());
			}
		}
		return array.toString();
	}

	/**
	 * @return 由{"name":名字,"value":值}得到的参数, 没有value时值为空字符串
	 */
	public static Parameter getParameterFromJson(JSONObject jo) throws JSONException {
		Object value = jo.has("value") ? jo.get("value") : StringUtils.EMPTY;
		// JSON null becomes Java null, while a missing value key gives the empty string, so the
		// two cases differ.
		if (value == JSONObject.NULL) {
			value = null;
		}
		return new Parameter(jo.getString("name"), value);
	}

	/**
	 * @return {"name":名字,"value":值}
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("name", getName());
		Object v = getValue();
		// Formulas go out as text, so reading the result back with getParameterFromJson gives a
		// String value, not a Formula.
		jo.put("value", v instanceof Formula || v instanceof FormulaProvider ? valueToString() : v);
		return jo;
	}

	public void readXML(XMLableReader reader) {
		// Called once for each child element: an Attributes element sets the name, and an O
		// element sets the value.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attributes".equals(tagName)) {
				String n = reader.getAttrAsString("name", null);
				// An Attributes element without a name keeps the current name.
				if (n != null) {
					this.setName(n);
				}
			} else if ("O".equals(tagName)) {
				this.setValue(BaseXMLUtils.readObject(reader));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attributes").attr("name", name).end();
		BaseXMLUtils.writeObject(writer, getValue());
	}

	public Object clone() throws CloneNotSupportedException {
		Parameter cloned = (Parameter) super.clone();
		// The value is replaced by what BaseUtils.cloneObject returns, and the name String is
		// shared.
		cloned.value = BaseUtils.cloneObject(this.value);
		return cloned;
	}

	public boolean equals(Object obj) {
		return obj instanceof Parameter && ComparatorUtils.equals(((Parameter) obj).name, name)
				&& ComparatorUtils.equals(((Parameter) obj).value, value);
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		return name + "=" + value;
	}
}
