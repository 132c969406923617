/*
 * Describes one layer of report-cell map data as a list of series definitions on top of the base
 * report definition. Each series is written in its own DefinitionList wrapper after the base data.
 * Reading accepts those wrappers and also an older single SeriesDefinition child. That child is
 * turned into this layer's category name plus one value series.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class MapSingleLayerReportDefinition extends ReportDataDefinition {
	
	public static final String XML_TAG = "MapSingleLayerReportDefinition";
	private static final long serialVersionUID = 3472666877272036900L;
	private List list = new ArrayList();
	
	public void addTitleValue(SeriesDefinition sd) {
		this.list.add(sd);
	}
	
	public void clearTitleValue(){
		this.list.clear();
	}
	
	public int getTitleValueSize(){
		return this.list.size();
	}
	
	/**
	 * An index out of range, including a negative one, yields null instead of throwing.
	 */
	public SeriesDefinition getTitleValueWithIndex(int index) {
		if (index < 0 || index >= this.list.size()) {
			return null;
		}
		return (SeriesDefinition)list.get(index);
	}
	
	/**
	 *
	 * 输出XML文件
	 */
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		int size = this.list.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				// Each series gets its own wrapper, which is why readXML reads exactly one
				// SeriesDefinition per DefinitionList.
				writer.startTAG("DefinitionList");
				((SeriesDefinition)list.get(i)).writeXML(writer);
				writer.end();
			}
		}
		writer.end();
	}
	
	

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (ComparatorUtils.equals("DefinitionList", name)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						SeriesDefinition definition = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
						addTitleValue(definition);
					}					
				});
			} else if ("SeriesDefinition".equals(name)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						SeriesDefinition definition  = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
						// The old series name becomes the category name, and the series is
						// relabelled with the localized "Value" text.
						MapSingleLayerReportDefinition.this.setCategoryName(definition.getSeriesName());
						definition.setSeriesName(Inter.getLocText("Value"));
						MapSingleLayerReportDefinition.this.addTitleValue(definition);
					}
					
				});
			}
			
		}
	}
}
