/*
 * Holds one map's settings: an optional base image and three maps keyed by region name. The maps
 * give each region's shape, the map the region leads to, and the name the region has in the data.
 * The LinkedHashMaps keep insertion order and writeXML follows it, so saved XML lists entries in
 * the order they were added or read. readXML is called once per child node and fills whichever map
 * that tag belongs to.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一张地图的属性: 底图图片, 各区域的形状, 区域对应的下一层地图名与区域对应的数据名.
 */
public class MapAttr implements XMLable {
	private static final long serialVersionUID = -5602138842190764637L;
	public static final String XML_TAG = "MapAttr";

	/**
	 * Transient and not part of equals; clone shares the same image object.
	 */
	private transient Image mapImage;
	/**
	 * Region name to MapShapeValue; a shape with the same name replaces the earlier one.
	 */
	private Map shapeValues = new LinkedHashMap();
	private Map layerTo = new LinkedHashMap();
	private Map nameToValue = new LinkedHashMap();

	public MapAttr() {
	}

	public Image getMapImage() {
		return mapImage;
	}

	public void setMapImage(Image mapImage) {
		this.mapImage = mapImage;
	}

	public void addShapeValue(MapShapeValue value) {
		shapeValues.put(value.getName(), value);
	}

	public MapShapeValue getShapeValue(String name) {
		return (MapShapeValue) shapeValues.get(name);
	}

	public void removeShapeValue(String name) {
		shapeValues.remove(name);
	}

	/**
	 * 各区域的名字
	 */
	public Iterator shapeValuesIterator() {
		return shapeValues.keySet().iterator();
	}

	public void putLayerTo(String shapeName, String mapName) {
		layerTo.put(shapeName, mapName);
	}

	/**
	 * 区域下钻到的地图名, 没有设置时为区域名本身
	 */
	public String getLayerTo(String shapeName) {
		// With no entry for "A", "A" itself is returned.
		Object to = layerTo.get(shapeName);
		return to == null ? shapeName : to.toString();
	}

	public void putNameToValue(String shapeName, String valueName) {
		nameToValue.put(shapeName, valueName);
	}

	/**
	 * 区域在数据中的名字, 没有设置时为区域名本身
	 */
	public Object getNameToValue(String shapeName) {
		Object name = nameToValue.get(shapeName);
		return name == null ? shapeName : name;
	}

	public void readXML(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		// The image sits one level down, inside an IM child of MapImage.
		if ("MapImage".equals(tagName)) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
						mapImage = BaseXMLUtils.readImage(reader);
					}
				}
			});
		} else if (MapShapeValue.XML_TAG.equals(tagName)) {
			MapShapeValue value = (MapShapeValue) reader.readXMLObject(new MapShapeValue());
			// Shapes read without a name are dropped, because the name is the key.
			if (value.getName() != null) {
				shapeValues.put(value.getName(), value);
			}
		} else if ("LayerTo".equals(tagName)) {
			String name = reader.getAttrAsString("name", null);
			if (name != null) {
				// A missing value attribute defaults to the name, the same result getLayerTo gives
				// for a region with no entry.
				layerTo.put(name, reader.getAttrAsString("value", name));
			}
		} else if ("NameToValue".equals(tagName)) {
			String name = reader.getAttrAsString("name", null);
			if (name != null) {
				nameToValue.put(name, reader.getAttrAsString("value", name));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (mapImage != null) {
			writer.startTAG("MapImage");
			BaseXMLUtils.writeImage(writer, mapImage);
			writer.end();
		}
		for (Iterator it = shapeValues.values().iterator(); it.hasNext(); ) {
			((MapShapeValue) it.next()).writeXML(writer);
		}
		for (Iterator it = layerTo.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			// Each entry is written as an empty tag with name and value attributes, the form
			// readXML reads back.
			writer.startTAG("LayerTo").attr("name", String.valueOf(entry.getKey())).attr("value", String.valueOf(entry.getValue())).end();
		}
		for (Iterator it = nameToValue.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			writer.startTAG("NameToValue").attr("name", String.valueOf(entry.getKey())).attr("value", String.valueOf(entry.getValue())).end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		MapAttr cloned = (MapAttr) super.clone();
		// The three maps are new, so adding or removing entries on the copy leaves the original's
		// maps unchanged, but the MapShapeValue objects inside are shared.
		cloned.shapeValues = new LinkedHashMap(shapeValues);
		cloned.layerTo = new LinkedHashMap(layerTo);
		cloned.nameToValue = new LinkedHashMap(nameToValue);
		return cloned;
	}

	public boolean equals(Object obj) {
		// Compares the three maps only.
		return obj instanceof MapAttr && ComparatorUtils.equals(((MapAttr) obj).shapeValues, shapeValues)
				&& ComparatorUtils.equals(((MapAttr) obj).layerTo, layerTo)
				&& ComparatorUtils.equals(((MapAttr) obj).nameToValue, nameToValue);
	}
}
