/*
 * One rule of a conditional branch: a parameter name, a text value and the transition name to
 * pick. execute returns that transition name only when the given parameter has the same name and
 * its value's text equals the stored value. It is written as a TriggerTransition XML element and
 * as JSON with the keys paraName, value and transition.
 */
package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.pdl.XMLJson;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 条件跳转: 参数paraName的值等于value时, 选中名为transitionName的跳转.
 */
public class ConditionTransition implements XMLJson {
	/**
	 * The tag differs from the class name, so readers must match "TriggerTransition".
	 */
	public static final String XML_TAG = "TriggerTransition";

	private String paraName;
	private String value;
	private String transitionName;

	public ConditionTransition() {
	}

	public ConditionTransition(String paraName, String value, String transitionName) {
		this.paraName = paraName;
		this.value = value;
		this.transitionName = transitionName;
	}

	public String getParaName() {
		return paraName;
	}

	public String getValue() {
		return value;
	}

	public String getTransitionName() {
		return transitionName;
	}

	/**
	 * 参数满足条件时返回跳转名, 否则null. 值按文本比较, 如参数值1与条件"1"相同.
	 */
	public String execute(Parameter parameter) {
		// A null parameter, or one whose name differs exactly from paraName, gives null.
		if (parameter == null || !ComparatorUtils.equals(paraName, parameter.getName())) {
			return null;
		}
		Object v = parameter.getValue();
		// The value is compared as text: an Integer 1 becomes "1", matches a condition value "1",
		// and the transition name is returned.
		return ComparatorUtils.equals(v == null ? null : v.toString(), value) ? transitionName : null;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			paraName = reader.getAttrAsString("paraName", paraName);
			value = reader.getAttrAsString("value", value);
			// The XML attribute "transition" fills transitionName; a missing attribute keeps the
			// current field value.
			transitionName = reader.getAttrAsString("transition", transitionName);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("class", getClass().getName()).attr("paraName", paraName)
				.attr("value", value).attr("transition", transitionName).end();
	}

	public void parseJSON(JSONObject jo) {
		try {
			if (jo.has("paraName")) {
				paraName = jo.getString("paraName");
			}
			if (jo.has("value")) {
				value = jo.getString("value");
			}
			if (jo.has("transition")) {
				transitionName = jo.getString("transition");
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public JSONObject createJSON() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("paraName", paraName);
			jo.put("value", value);
			jo.put("transition", transitionName);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return jo;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ConditionTransition)) {
			return false;
		}
		ConditionTransition c = (ConditionTransition) obj;
		return ComparatorUtils.equals(paraName, c.paraName) && ComparatorUtils.equals(value, c.value)
				&& ComparatorUtils.equals(transitionName, c.transitionName);
	}

	public int hashCode() {
		// The hash leaves out transitionName; it still agrees with equals, which compares all
		// three fields.
		return (paraName == null ? 0 : paraName.hashCode()) ^ (value == null ? 0 : value.hashCode());
	}
}
