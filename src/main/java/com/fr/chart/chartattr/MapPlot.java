/*
 * Builds a map chart in which region values from MapChartData are spread into colour bands by a
 * MapHotAreaColor, and each map shape becomes a DataPoint4Map in the band series its value falls
 * into. addSeries2PlotGlyph first scans every layer for the value range and sizes the bands. It
 * then creates one series per band plus a last series for shapes without a value, and walks the
 * shapes recursively from mapName down through linked sub-maps. Finally it fills in category
 * indexes and per-map percentages. The mapLayerSize it records drives the drill-down flags and the
 * recursion, and the map name and colour settings are read from and written to XML.
 */
package com.fr.chart.chartattr;

import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Map;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapPlot extends Plot {

    public final static String XML_TAG = "MapPlot";
    private static final long serialVersionUID = 8037342693603720271L;
    
    /**
     * This is a localised default; readXML also falls back to it when a name under the
     * newattr201106 tag is missing from the helper's XML map.
     */
    private String mapName = Inter.getLocText("China");
    /**
     * Holds the layer count of the last chart data rendered and stays 1 until addSeries2PlotGlyph
     * runs; above 1 it enables drill-down flags and recursion into sub-maps.
     */
    private int mapLayerSize = 1;
	private MapHotAreaColor hotAreaColor;

    /**
     * One shared instance is returned by both defaultChartData and createNullChartData, so a
     * change made through either reaches every MapPlot.
     */
    public static final MapChartData MAP_CHART_DATA = new MapChartData();

    static {
        // Layer 0 receives the sample region values built by getFirst.
        MAP_CHART_DATA.addDataWithLayerIndex(0, getFirst());
    }

    public MapPlot() {
    	// Each plot gets its own colour scheme, and clone copies it so that copies never share
    	// one.
    	this.hotAreaColor = new MapHotAreaColor();
    }


    /**
     * After the inherited install step, the glyph receives this plot's map name and its current
     * hotAreaColor object.
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        MapPlotGlyph plotGlyph = new MapPlotGlyph();

        this.install4PlotGlyph(plotGlyph, chartData);

        plotGlyph.setMapName(this.mapName);
        plotGlyph.setAreaColors(hotAreaColor);
        return plotGlyph;

    }

    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {

        // Only MapChartData is accepted; any other ChartData fails this cast.
        MapChartData mapChartData = (MapChartData) chartData;
        // This must be set before add4NextSeries runs, because that method reads it to decide
        // drill-down and recursion.
        mapLayerSize = mapChartData.getLayerSize();
        // Both bounds start at 0, so the range always includes zero: values 100..500 give min 0
        // and max 500, and all-negative values give max 0.
        double min = 0.0;
        double max = 0.0;
        for (int index = 0; index < mapLayerSize; index++) {
            Map map = mapChartData.getDataWithLayerIndex(index);
            Set keys = map.keySet();
            for (Iterator iter = keys.iterator(); iter.hasNext();) {
                Object key = iter.next();
                Object value = mapChartData.getLayerValue(index, key);
                // Every layer value is cast to MapAreaValue, and its first title value is the
                // number that gets banded.
                double firstValue = ((MapAreaValue) value).getFirstTitleValue();
                min =  Math.min(min, firstValue);
                max =  Math.max(max, firstValue);
               
            }
        } 
        
        int layerIndex = 0;
        // The bands are rebuilt from this data's range on every call, replacing the bounds from
        // any earlier render.
        hotAreaColor.refreshMinMax(min, max);
        hotAreaColor.initColor();
        int areaNumber = hotAreaColor.getAreaNumber();
        // Creates one series per colour band plus one extra last series, which add4NextSeries uses
        // for shapes whose value is null.
        for (int i = 0; i < areaNumber + 1; i++) {
        	plotGlyph.addSeries(new DataSeries(i));
        }
        // The walk starts at layer 0 with the top map as both source and category; sub-maps are
        // added by recursion.
        add4NextSeries(mapName, mapName, layerIndex, plotGlyph, mapChartData, hotAreaColor);
        // This runs only after all points exist, because it numbers and totals them across every
        // series.
        createDataPointLabel(plotGlyph);
        
    }
    
    protected void createDataPointLabel(PlotGlyph plotGlyph) {
        // Totals and percentages must be in place before the labels are created.
        initTotalValue(plotGlyph);
        this.createDataLabel4EverySeries(plotGlyph);
    }
    
    private void initTotalValue(PlotGlyph plotGlyph) {
    	// Keeps a running total of non-null point values keyed by series name, which
    	// add4NextSeries sets to the map a point belongs to, so totals are per map rather than per
    	// band series.
    	HashMap totalHashMap = new HashMap();
    	
    	int len0 = plotGlyph.getSeriesSize();
    	for (int i = 0; i < len0; i++) {
    		DataSeries ds = plotGlyph.getSeries(i);
    		
    		int len1 = ds.getDataPointCount();
    		for (int j = 0; j < len1; j++) {
    			DataPoint dp = ds.getDataPoint(j);
    			// The category index is the point's position within its own series; it is set even
    			// for null-valued points, before they are skipped.
    			dp.setCategoryIndex(j);
    			if(dp.isValueIsNull()){
    				continue;
    			}
    			String seriesName = dp.getSeriesName();
    			// The remove-then-put sequence simply replaces the running sum with the sum plus
    			// this value.
    			if(totalHashMap.containsKey(seriesName)){
    				double sum = Utils.objectToNumber(totalHashMap.get(seriesName), false).doubleValue();
    				totalHashMap.remove(seriesName);
    				totalHashMap.put(seriesName, new Double(sum + dp.getValue()));
    			}else{
    				totalHashMap.put(seriesName, new Double(dp.getValue()));
    			}
    		}
    	}
    	dealDataPointPercent(plotGlyph,totalHashMap);
    }
    
    /**
     * Sets each non-null point's percent to its value divided by its map's total; for example, two
     * points of one map valued 100 and 300 get 0.25 and 0.75.
     */
    private void dealDataPointPercent(PlotGlyph plotGlyph,HashMap totalHashMap){
    	int len0 = plotGlyph.getSeriesSize();
    	for (int i = 0; i < len0; i++) {
    		DataSeries ds = plotGlyph.getSeries(i);
    		
    		int len1 = ds.getDataPointCount();
    		for (int j = 0; j < len1; j++) {
    			DataPoint dp = ds.getDataPoint(j);
    			if(dp.isValueIsNull()){
    				continue;
    			}
    			// The key is always present, because initTotalValue added an entry for every
    			// non-null point's series name.
    			double sum = Utils.objectToNumber(totalHashMap.get(dp.getSeriesName()), false).doubleValue(); 
    			// A zero total leaves the percent unset rather than dividing by zero.
    			if(sum != 0){
    				dp.setPercentValue(dp.getValue()/sum);
    			}
    		}
    	}
    }

    public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
    	// Without a legend, an empty LegendGlyph is returned and the colour bands are not
    	// computed.
    	if(this.getLegend() == null){
    		return new LegendGlyph();
    	}
        // Creates one legend entry per colour from initColor, each with blank text, a swatch in
        // that colour, and the band label for its index.
        Color[] colors = hotAreaColor.initColor();
        LegendItem[] legendItems = new LegendItem[colors.length];
        for (int i = 0; i < legendItems.length; i++) {
            legendItems[i] = new LegendItem("");
            LineMarkerIcon markerIcon = new LineMarkerIcon();
            ColorBackground background = ColorBackground.getInstance(colors[i]);
            markerIcon.setBackground(background);
            legendItems[i].setLineMarkerIcon(markerIcon);
            legendItems[i].setLabel(hotAreaColor.getLabelWithInt(i)); 
        }

        return this.getLegend().createLegendGlyph(legendItems);
    }
    
	/**
	 * Performs a depth-first walk: for each shape of map categoryName it adds one point, then may
	 * descend into that shape's linked map at layerIndex + 1, so a child map's points follow right
	 * after their parent shape's point.
	 */
	private void add4NextSeries(String nameFrom, String categoryName,
			int layerIndex, PlotGlyph plotGlyph, MapChartData mapChartData,
			MapHotAreaColor areaColor) {
		// A category with no registered map ends this branch without adding any points.
		MapAttr attr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(categoryName);
		if( attr == null)
			return;
		// Link targets and default region names come from the top map's attributes, whatever layer
		// is being walked.
		MapAttr aimAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
        Iterator shapeIT = attr.shapeValuesIterator();
        while (shapeIT.hasNext()) {
            String shapeName = (String) shapeIT.next();
            DataPoint4Map dataPoint = new DataPoint4Map();
            dataPoint.setNameFrom(nameFrom);
            dataPoint.setLayerIndex(layerIndex);
            dataPoint.setSeriesName(categoryName);
            String nameTo = aimAttr.getLayerTo(shapeName);
            String regionName = aimAttr.getNameToValue(shapeName).toString();
            
            // Below the top map, the region name is taken from the current map's own attributes
            // instead.
            if(!ComparatorUtils.equals(categoryName, mapName)){
	            MapAttr mapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(categoryName);
	            if(mapAttr != null){
	            	regionName = mapAttr.getNameToValue(shapeName).toString();
	            }
            }
            
            // Drill-down is offered only when the data has more than one layer and the shape links
            // to a non-blank map.
            dataPoint.setHasNextTo(mapLayerSize > 1 && StringUtils.isNotBlank(nameTo));
            dataPoint.setNameLayerTo(nameTo);
            dataPoint.setCategoryName(regionName);
            dataPoint.setCategoryOriginalName(shapeName);
            int seriesIndex = 0;
            // Values are looked up by display region name, not by the shape's original name.
            MapAreaValue mapAreaValue = (MapAreaValue)mapChartData.getLayerValue(layerIndex, regionName);
            // A shape with no value counts as 0, is flagged null and goes to the last series; the
            // totals and percentages skip such points.
            if(mapAreaValue.isTitleValueNull()){
            	dataPoint.setValue(0.0);
            	dataPoint.setValueIsNull(true);
            	seriesIndex = plotGlyph.getSeriesSize() - 1;	
            }else{
            	double value = mapAreaValue.getFirstTitleValue();
                dataPoint.setValue(value);
                dataPoint.setAreaValue(mapAreaValue);
                // Otherwise the value picks which colour band series the point joins.
                seriesIndex = areaColor.getColorsIndex(value);
            }
            
            dataPoint.setSeriesIndex(seriesIndex);
            plotGlyph.getSeries(seriesIndex).addDataPoint(dataPoint);
            // Recursion stops at shapes that link back to the map being walked, and never happens
            // when there is a single layer.
            if (!ComparatorUtils.equals(categoryName, nameTo) && mapLayerSize > 1) {
                add4NextSeries(categoryName, nameTo,
                		layerIndex + 1, plotGlyph, mapChartData, areaColor);
            }
        }
		
	}
	
	public void setMapAreaColor(MapHotAreaColor hotAreaColor){
		this.hotAreaColor = hotAreaColor;
	}
	
	public MapHotAreaColor getMapAreaColor(){
		return this.hotAreaColor;
	}

    public String getPlotDataPaneName() {
        return XML_TAG;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getMapName() {
        return this.mapName;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof MapPlot;
    }
    
    public ChartData defaultChartData() {
        return MAP_CHART_DATA;
    }
    
    public ChartData createNullChartData() {
        return MAP_CHART_DATA;
    }
    
    /**
     * Builds the sample data for the default chart: localised region names, each mapped to a
     * single value titled with the localised "Title".
     */
    private static final HashMap getFirst() {
        HashMap hashMap = new HashMap();
        hashMap.put(Inter.getLocText("China"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),1000)));
        hashMap.put(Inter.getLocText("Xinjiang"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),300)));
        hashMap.put(Inter.getLocText("Guangdong"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),200)));
        hashMap.put(Inter.getLocText("FuzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),100)));
        hashMap.put(Inter.getLocText("BeijingInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),500)));
        hashMap.put(Inter.getLocText("TianjinInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),600)));
        hashMap.put(Inter.getLocText("HohhotCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),700)));
        hashMap.put(Inter.getLocText("ShenyangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),800)));
        hashMap.put(Inter.getLocText("ChangChunCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),900)));
        hashMap.put(Inter.getLocText("HarbinCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),1000)));
        hashMap.put(Inter.getLocText("HangzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),1100)));
        hashMap.put(Inter.getLocText("HefeiCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),1200)));
        hashMap.put(Inter.getLocText("NanchangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),1300)));
        hashMap.put(Inter.getLocText("JinanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),1400)));
        hashMap.put(Inter.getLocText("WuhanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),1500)));
        hashMap.put(Inter.getLocText("ChangshaCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),1600)));
        hashMap.put(Inter.getLocText("GuangzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),500)));
        hashMap.put(Inter.getLocText("NanningCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),600)));
        hashMap.put(Inter.getLocText("HaikouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),500)));
        hashMap.put(Inter.getLocText("ChengduCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),100)));
        hashMap.put(Inter.getLocText("GuiyangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),200)));
        hashMap.put(Inter.getLocText("KunmingCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),300)));
        hashMap.put(Inter.getLocText("LasaCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),400)));
        hashMap.put(Inter.getLocText("XianCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),500)));
        hashMap.put(Inter.getLocText("YinchuanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),100)));
        hashMap.put(Inter.getLocText("UrumqiCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),500)));
        hashMap.put(Inter.getLocText("ShijiazhuangCity"),new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),300)));
        hashMap.put(Inter.getLocText("TaiyuanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),300)));
        hashMap.put(Inter.getLocText("ShanghaiInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),100)));
        hashMap.put(Inter.getLocText("ChongqingInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),200)));
        hashMap.put(Inter.getLocText("LanzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),100)));
        hashMap.put(Inter.getLocText("XiningCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),100)));
        hashMap.put(Inter.getLocText("NanjingCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),300)));
        hashMap.put(Inter.getLocText("ZhengzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),100)));
        hashMap.put(Inter.getLocText("TaipeiCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),200)));
        hashMap.put(Inter.getLocText("Zhongxi"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),300)));
        hashMap.put(Inter.getLocText("AomenBandao"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"),500)));
        return hashMap;
    }
	
    /**
     * Returns a new array on every call, so callers cannot alter what later calls return.
     */
    public int [] getInteractivePaneArrayThatNotSurpport() {
        return new int[] {1, 2};
    }
	

    
    /**
     * Parent attributes are read first; then a child node may set the map name or replace the
     * colour settings, and anything absent from the XML keeps its current value.
     */
    public void readXML(XMLableReader reader) {
    	super.readXML(reader); 
    	if (reader.isChildNode()) {
    		String tagName = reader.getTagName();
    		if (ComparatorUtils.equals("newattr201212", tagName)){
    			if(reader.getAttrAsString("mapName", null) != null){
    			    mapName = reader.getAttrAsString("mapName", null);
    			}
    		} else if (ComparatorUtils.equals("newattr201106", tagName)){
    			if(reader.getAttrAsString("mapName", null) != null){
    			    mapName = reader.getAttrAsString("mapName", null);
					HashMap xmlMap = MapXMLHelper.getInstance().getXMLMap();
					mapName = xmlMap.containsKey(mapName)
										? xmlMap.get(mapName).toString()
										: Inter.getLocText("China");
    			}
    		} else if (ComparatorUtils.equals(tagName, "MapHotAreaColor")){
				// This element replaces hotAreaColor with a newly read instance rather than
				// updating the existing one.
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						hotAreaColor = (MapHotAreaColor)reader.readXMLObject(new MapHotAreaColor());
					}
				});
    		}
    	}
    }

    public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Parent content goes inside the MapPlot tag, before the map name and colour settings.
		super.writeXML(writer);
		writer.startTAG("newattr201212").attr("mapName", mapName).end();
		// A null colour scheme is left out, and reading such XML keeps the constructor's default
		// scheme.
		if(hotAreaColor != null){
			hotAreaColor.writeXML(writer);
		}
		writer.end();
    }
    
    /**
     * Only the parent's state and mapName are compared, so colour settings and layer count do not
     * affect equality.
     */
    public boolean equals(Object object) {
        return object instanceof MapPlot
               && super.equals(object)
               && ComparatorUtils.equals(mapName, ((MapPlot) object).getMapName());
    }
    
    public Object clone() throws CloneNotSupportedException {
    	MapPlot mp = (MapPlot)super.clone();
    	// Copies the colour scheme so the clone's bands can change without touching this plot;
    	// mapName is an immutable String and needs no copy.
    	if(hotAreaColor != null){
    		mp.hotAreaColor = (MapHotAreaColor) this.hotAreaColor.clone();
    	}
        return mp;
    }  
}
