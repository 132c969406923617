package com.fr.form.ui.container;

import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout of up to five regions: north, south, east, west and center. Each child is kept with its
 * region, written as the "region" attribute of a "Region" element around it.
 */
public class WBorderLayout extends WLayout {

	public static final String NORTH = "North";
	public static final String SOUTH = "South";
	public static final String EAST = "East";
	public static final String WEST = "West";
	public static final String CENTER = "Center";

	/**
	 * The region of each child, at the child's index.
	 */
	private List regionList = new ArrayList();

	public String getXType() {
		return "border";
	}

	/**
	 * Puts the widget in the region, in place of the one there.
	 */
	public void addWidget(Widget widget, String region) {
		if (widget == null) {
			return;
		}
		// Regions are compared exactly, so "north" and NORTH are different regions.
		int index = regionList.indexOf(region);
		if (index >= 0) {
			// Same index in both lists, so regionList needs no change.
			widgetList.set(index, widget);
		} else {
			widgetList.add(widget);
			regionList.add(region);
		}
	}

	/**
	 * A widget added without a region goes to the center.
	 */
	public void addWidget(Widget widget) {
		// Overrides WLayout.addWidget so every child gets a region and the two lists keep the same
		// length. A second widget added this way replaces the first.
		addWidget(widget, CENTER);
	}

	public void addCenter(Widget widget) {
		addWidget(widget, CENTER);
	}

	public String getRegion(int index) {
		return (String) regionList.get(index);
	}

	protected JSONArray createJSONItems(Repository repository, Calculator cal) throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < getWidgetCount(); i++) {
			JSONObject item = new JSONObject();
			// Sent lower-cased, so "North" becomes "north", but stored and written in its own
			// case.
			item.put("region", getRegion(i).toLowerCase());
			item.put("el", getWidget(i).createJSONConfig(repository, cal));
			ja.put(item);
		}
		return ja;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// Cleared on the attribute call, as super.readXML clears widgetList, so both lists
			// start empty together.
			regionList.clear();
		}
		if (reader.isChildNode() && "Region".equals(reader.getTagName())) {
			// A Region without the attribute puts its child in the center.
			final String region = reader.getAttrAsString("region", CENTER);
			reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
						addWidget(readChild(reader), region);
					}
				}
			});
			// A Region element is read here and not passed on to super.readXML.
			return;
		}
		super.readXML(reader);
	}

	protected void writeChild(XMLPrintWriter writer, int index) {
		// Wraps WLayout's Widget element, so each child is written inside its Region.
		writer.startTAG("Region").attr("region", getRegion(index));
		super.writeChild(writer, index);
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof WBorderLayout && super.equals(obj)
				&& ComparatorUtils.equals(regionList, ((WBorderLayout) obj).regionList);
	}

	public Object clone() throws CloneNotSupportedException {
		WBorderLayout cloned = (WBorderLayout) super.clone();
		// A new list of the same region names, so the clone can take changes alone. WLayout.clone
		// has already cloned the children.
		cloned.regionList = new ArrayList(regionList);
		return cloned;
	}
}
