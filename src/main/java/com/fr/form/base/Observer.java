package com.fr.form.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the objects of a page that events can be listened on: it keeps the listeners set in the
 * template, reads and writes them as "Listener" children, and turns them into the page's
 * "listeners" array.
 */
public abstract class Observer {

	/**
	 * Never holds null: addListener skips null, and readXML adds through addListener.
	 */
	private List listenerList = new ArrayList();

	public int getListenerSize() {
		return listenerList.size();
	}

	public Listener getListener(int index) {
		return (Listener) listenerList.get(index);
	}

	public void addListener(Listener listener) {
		if (listener != null) {
			listenerList.add(listener);
		}
	}

	/**
	 * The listeners sent to the page. By default the ones of the template; subclasses add their
	 * own to these.
	 */
	public Listener[] createListeners(Repository repository) {
		// Returns a new array on each call, so changing it leaves the list as it is.
		return (Listener[]) listenerList.toArray(new Listener[listenerList.size()]);
	}

	/**
	 * The listeners of createListeners as JSON; those without an event or script are left out.
	 */
	public JSONArray createJSONListener(Repository repository) throws JSONException {
		JSONArray ja = new JSONArray();
		Listener[] listeners = createListeners(repository);
		// A null array or null entries returned by an override are skipped.
		for (int i = 0; listeners != null && i < listeners.length; i++) {
			if (listeners[i] == null) {
				continue;
			}
			// A listener without an event or a script gives null and is dropped here.
			JSONObject jo = listeners[i].createJSONConfig(repository);
			if (jo != null) {
				ja.put(jo);
			}
		}
		return ja;
	}

	/**
	 * Called for each listener read from XML, so that subclasses can bring old scripts up to date.
	 */
	protected void dealWithListener4Compatiable(Listener listener) {
	}

	public void readXML(XMLableReader reader) {
		// A new element starts with no listeners, so reading twice does not add them twice.
		if (reader.isAttr()) {
			listenerList.clear();
		}
		if (reader.isChildNode() && Listener.XML_TAG.equals(reader.getTagName())) {
			Listener listener = new Listener();
			reader.readXMLObject(listener);
			// Runs before the listener is added, so the list only holds updated listeners.
			dealWithListener4Compatiable(listener);
			addListener(listener);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		for (int i = 0; i < listenerList.size(); i++) {
			// One Listener element per listener, in list order; readXML reads them back in the
			// same order.
			writer.startTAG(Listener.XML_TAG);
			((Listener) listenerList.get(i)).writeXML(writer);
			writer.end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof Observer && ComparatorUtils.equals(listenerList, ((Observer) obj).listenerList);
	}

	public int hashCode() {
		// Uses the size only. Equal lists have equal sizes, so this stays consistent with equals.
		return listenerList.size();
	}

	/**
	 * The copy gets its own list of cloned listeners.
	 */
	public Object clone() throws CloneNotSupportedException {
		Observer cloned = (Observer) super.clone();
		cloned.listenerList = new ArrayList();
		for (int i = 0; i < listenerList.size(); i++) {
			cloned.listenerList.add(((Listener) listenerList.get(i)).clone());
		}
		return cloned;
	}
}
