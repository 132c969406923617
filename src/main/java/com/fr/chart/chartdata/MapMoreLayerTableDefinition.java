/*
 * Combines several per-layer table definitions into one multi-layer map dataset. createChartData
 * walks the layers in list order, and each layer writes its rows into a shared MapChartData under
 * its list position as the layer index. Saving mirrors the report-based variant: layers go inside
 * a MoreMapSingle element. An older MoreTableNameValue form is read as one layer per series.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class MapMoreLayerTableDefinition extends TableDataDefinition{

	public static final String XML_TAG = "MapMoreLayerTableDefinition";
	private static final long serialVersionUID = 3389355131090619354L;
	
	private List  nameValueList = new ArrayList();

	/**
	 *  根据名值对创建表格数据
	 *  @return 创建的图表数据
	 */
	 public ChartData createChartData(DataModel model) {
		 MapChartData mapData = new MapChartData();		 
		 mapData.clearAllMap();
		 for (int indexOfLayer = 0; indexOfLayer < nameValueList.size(); indexOfLayer++) {
			 MapSingleLayerTableDefinition single  = (MapSingleLayerTableDefinition) nameValueList.get(indexOfLayer);
			 // A null entry is skipped, so that layer index receives no data, while later layers
			 // keep their own indexes.
			 if (single != null) {
				 single.createMapDataWithLayerIndex(mapData, model, indexOfLayer);
			 }
		 }
		 return mapData;
	 }

	public void clearNameValues() {
		nameValueList.clear();
	}
	
	/**
	 * @return  获取NAMEVALUE集
	 */
	public MapSingleLayerTableDefinition[] getNameValues() {
		return (MapSingleLayerTableDefinition[]) nameValueList.toArray(new MapSingleLayerTableDefinition[nameValueList.size()]);
	}

	/**
	 * @param nv  添加一个NameValue
	 */
	public void addNameValue(MapSingleLayerTableDefinition nv) {
		nameValueList.add(nv);
	}

	public int size() {
		return nameValueList.size();
	}
	
	/**
	 *  输出xml文件
	 */	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// The wrapper element is written only when the list has entries, so an empty definition
		// writes just the outer tag and the base data.
		if (nameValueList != null && nameValueList.size() > 0) {
			writer.startTAG("MoreMapSingle");
			for (int i = 0; i < nameValueList.size(); i++) {
				((MapSingleLayerTableDefinition) nameValueList.get(i)).writeXML(writer);
			}
			writer.end();
		}
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (ComparatorUtils.equals("MoreMapSingle", name)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						// This literal matches MapSingleLayerTableDefinition.XML_TAG, the element
						// written by each layer's writeXML.
						if (ComparatorUtils.equals("MapSingleLayerTableDefinition", reader.getTagName())) {
							Object obj = reader.readXMLObject(new MapSingleLayerTableDefinition());
							MapMoreLayerTableDefinition.this.addNameValue((MapSingleLayerTableDefinition)obj);
						}
					}
				});
			} else if (ComparatorUtils.equals("MoreTableNameValue", name)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals("SeriesDefinition", reader.getTagName())) {
							SeriesDefinition definition  = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
							MapSingleLayerTableDefinition single = new MapSingleLayerTableDefinition();
							// Older entries whose series name is null are dropped, so there can be
							// fewer layers than series. Otherwise the name's text becomes the
							// layer's area column name and the series is renamed to the localized
							// "Value" label.
							if (definition.getSeriesName() != null) {
								single.setAreaName(definition.getSeriesName().toString());
								definition.setSeriesName(Inter.getLocText("Value"));
								single.addTitleValue(definition);
								MapMoreLayerTableDefinition.this.addNameValue(single);
							}
						}						
					}					
				});
			}
			
		}
	}

}
