package com.fr.form.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.JavaScript;
import com.fr.js.JavaScriptXMLUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * An event listener of a widget: the event's name, the script it runs and, when the event is
 * fired by another object of the page (the content panel "_g()"), the target that fires it.
 */
public class Listener implements XMLable, Serializable {

	public static final String XML_TAG = "Listener";

	/**
	 * All three may be null. Null ones are not written and read back as null.
	 */
	private String targetWidget;
	private String eventName;
	private JavaScript action;
	/**
	 * Whether the listener runs only the first time the event fires, rather than every time.
	 */
	private boolean invokeOnce = false;

	public Listener() {
	}

	/**
	 * A listener on the given target with no event or script yet.
	 */
	public Listener(String targetWidget) {
		this.targetWidget = targetWidget;
	}

	public Listener(String eventName, JavaScript action) {
		this.eventName = eventName;
		this.action = action;
	}

	public Listener(String targetWidget, String eventName, JavaScript action) {
		// Chained so that every constructor leaves invokeOnce false unless it is given.
		this(eventName, action);
		this.targetWidget = targetWidget;
	}

	public Listener(String targetWidget, String eventName, JavaScript action, boolean invokeOnce) {
		this(targetWidget, eventName, action);
		this.invokeOnce = invokeOnce;
	}

	public String getTargetWidget() {
		return targetWidget;
	}

	public String getEventName() {
		return eventName;
	}

	public JavaScript getAction() {
		return action;
	}

	/**
	 * The listener as the page takes it: {eventName, action[, target][, invokeOnce: true]}. A listener
	 * without an event or a script gives null.
	 */
	public JSONObject createJSONConfig(Repository repository) throws JSONException {
		if (StringUtils.isEmpty(eventName) || action == null) {
			return null;
		}
		JSONObject jo = new JSONObject();
		jo.put("eventName", eventName);
		jo.put("action", action.createJS(repository));
		// An empty target and a null target are both left out.
		if (StringUtils.isNotEmpty(targetWidget)) {
			jo.put("target", targetWidget);
		}
		if (invokeOnce) {
			jo.put("invokeOnce", true);
		}
		return jo;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// Missing attributes fall back to null and false, which are the values writeXML leaves
			// out.
			this.eventName = reader.getAttrAsString("event", null);
			this.targetWidget = reader.getAttrAsString("target", null);
			this.invokeOnce = reader.getAttrAsBoolean("invokeOnce", false);
		} else if (reader.isChildNode()) {
			// Other child tags are skipped; only the script is read.
			if (JavaScript.XML_TAG.equals(reader.getTagName())) {
				this.action = JavaScriptXMLUtils.readJavaScript(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (eventName != null) {
			writer.attr("event", eventName);
		}
		if (targetWidget != null) {
			writer.attr("target", targetWidget);
		}
		// Written only when true; reading defaults it to false.
		if (invokeOnce) {
			writer.attr("invokeOnce", invokeOnce);
		}
		if (action != null) {
			GeneralXMLTools.writeXMLable(writer, action, JavaScript.XML_TAG);
		}
	}

	public boolean equals(Object obj) {
		// All four fields count. hashCode uses eventName alone, which equal listeners always
		// share.
		return obj instanceof Listener
				&& ComparatorUtils.equals(eventName, ((Listener) obj).eventName)
				&& ComparatorUtils.equals(targetWidget, ((Listener) obj).targetWidget)
				&& invokeOnce == ((Listener) obj).invokeOnce
				&& ComparatorUtils.equals(action, ((Listener) obj).action);
	}

	public int hashCode() {
		return eventName == null ? 0 : eventName.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		Listener cloned = (Listener) super.clone();
		if (action != null) {
			// The copy gets its own clone of the script rather than sharing this one.
			cloned.action = (JavaScript) action.clone();
		}
		return cloned;
	}
}
