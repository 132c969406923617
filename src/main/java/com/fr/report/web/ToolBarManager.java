package com.fr.report.web;

import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.button.Export;
import com.fr.report.web.button.Print;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.write.Submit;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A toolbar of a report page and where it stands (top or bottom of the page).
 */
public class ToolBarManager implements XMLable {

	public static final String XML_TAG = "ToolBarManager";

	/**
	 * Only BOTTOM is treated specially: toJSONConfig writes any other value as "top".
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;

	private ToolBar toolBar;
	private int location = TOP;

	/**
	 * The no-argument constructor leaves toolBar null until readXML fills it.
	 */
	public ToolBarManager() {
	}

	public ToolBarManager(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	/**
	 * The toolbar of a page view: page navigation, print and export.
	 */
	public static ToolBarManager createDefaultToolBar() {
		// Each call builds new buttons, so no two managers share a default toolbar.
		return new ToolBarManager(new ToolBar(new Widget[]{
				new First(), new Previous(), new PageNavi(), new Next(), new Last(), new Print(), new Export()}));
	}

	/**
	 * The toolbar of a write view: submit, print and export.
	 */
	public static ToolBarManager createDefaultWriteToolBar() {
		return new ToolBarManager(new ToolBar(new Widget[]{new Submit(), new Print(), new Export()}));
	}

	/**
	 * The toolbar of an analysis view: print and export.
	 */
	public static ToolBarManager createDefaultViewToolBar() {
		return new ToolBarManager(new ToolBar(new Widget[]{new Print(), new Export()}));
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	public void setToolBar(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	/**
	 * {"location": "top"|"bottom", "toolbar": the toolbar's config}.
	 */
	public JSONObject toJSONConfig(Repository repository, Calculator calculator) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("location", location == BOTTOM ? "bottom" : "top");
			if (toolBar != null) {
				jo.put("toolbar", toolBar.createJSONConfig(repository, calculator));
			}
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return jo;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Location".equals(tagName)) {
				// The location is stored in the type attribute of its own child tag, which mirrors
				// writeXML.
				location = reader.getAttrAsInt("type", TOP);
			} else if ("ToolBar".equals(tagName)) {
				// A fresh ToolBar replaces any earlier one instead of being merged into it.
				toolBar = new ToolBar();
				reader.readXMLObject(toolBar);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Only the contents are written here. The enclosing ToolBarManager tag is written by
		// WebContent.
		writer.startTAG("Location").attr("type", location).end();
		if (toolBar != null) {
			toolBar.writeXML(writer);
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof ToolBarManager
				&& location == ((ToolBarManager) obj).location
				&& ComparatorUtils.equals(toolBar, ((ToolBarManager) obj).toolBar);
	}

	/**
	 * The copy has its own toolbar, so buttons can be added to it alone.
	 */
	public Object clone() throws CloneNotSupportedException {
		ToolBarManager cloned = (ToolBarManager) super.clone();
		if (toolBar != null) {
			cloned.toolBar = (ToolBar) toolBar.clone();
		}
		return cloned;
	}
}
