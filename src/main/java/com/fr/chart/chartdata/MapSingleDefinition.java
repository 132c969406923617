/*
 * Stores one map area's name together with a map from field titles to values, and saves them as
 * XML under a MapSeriesDefinition element. The area name and each value are written as generic
 * object elements, and titles are written as text attributes. Reading restores the area name from
 * an AreaName child and rebuilds the map from SingleMap entries.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;

public class MapSingleDefinition implements XMLable {	
	
	private static final String XML_TAG = "MapSeriesDefinition";
	
	private Object areaName ;//地区名称
	/**
	 * Keys can be any objects, but writeXML stores them through toString and readXML puts them
	 * back as strings, so non-string titles return as their text.
	 */
	private HashMap titleAndValues = new HashMap();//其他字段值的映射（用map实现）
	
	public void setAreaName(Object areaName ) {
		this.areaName = areaName ;
	}

	public Object getAreaName() {
		return this.areaName ;
	}	
	
	public void put(Object title, Object value) {
		this.titleAndValues.put(title, value);
	}
	
	public void clearTitleValue() {
		this.titleAndValues.clear();
	}
	
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (ComparatorUtils.equals(name, "AreaName")) {				
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							if ("O".equals(reader.getTagName())) {
								areaName = BaseXMLUtils.readObject(reader);
							}
						}						
					}					
				});
			} else if (ComparatorUtils.equals("TitleAndValueMap", name)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							if (ComparatorUtils.equals("SingleMap", reader.getTagName())) {
								// If the name attribute is missing, the literal "name" is used as
								// the title.
								final String title = reader.getAttrAsString("name", "name");
								reader.readXMLObject(new XMLReadable() {
									public void readXML(XMLableReader reader) {
										if (reader.isChildNode() && "O".equals(reader.getTagName())) {
											Object value = BaseXMLUtils.readObject(reader);
											titleAndValues.put(title, value);
										}
									}
								});
							}
						}
					}					
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (areaName != null) {
			writer.startTAG("AreaName");
			BaseXMLUtils.writeObject(writer, areaName);
			writer.end();
		}		
		if (titleAndValues != null) {
			writer.startTAG("TitleAndValueMap");
			// HashMap keeps no fixed order, so entries can be written in any order; reading does
			// not depend on that order.
			Iterator it = this.titleAndValues.keySet().iterator();
			while (it.hasNext()) {
				writer.startTAG("SingleMap");
				Object key = it.next();				
				writer.attr("name", key.toString());
				BaseXMLUtils.writeObject(writer, this.titleAndValues.get(key));
				writer.end();
			}
			writer.end();
		}
		writer.end();
	}
	
	public Object clone() throws CloneNotSupportedException {
        MapSingleDefinition s = (MapSingleDefinition) super.clone();
        // Only the area name is copied through BaseUtils.cloneObject; a null name stays null.
        if (areaName != null) {
        	s.areaName = BaseUtils.cloneObject(areaName);
        }
        return s;
    }
}
