package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom sort rules of the ad hoc analysis, kept in customreg.xml as Reg elements.
 */
public class CustomRegManager extends XMLFileManager {

	private static CustomRegManager customRegManager = null;

	private List regList = new ArrayList();

	static {
		// Dropping the instance on an environment change makes the next getInstance read the new
		// customreg.xml.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				CustomRegManager.envChanged();
			}
		});
	}

	public static synchronized CustomRegManager getInstance() {
		if (customRegManager == null) {
			customRegManager = new CustomRegManager();
			customRegManager.readXMLFile();
		}
		return customRegManager;
	}

	private static synchronized void envChanged() {
		customRegManager = null;
	}

	public String fileName() {
		return "customreg.xml";
	}

	/**
	 * Adds the rule at the end; a rule already there or null is not added again.
	 */
	public synchronized void addSortReg(String reg) {
		// Duplicates are judged by equals; rules keep the order they were added in.
		if (reg != null && !this.regList.contains(reg)) {
			this.regList.add(reg);
		}
	}

	/**
	 * Replaces the rule in its place; an unknown old rule changes nothing.
	 */
	public synchronized void editSortReg(String oldReg, String newReg) {
		int index = this.regList.indexOf(oldReg);
		// A null new rule is ignored as well.
		if (index != -1 && newReg != null) {
			this.regList.set(index, newReg);
		}
	}

	public synchronized void removeSortReg(String reg) {
		// Only the first equal rule goes; an unknown rule changes nothing.
		this.regList.remove(reg);
	}

	/**
	 * The rules in their order, for the browser.
	 */
	public synchronized JSONArray createJSONArray() {
		return new JSONArray(this.regList);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// Clearing at the root's attributes keeps a second read from doubling the rules.
			this.regList.clear();
		} else if (reader.isChildNode() && "Reg".equals(reader.getTagName())) {
			String reg = reader.getElementValue();
			// Null values are not kept, so writeXML never writes null text.
			if (reg != null) {
				this.regList.add(reg);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CustomRegManager");
		for (int i = 0; i < this.regList.size(); i++) {
			writer.startTAG("Reg").textNode((String) this.regList.get(i)).end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		CustomRegManager cloned = (CustomRegManager) super.clone();
		// The rules are strings, so copying the list separates the clone fully.
		cloned.regList = new ArrayList(this.regList);
		return cloned;
	}
}
