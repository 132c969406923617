/*
 * Describes one map layer built from a table: a column that names each area, plus series
 * definitions whose values name numeric columns. It turns table rows into per-area title/value
 * lists and hands them to a MapChartData under a given layer index. createChartData uses layer 0,
 * and the multi-layer table definition calls the same method with other indexes. The area column
 * name and the series are saved in AreaName and DefinitionList elements. An older SeriesDefinition
 * child is read as the area column plus one value series.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapSingleLayerTableDefinition extends TableDataDefinition {
	
	public static final String XML_TAG = "MapSingleLayerTableDefinition";
	private static final long serialVersionUID = -8537307090949351871L;
	/**
	 * Name of the data-model column whose cells give each row's area name; it is not an area
	 * itself.
	 */
	private String areaName;//地图地区
	/**
	 * Holds SeriesDefinition entries: each one's value is a column name, and its series name is
	 * the title shown.
	 */
	private List list = new ArrayList();

	public MapSingleLayerTableDefinition(){
	    
	}
	 
	 /**
	  *  根据名值对创建表格数据
	  *  @return 创建的图表数据
	  */
	 public ChartData createChartData(DataModel model) {
		 MapChartData mapData = new MapChartData();
		 this.createMapDataWithLayerIndex(mapData, model, 0);		 
		 return mapData;
	 }
	 
	/**
	 * @param mapData 要添加的map数据集
	 * @param model  tableData
	 * @param index   要添加到的地图层的index
	 */
	 public void createMapDataWithLayerIndex(MapChartData mapData, DataModel model, int index) {
		 int size = this.list.size();
		 // Nothing is added when the area column name is empty or no series exist, and mapData is
		 // left as it was.
		 if (StringUtils.isNotEmpty(this.getAreaName()) && size > 0) {
			try {
					int rowCount = model.getRowCount();				
					int areaColumnIndex = DataUtils.getColumnIndexByName(model, this.getAreaName());
					// If the area column is not found, no layer data is added at all.
					if (areaColumnIndex != -1) {						
						HashMap dataMap = new HashMap();
						for (int i = 0; i < rowCount; i++) {
							Object areaNameObj = model.getValueAt(i, areaColumnIndex);
							// Rows whose area cell is null or empty are skipped.
							if (areaNameObj != null && StringUtils.isNotEmpty(areaNameObj.toString())) {
								MapAreaValue single = new MapAreaValue();
								// Keyed by the area text, so a repeated area name replaces the
								// earlier row's entry and the last row wins.
								dataMap.put(areaNameObj.toString(), single);
								for (int j = 0; j < size; j++) {
									SeriesDefinition sd = (SeriesDefinition)list.get(j);
									// A series without a value column name is skipped.
									if (sd == null || sd.getValue() == null) {
										continue;
									}
									String vName = sd.getSeriesName() == null ? "" : sd.getSeriesName().toString();
									int valueColumnIndex = DataUtils.getColumnIndexByName(model, sd.getValue().toString());
									if (valueColumnIndex != -1) {										
										Number valueObj = Utils.objectToNumber(model.getValueAt(i, valueColumnIndex), false);	
										// Example: a row ("A", 3), with a series named "Sales" on
										// column "amount", gives area "A" with title "Sales" and
										// value 3.0.
										MapTitleValue title = new MapTitleValue(vName, valueObj.doubleValue());
										single.addTitleValue(title);
									}
								}
							}
						}
						// The map is added only after every row is processed; a TableDataException
						// before this point leaves mapData unchanged and is only logged.
						mapData.addDataWithLayerIndex(index, dataMap);
					}
			} catch (TableDataException e){
				FRLogger.getLogger().error("Some error In Map Table Data");
			}
		}
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaName() {
		return this.areaName;
	}
	
	public void addTitleValue(SeriesDefinition sd) {
		this.list.add(sd);
	}

	public void clearTitleValue() {
		this.list.clear();
	}

	public int getTitleValueSize() {
		return this.list.size();
	}
	
	public SeriesDefinition getTitleValueWithIndex(int index) {
		if (index < 0 || index >= this.list.size()) {
			return null;
		}
		return (SeriesDefinition) list.get(index);
	}
	
	/**
	 *
	 * 输出XML文件
	 */
	public void writeXML(XMLPrintWriter writer) {		
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("AreaName");
		writer.attr("areaName", this.getAreaName());
		writer.end();
		int size = this.list.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				writer.startTAG("DefinitionList");
				((SeriesDefinition) list.get(i)).writeXML(writer);
				writer.end();
			}
		}

		writer.end();
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (ComparatorUtils.equals("AreaName", name)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						// A missing attribute reads as an empty string, and
						// createMapDataWithLayerIndex then produces no data.
						setAreaName(reader.getAttrAsString("areaName", ""));
					}					
				});
			} else if (ComparatorUtils.equals("DefinitionList", name)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						SeriesDefinition definition = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
						addTitleValue(definition);
					}					
				});
			} else if (ComparatorUtils.equals("SeriesDefinition", name)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						SeriesDefinition definition  = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
						// In the older form, the series name becomes the area column, with null
						// turned into an empty string, and the series is renamed to the localized
						// "Value" label.
						MapSingleLayerTableDefinition.this.setAreaName(definition.getSeriesName() == null ? "" : definition.getSeriesName().toString());
						definition.setSeriesName(Inter.getLocText("Value"));
						MapSingleLayerTableDefinition.this.addTitleValue(definition);
					}
					
				});
			}
		}
		
	}
}
