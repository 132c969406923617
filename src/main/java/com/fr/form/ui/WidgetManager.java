/*
 * A single process-wide holder of the named widget definitions and the button icons, read from
 * widgets.xml the first time getInstance runs. An environment change drops the instance, so the
 * next getInstance reads the new environment's file. readInputStream swaps in a freshly parsed
 * manager and saves it. All access to the static field goes through methods synchronized on the
 * class. NameWidget finds its definition through getWidgetConfig.
 */
package com.fr.form.ui;

import com.fr.base.IconManager;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The widgets defined once for the whole server (a NameWidget names one of them) and the icons of
 * buttons, kept in widgets.xml.
 */
public class WidgetManager extends XMLFileManager {

	/**
	 * Set lazily and reset on an environment change, always under the class lock.
	 */
	private static WidgetManager widgetManager = null;

	private IconManager iconManager = new IconManager();
	/**
	 * A LinkedHashMap keeps the entries in file order, so writeXML writes them back in the order
	 * they were read.
	 */
	private Map widgetConfigMap = new LinkedHashMap();

	static {
		// Registered when the class loads; it only clears the field, and the file is read again on
		// the next getInstance.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				WidgetManager.envChanged();
			}
		});
	}

	public static synchronized WidgetManager getInstance() {
		if (widgetManager == null) {
			widgetManager = new WidgetManager();
			// The read happens under the class lock, so a concurrent caller waits and gets the
			// loaded instance instead of a half-read one.
			widgetManager.readXMLFile();
		}
		return widgetManager;
	}

	private static synchronized void envChanged() {
		widgetManager = null;
	}

	/**
	 * Reads the settings sent by the designer into a new manager, puts it in place of the current
	 * one and writes it to the environment.
	 */
	public static synchronized void readInputStream(InputStream in) throws Exception {
		WidgetManager manager = new WidgetManager();
		// The new manager is parsed in full before it is assigned, so if parsing throws, the
		// current instance stays in place.
		XMLTools.readInputStreamXML(manager, in);
		widgetManager = manager;
		GeneralContext.getEnvProvider().writeResource(widgetManager);
	}

	public String fileName() {
		return "widgets.xml";
	}

	public IconManager getIconManager() {
		return iconManager;
	}

	/**
	 * The widget defined under the name, or null.
	 */
	public WidgetConfig getWidgetConfig(String name) {
		return (WidgetConfig) widgetConfigMap.get(name);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// The root's attribute event clears the map, so reading into an existing manager does
			// not keep old entries.
			widgetConfigMap.clear();
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (IconManager.XML_TAG.equals(tagName)) {
				iconManager = new IconManager();
				reader.readXMLObject(iconManager);
			} else if ("Entry".equals(tagName)) {
				// An Entry without a name, or whose content is not a WidgetConfig, is skipped.
				final String name = reader.getAttrAsString("name", null);
				reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && WidgetConfig.XML_TAG.equals(reader.getTagName())) {
							Object config = GeneralXMLTools.readXMLable(reader);
							if (name != null && config instanceof WidgetConfig) {
								// A later Entry with the same name replaces the earlier value but
								// keeps the earlier entry's position in the map.
								widgetConfigMap.put(name, config);
							}
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("WidgetManager");
		writer.startTAG(IconManager.XML_TAG);
		iconManager.writeXML(writer);
		writer.end();
		Iterator it = widgetConfigMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			writer.startTAG("Entry").attr("name", (String) entry.getKey());
			GeneralXMLTools.writeXMLable(writer, (WidgetConfig) entry.getValue(), WidgetConfig.XML_TAG);
			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		WidgetManager cloned = (WidgetManager) super.clone();
		cloned.iconManager = (IconManager) iconManager.clone();
		// The map is copied, so adding to or removing from the clone leaves the original alone;
		// the configs in it are shared by both.
		cloned.widgetConfigMap = new LinkedHashMap(widgetConfigMap);
		return cloned;
	}
}
