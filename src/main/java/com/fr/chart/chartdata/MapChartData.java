/*
 * Stores the map data for each layer as a HashMap, keyed by the layer number turned into a string.
 * Lookups for a missing layer or key return new empty objects rather than null. The category count
 * equals the number of layers, and the presentation and demo hooks do nothing.
 */
package com.fr.chart.chartdata;

import com.fr.base.present.Present;
import com.fr.script.Calculator;

import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * 地图图表数据
 */
public class MapChartData extends TopChartData implements MapData {
	
	/**
	 * 按图层序号(字符串)保存的各层数据
	 */
	private HashMap dataLayers;
	
	public MapChartData() {
		dataLayers = new HashMap();
	}
	
	public int getLayerSize(){
		return this.dataLayers.size();
	}

	public HashMap getDataWithLayerIndex(int layerIndex){
		// Keys are built as layerIndex + "", so layer 2 is stored under "2". addDataWithLayerIndex
		// builds keys the same way, and the two must stay in step.
		if(this.dataLayers.containsKey(layerIndex + "")){
			return (HashMap)this.dataLayers.get(layerIndex + "");
		}
		
		// This empty map is not stored, so entries put into it do not reach the chart data.
		return new HashMap();
	}
	
	public Object getLayerValue(int layerIndex,Object key){
		HashMap temp = getDataWithLayerIndex(layerIndex);
		
		if(temp.containsKey(key)){
			return temp.get(key);
		}else {
			// A missing area gets a new, empty MapAreaValue instead of null.
			return new MapAreaValue();
		}
	}
	
	public void addDataWithLayerIndex(int layerIndex, HashMap map) {
		this.dataLayers.put(layerIndex + "", map);
	}

	public void clearAllMap() {
		this.dataLayers.clear();
	}

	protected void dealDiscard(int rowStart, int colStart, boolean isSeries,
			boolean isCategory, boolean isValue, boolean isVColumn) {
		
	}

	protected void dealHugeData() {
		
	}

	protected void dealPresent(Present yPresent, Present xPresent, Calculator cal) {
		
	}

	public AbstractTableModel createTableModel4Demo() {
		return null;
	}

	public int getCategoryLabelCount() {
		return this.dataLayers.size();
	}

	public Object getCategoryOriginalLabel(int index) {
		return "";
	}
	
	
}
