/*
 * Base for the page, write and view settings: it adds a toolbar list to the listener handling of
 * Observer and passes each XML, equality and clone call to Observer first.
 */
package com.fr.report.web;

import com.fr.form.base.Observer;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * What the page, write and view settings of a report share: their toolbars (null: the defaults)
 * and the listeners of the content panel.
 */
public abstract class WebContent extends Observer implements XMLable {

	private ToolBarManager[] toolBarManagers;

	public ToolBarManager[] getToolBarManagers() {
		return toolBarManagers;
	}

	public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
		this.toolBarManagers = toolBarManagers;
	}

	public void readXML(XMLableReader reader) {
		// Observer sees every event first; subclasses call this and then check the same event for
		// their own tags.
		super.readXML(reader);
		if (reader.isChildNode() && "ToolBars".equals(reader.getTagName())) {
			final List list = new ArrayList();
			// An inner reader collects each ToolBarManager child of ToolBars and skips any other
			// child.
			reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && ToolBarManager.XML_TAG.equals(reader.getTagName())) {
						ToolBarManager manager = new ToolBarManager();
						reader.readXMLObject(manager);
						list.add(manager);
					}
				}
			});
			// An empty ToolBars tag gives an empty array rather than null, and writeXML writes
			// that back as an empty ToolBars tag.
			toolBarManagers = (ToolBarManager[]) list.toArray(new ToolBarManager[list.size()]);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (toolBarManagers != null) {
			writer.startTAG("ToolBars");
			for (int i = 0; i < toolBarManagers.length; i++) {
				// ToolBarManager.writeXML writes only its children, so each manager is wrapped in
				// its own tag here to match the reader above.
				writer.startTAG(ToolBarManager.XML_TAG);
				toolBarManagers[i].writeXML(writer);
				writer.end();
			}
			writer.end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof WebContent && super.equals(obj)
				&& ComparatorUtils.equals(toolBarManagers, ((WebContent) obj).toolBarManagers);
	}

	public Object clone() throws CloneNotSupportedException {
		WebContent cloned = (WebContent) super.clone();
		if (toolBarManagers != null) {
			// Each manager is cloned into a new array, so the toolbars can be edited on the copy
			// alone.
			cloned.toolBarManagers = new ToolBarManager[toolBarManagers.length];
			for (int i = 0; i < toolBarManagers.length; i++) {
				cloned.toolBarManagers[i] = (ToolBarManager) toolBarManagers[i].clone();
			}
		}
		return cloned;
	}
}
