/*
 * Holds a map's name and image together with an ordered list of MapShapeValue entries. Callers
 * append entries with addMapShapeValue, read them back by index below size(), and empty the list
 * with clear().
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

public class MapCustomImageType implements XMLable {
    private static final long serialVersionUID = -933918543945786342L;
	private String mapName;
	private Image mapImage;
	/**
	 * A raw list that only addMapShapeValue fills, so get can cast every element back to
	 * MapShapeValue.
	 */
	private List shapeList = new ArrayList();
	private int type;
	
	public MapCustomImageType(){
		
	}
	
	public MapCustomImageType(Image mapImage) {
		this.mapImage = mapImage;
	}
	
	public void setMapName(String name) {
		this.mapName = name;
	}
	
	public String getMapName() {
		return mapName;
	}

	public Image getMapImage() {
		return mapImage;
	}

	public void setMapImage(Image mapImage) {
		this.mapImage = mapImage;
	}
	
	public void addMapShapeValue(MapShapeValue mapShapeValue) {
		shapeList.add(mapShapeValue);
	}
	
	public int size() {
		return shapeList.size(); 
	}
	
	public void clear() {
		shapeList.clear(); 
	}
	
	/**
	 * The index must lie in 0..size()-1; outside that range the list's own bounds check throws.
	 */
	public MapShapeValue get(int index) {
		return (MapShapeValue)shapeList.get(index);
	}

	@Override
	public void readXML(XMLableReader reader) {
		
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		
	}
	
	/**
	 * Object.clone copies fields shallowly, so the copy shares shapeList and mapImage with this
	 * instance.
	 */
	public Object clone() throws CloneNotSupportedException {
		return (MapCustomImageType)super.clone();
	}
}
