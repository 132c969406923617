/*
 * A named, directed edge from one task name to another, with a back flag. XML writes a Transition
 * element with name, from and to, and adds back only when true; JSON always writes all four keys.
 * AbstractTask reads these into its outgoing set and fills a missing "from" with its own name.
 * Equality uses all four fields, the hash only the name.
 */
package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.pdl.XMLJson;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 从一个任务到另一个任务的跳转; back为回退的跳转.
 */
public class TransitionImpl implements XMLJson, Cloneable {
	public static final String XML_TAG = "Transition";

	private String name;
	private String fromTaskName;
	private String toTaskName;
	/**
	 * False by default, so XML without a back attribute reads back as false.
	 */
	private boolean back = false;

	public TransitionImpl() {
	}

	public TransitionImpl(String name, String fromTaskName, String toTaskName) {
		this.name = name;
		this.fromTaskName = fromTaskName;
		this.toTaskName = toTaskName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFromTaskName() {
		return fromTaskName;
	}

	public void setFromTaskName(String fromTaskName) {
		this.fromTaskName = fromTaskName;
	}

	public String getToTaskName() {
		return toTaskName;
	}

	public void setToTaskName(String toTaskName) {
		this.toTaskName = toTaskName;
	}

	public boolean isBack() {
		return back;
	}

	public void setBack(boolean back) {
		this.back = back;
	}

	/**
	 * Reads the attributes of the element the reader stands on, whether handed over as the
	 * element itself or as a child of Transitions.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr() || reader.isChildNode()) {
			// A null default lets a missing attribute keep the existing value instead of
			// overwriting it with null.
			String tmp = reader.getAttrAsString("name", null);
			if (tmp != null) {
				name = tmp;
			}
			tmp = reader.getAttrAsString("from", null);
			if (tmp != null) {
				fromTaskName = tmp;
			}
			tmp = reader.getAttrAsString("to", null);
			if (tmp != null) {
				toTaskName = tmp;
			}
			// The current value is the default, so an absent back attribute leaves it unchanged.
			back = reader.getAttrAsBoolean("back", back);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", name).attr("from", fromTaskName).attr("to", toTaskName);
		// Omitting back when false loses nothing, since reading defaults it to false.
		if (back) {
			writer.attr("back", true);
		}
		writer.end();
	}

	public void parseJSON(JSONObject jo) {
		try {
			if (jo.has("name")) {
				name = jo.getString("name");
			}
			if (jo.has("from")) {
				fromTaskName = jo.getString("from");
			}
			if (jo.has("to")) {
				toTaskName = jo.getString("to");
			}
			if (jo.has("back")) {
				back = jo.getBoolean("back");
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public JSONObject createJSON() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", name);
			jo.put("from", fromTaskName);
			jo.put("to", toTaskName);
			jo.put("back", back);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return jo;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof TransitionImpl)) {
			return false;
		}
		TransitionImpl t = (TransitionImpl) obj;
		return ComparatorUtils.equals(name, t.name) && ComparatorUtils.equals(fromTaskName, t.fromTaskName)
				&& ComparatorUtils.equals(toTaskName, t.toTaskName) && back == t.back;
	}

	public int hashCode() {
		// Hash on the name only; this agrees with equals because equal transitions share a name.
		return name == null ? 0 : name.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		// Field-by-field copy of strings and a boolean; setters on the copy do not change the
		// original.
		return super.clone();
	}
}
