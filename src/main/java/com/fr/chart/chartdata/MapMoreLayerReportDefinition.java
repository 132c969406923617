/*
 * Holds an ordered list of per-layer map definitions for report-cell map data, with each entry's
 * position used as its layer index. Layers are added directly or created on demand by index. The
 * whole list is saved inside a MoreReportDef element, after the base definition. Reading accepts
 * that element and also an older MoreTableNameValue form, in which each series definition becomes
 * its own single-layer entry.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class MapMoreLayerReportDefinition extends ReportDataDefinition {

	public static final String XML_TAG = "MapMoreLayerReportDefinition";
	private static final long serialVersionUID = 5391477577745806036L;
	
	/**
	 * Elements are MapSingleLayerReportDefinition objects, and the casts in the getters and in
	 * writeXML rely on that.
	 */
	private List nameValueList = new ArrayList();

	/**
	 * @param indexOfLayer 图层索引
	 * @return 获取指定图层索引的name、value关系
	 */
	public MapSingleLayerReportDefinition getValueWithLayerIndex(int indexOfLayer){
		// An index inside the list returns the stored layer. Otherwise empty layers are appended
		// up to and including that index, and the one at that index is returned.
		if (indexOfLayer < nameValueList.size()) {
			return (MapSingleLayerReportDefinition) nameValueList.get(indexOfLayer);
		} else {
			MapSingleLayerReportDefinition nv = new MapSingleLayerReportDefinition();
			// Example: with 2 stored layers and index 4, positions 2 and 3 are filled with empty
			// layers, the new layer goes in at 4, and the size becomes 5.
			while (nameValueList.size() < indexOfLayer) {
				nameValueList.add(new MapSingleLayerReportDefinition());
			}
			nameValueList.add(indexOfLayer, nv);
			return nv;
		}
	}
	
	/**
	 * @return  获取NAMEVALUE集
	 */
	public MapSingleLayerReportDefinition[] getNameValues() {
		return (MapSingleLayerReportDefinition[]) nameValueList.toArray(new MapSingleLayerReportDefinition[nameValueList.size()]);
	}

	/**
	 * @param nv  添加一个NameValue
	 */
	public void addNameValue(MapSingleLayerReportDefinition nv) {
		nameValueList.add(nv);
	}

	public void clearNameValues() {
		nameValueList.clear();
	}
	/**
	 * @return  获取图层层数
	 */
	public int getLayerCount() {
		return nameValueList.size();
	}
	
	/**
	 *  输出xml文件
	 */	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// The wrapper element is written only when at least one layer exists, so an empty list
		// leaves no MoreReportDef tag in the output.
		if (nameValueList != null && nameValueList.size() > 0) {
			writer.startTAG("MoreReportDef");
			for (int i = 0; i < nameValueList.size(); i++) {
				((MapSingleLayerReportDefinition) nameValueList.get(i)).writeXML(writer);
			}
			writer.end();
		}
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		// The base class handles its own children first; this method runs for each child node and
		// reacts only to the two layer tags.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (ComparatorUtils.equals("MoreReportDef", name)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {					
						// This literal matches MapSingleLayerReportDefinition.XML_TAG, which is
						// the element each layer's writeXML emits, so saved layers read back.
						if (ComparatorUtils.equals("MapSingleLayerReportDefinition", reader.getTagName())) {
							Object obj = reader.readXMLObject(new MapSingleLayerReportDefinition());
							MapMoreLayerReportDefinition.this.addNameValue((MapSingleLayerReportDefinition)obj);
						}
					}
				});
			} else if(ComparatorUtils.equals("MoreTableNameValue",name)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals("SeriesDefinition", reader.getTagName())) {
							SeriesDefinition definition  = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
							// In the older form, the series name becomes the layer's category name
							// and the series is renamed to the localized "Value" text, giving one
							// layer per series.
							MapSingleLayerReportDefinition single = new MapSingleLayerReportDefinition();
							single.setCategoryName(definition.getSeriesName());
							definition.setSeriesName(Inter.getLocText("Value"));
							single.addTitleValue(definition);
							MapMoreLayerReportDefinition.this.addNameValue(single);
						}
						
					}
					
				});
				
			}
		}
	}



}
