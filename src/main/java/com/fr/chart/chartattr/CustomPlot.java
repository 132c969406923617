/*
 * Draws one category chart whose series are each handled by one of four sub-plots: plain bars,
 * stacked bars, lines and stacked areas. The sub-plot for a series is chosen by the renderer code
 * in that series' CustomAttr. Building a glyph first copies this plot's condition attrs into every
 * sub-plot and has each sub-plot build its own glyph from the same data. The axes are built last,
 * and the value axis ranges come from a per-category scan that uses four transient accumulators.
 * XML reading and writing, clone and equals all carry the sub-plots along with the parent's state.
 */
package com.fr.chart.chartattr;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.CustomPlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSeries4Area;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;


public class CustomPlot extends CategoryPlot {

	private static final long serialVersionUID = 4202124515267193546L;
	
	/**
	 * Default for the plain bar sub-plot's seriesOverlapPercent when the "seriesOverlapPercent"
	 * XML attribute is absent.
	 */
	private static final double DEFAULT_SEREIS_GAP = -0.15;
	/**
	 * Factor applied to a legend marker's own size for line series, so the legend marker is drawn
	 * at 60% of that size.
	 */
	private static final double MARKER_SIZE = 0.6;

	/**
	 * Sample data for defaultChartData: row k of CUSTOM_VALUES belongs to series k of
	 * CUSTOM_SERIES, with six values per series.
	 */
	private static final String[] CUSTOM_SERIES = {"Rect", "Line"};
	private static final String[][] CUSTOM_VALUES = {
	        {"4", "7", "6", "8", "9.5", "9"}, 
	        {"5", "8", "7", "9", "9.7", "9.5"}
        };

	/**
	 * Sub-plots that draw the series. The stacked bar and stacked area ones are built with the
	 * true flag, and getSeriesIndexConditionCollection routes the stacked renderer codes to them.
	 */
	private Bar2DPlot bar2DPlot = new Bar2DPlot();
	private Bar2DPlot bar2DPlotStack = new Bar2DPlot(true);
	private LinePlot linePlot = new LinePlot();
	private AreaPlot areaPlotStack = new AreaPlot(true);
	
	/**
	 * Per-category accumulators that both axis scans share and that resteValue resets for each
	 * category. Stacked renderers sum into their own field, and all other renderers keep an
	 * extreme in pointMaxMinValue. They are transient, so they are not serialized and mean
	 * something only during a scan.
	 */
	private transient double pointMaxMinValue;
	private transient double lineStackMaxMinValue;
	private transient double barStackMaxMinValue;
	private transient double areaStackMaxMinValue;

	/**
	 * CustomAttr is made the default attr because createDataSeries,
	 * getSeriesIndexConditionCollection, the axis scans and the legend all cast the attrs they
	 * look up to CustomAttr.
	 */
	public CustomPlot() {
		super();
		setxAxis(new CategoryAxis(3));
		setyAxis(new ValueAxis(2));
		setSecondAxis(new ValueAxis(4));
		getConditionCollection().setDefaultAttr(new CustomAttr());
	}
	
	public boolean isSurpportZoomCategoryAxis() {
		return true;
	}
	
	public void setBar2DPlot(Bar2DPlot bar2DPlot) {
		this.bar2DPlot = bar2DPlot;
	}

	public Bar2DPlot getBar2DPlot() {
		return bar2DPlot;
	}

	public void setBar2DPlotStack(Bar2DPlot bar2DPlotStack) {
		this.bar2DPlotStack = bar2DPlotStack;
	}

	public Bar2DPlot getBar2DPlotStack() {
		return bar2DPlotStack;
	}

	public void setLinePlot(LinePlot linePlot) {
		this.linePlot = linePlot;
	}

	public LinePlot getLinePlot() {
		return linePlot;
	}

	public void setAreaPlotStack(AreaPlot areaPlotStack) {
		this.areaPlotStack = areaPlotStack;
	}

	public AreaPlot getAreaPlotStack() {
		return areaPlotStack;
	}

	/**
	 * Series and sub-plot glyphs are installed before the axes because installAxisGlyph reads each
	 * series' data points from ccpgl to look up their axis position.
	 */
	public PlotGlyph createPlotGlyph(ChartData cd) {
		CustomPlotGlyph ccpgl = new CustomPlotGlyph();
			
		install4PlotGlyph(ccpgl, cd);

		installAxisGlyph(ccpgl, cd);
		
		return ccpgl;
	}
	
	/**
	 * Area renderers get DataSeries4Area and every other renderer gets a plain DataSeries, going
	 * by the CustomAttr of that series index.
	 */
	protected DataSeries createDataSeries(int seriesIndex){
		CustomAttr da = (CustomAttr)this.getConditionCollection().getAttrBySeriesIndex(seriesIndex);
		// renderers 4 (area) and 6 (stacked area) need area series
		if(da.getRenderer() == ChartConstants.AREA_RENDERER || ChartConstants.AREA_STACK == da.getRenderer()){
			return new DataSeries4Area(seriesIndex);
		}
		return new DataSeries(seriesIndex);
	}
	
	/**
	 * Every sub-plot builds its glyph from the full chart data, and all four glyphs take this
	 * plot's fill style.
	 */
	public void install4PlotGlyph(CustomPlotGlyph ccpgl, ChartData cd) {
		// Syncing runs before the parent install, so each sub-plot holds this plot's full
		// condition list whichever series it ends up drawing.
		addCondition4EveryTypeInCustom(bar2DPlot);
		addCondition4EveryTypeInCustom(bar2DPlotStack);
		addCondition4EveryTypeInCustom(linePlot);
		addCondition4EveryTypeInCustom(areaPlotStack);
		
		super.install4PlotGlyph(ccpgl, cd);
				
		Bar2DPlotGlyph bpgl = (Bar2DPlotGlyph) bar2DPlot.createPlotGlyph(cd);
		bpgl.setPlotFillStyle(getPlotFillStyle());
		ccpgl.setBar2DPlotGlyph(bpgl);

		bpgl = (Bar2DPlotGlyph)bar2DPlotStack.createPlotGlyph(cd);
		bpgl.setPlotFillStyle(getPlotFillStyle());
		// Overlap is forced to 1 at build time, so the seriesOverlapPercent_stack value stored by
		// readXML is replaced on the glyph.
		bpgl.setSeriesOverlapPercent(1);
		ccpgl.setBar2DPlotGlyphStack(bpgl);
		
		LinePlotGlyph lpgl = (LinePlotGlyph) linePlot.createPlotGlyph(cd);
		lpgl.setPlotFillStyle(getPlotFillStyle());
		ccpgl.setLinePlotGlyph(lpgl);

		AreaPlotGlyph apgl = (AreaPlotGlyph) areaPlotStack.createPlotGlyph(cd);
		apgl.setPlotFillStyle(getPlotFillStyle());
		ccpgl.setAreaPlotGlyphStack(apgl);
	}
	
	/**
	 * Clears the sub-plot's list and then adds the entries from getConditionAttr in order. The
	 * clear means repeated installs do not pile up duplicates.
	 */
	private void addCondition4EveryTypeInCustom(Plot plot) {
		ConditionCollection allConditionAttrs = getConditionCollection();
		ConditionCollection typePlot = plot.getConditionCollection();
		typePlot.clearConditionAttr();
		for(int i = 0; i < allConditionAttrs.getConditionAttrSize(); i++) {
			typePlot.addConditionAttr(allConditionAttrs.getConditionAttr(i));
		}
	}
	
	/**
	 * Renderer codes other than the four matched here, such as stacked line or plain area, fall
	 * back to this plot's own collection.
	 */
	protected ConditionCollection getSeriesIndexConditionCollection(int seriesIndex){
		int key = ((CustomAttr)this.getConditionCollection().getAttrBySeriesIndex(seriesIndex)).getRenderer();
		// renderer codes: 1 bar, 3 stacked bar, 6 stacked area, 2 line
		if(key == ChartConstants.BAR_RENDERER){
			return bar2DPlot.getConditionCollection();
		} else if(key == ChartConstants.BAR_STACK){
			return bar2DPlotStack.getConditionCollection();
		} else if(key == ChartConstants.AREA_STACK){
			return areaPlotStack.getConditionCollection();
		} else if (key == ChartConstants.LINE_RENDERER) {
			return linePlot.getConditionCollection();
		}

		return getConditionCollection();
	}

	private void installAxisGlyph(CustomPlotGlyph ccpgl, ChartData cd){
		AxisGlyph ag = getxAxis().createAxisGlyph(cd);
		ccpgl.setxAxisGlyph(ag);
		ag.setAxisType("xAxis");
		// Category labels sit between ticks on the x axis.
		ag.setDrawBetweenTick(true);

		ag = getyAxis().createAxisGlyph(cd);
		ccpgl.setyAxisGlyph(ag);
		ag.setAxisType("yAxis");
		
		// The left axis range is computed from the data of series positioned "LEFT". The min is
		// taken before the max, and getAxisMaxValueFromData runs the min scan again internally.
		ag.initMinMaxValue(getAxisMinValueFromData(cd, "LEFT", ag.isLog(), ccpgl),
				getAxisMaxValueFromData(cd, "LEFT", ccpgl));

		// The second axis glyph exists only when the second axis is in use, and its range covers
		// "RIGHT" series.
		if(isUseSecondAxis()){
			ag = getSecondAxis().createAxisGlyph(cd);
			ccpgl.setSecondAxisGlyph(ag);
			ag.setAxisType("secondAxis");
			ag.initMinMaxValue(getAxisMinValueFromData(cd, "RIGHT", ag.isLog(), ccpgl),
					getAxisMaxValueFromData(cd, "RIGHT", ccpgl));
		}
		// Trend lines may widen the axis ranges, so this runs after both ranges are set.
		ccpgl.axisExtendsMaxMinValueWithTrendLine(ccpgl.getxAxisGlyph());
	}

	public boolean match4GUI(Plot plot) {
		if(!super.match4GUI(plot)){
			return false;
		}
		if(getDataSheet().isVisible() != plot.getDataSheet().isVisible()){
			return false;
		}
		return true;
	}

	public boolean matchPlotType(Plot plot) {
		return plot instanceof CustomPlot;
	}

	/**
	 * Scans each category. On a linear axis the threshold is 0: negative values on the given side
	 * go into the accumulators, and the result is the lowest accumulator across categories. For
	 * example, stacked bars of -2 and -3 plus a line value of -4 give barStack -5 and point -4, so
	 * the result is -5. On a log axis the threshold is 1 and the result is the smallest raw value
	 * below 1.
	 */
	private double getAxisMinValueFromData(ChartData cd, String position, boolean isLogAxis, PlotGlyph plotGlyph){
		double minValue = 0.0, zero = 0.0;
		NormalChartData ncd = (NormalChartData) cd;
		if(isLogAxis){
			zero = 1.0;
			minValue = Double.MAX_VALUE;
		}

		for (int i = 0, csize = ncd.getCategoryLabelCount(); i < csize; i++) {
			resteValue(isLogAxis);
			for (int j = 0, ssize = ncd.getSeriesCount(); j < ssize; j++) {
				if (ncd.getValueAt(j, i) != null) {
					double val = ncd.getValueAt(j, i).doubleValue();
					CustomAttr da = (CustomAttr) this.getConditionCollection().getAttrBySeriesIndex(j);
					DataPoint dataPoint = plotGlyph.getSeries(j).getDataPoint(i);
					// The axis position is resolved per data point. The AttrAxisPosition class is
					// loaded once and cached in the static field.
					AttrAxisPosition axisPosition = (AttrAxisPosition) this.getConditionCollection().getDataSeriesCondition(
							attrAxisPositionClass == null ? (attrAxisPositionClass = loadClass("com.fr.chart.base.AttrAxisPosition")) : attrAxisPositionClass, dataPoint, ChartConstants.NULL_COLORS);
					if(val < zero && ComparatorUtils.equals(axisPosition.getAxisPosition(), position)){
						addValueInRender(da.getRenderer(), false, val);
						// Only a log axis updates minValue here, tracking the smallest value below
						// 1. A linear axis takes its minimum from the accumulators instead.
						minValue = isLogAxis && (val < zero && minValue > val) ? val : minValue;
					}
				}
			}
			// Linear case: the category's stacked sums and its lowest single value are merged into
			// the running minimum, which starts at 0 and so never rises above 0.
			if(!isLogAxis){
				minValue = Math.min(minValue, Math.min(Math.min(lineStackMaxMinValue, barStackMaxMinValue), Math.min(areaStackMaxMinValue, pointMaxMinValue)));
			}
		}

		// MAX_VALUE can remain only on a log axis with no value below 1 on that side, and the
		// result then falls back to 1.0.
		return minValue == Double.MAX_VALUE? 1.0 : minValue;
	}
	
	/**
	 * Mirrors the min scan for values of 0 or more. Stacked renderers sum per category and the
	 * others keep their largest value. For example, stacked bars of 4 and 5 with a line value of 7
	 * give 9 for that category, and the result is the largest over all categories.
	 */
	private double getAxisMaxValueFromData(ChartData cd, String position, PlotGlyph plotGlyph){
		double maxValue = 0.0;
		NormalChartData ncd = (NormalChartData) cd;
		for (int i = 0, csize = ncd.getCategoryLabelCount(); i < csize; i++) {
			resteValue(false);
			for (int j = 0, ssize = ncd.getSeriesCount(); j < ssize; j++) {
				if (ncd.getValueAt(j, i) != null) {
					double val = ncd.getValueAt(j, i).doubleValue();	
					CustomAttr da = (CustomAttr) this.getConditionCollection().getAttrBySeriesIndex(j);
					DataPoint dataPoint = plotGlyph.getSeries(j).getDataPoint(i);
					AttrAxisPosition axisPosition = (AttrAxisPosition) this.getConditionCollection().getDataSeriesCondition(
							attrAxisPositionClass == null ? (attrAxisPositionClass = loadClass("com.fr.chart.base.AttrAxisPosition")) : attrAxisPositionClass, dataPoint, ChartConstants.NULL_COLORS);
					if(val >= 0D && ComparatorUtils.equals(axisPosition.getAxisPosition(), position)){
						addValueInRender(da.getRenderer(), true, val);
					}
				}
			}
			maxValue = Math.max(maxValue, Math.max(Math.max(lineStackMaxMinValue, barStackMaxMinValue), Math.max(areaStackMaxMinValue, pointMaxMinValue)));
		}

		// Compares against the linear-axis minimum. If both are equal, for example 0 when there is
		// no data on that side, 10 is added so the axis still spans a range. This call also reruns
		// the scan and resets the accumulators.
		if(maxValue == getAxisMinValueFromData(ncd, position, false, plotGlyph)){
			maxValue += 10.0;
		}
		return maxValue;
	}
	
	/**
	 * Stacked line, bar and area keys add the value whether it is a max or a min. Any other key
	 * keeps the max or the min of the single values, as isMaxValue selects.
	 */
	private void addValueInRender(int key, boolean isMaxValue, double value) {
		// stacked renderers: 5 line, 3 bar, 6 area
		if (key == ChartConstants.LINE_STACK) {
			lineStackMaxMinValue = lineStackMaxMinValue + value;
		} else if (key == ChartConstants.BAR_STACK) {
			barStackMaxMinValue += value;
		} else if (key == ChartConstants.AREA_STACK) {
			areaStackMaxMinValue += value;
		} else {
			if(isMaxValue){
				pointMaxMinValue = Math.max(pointMaxMinValue, value);
			} else {
				pointMaxMinValue = Math.min(pointMaxMinValue, value);
			}
		}
	}
	
	/**
	 * Called at the start of every category. On a log axis the point accumulator starts at 1.0,
	 * the log scan's threshold, instead of 0.
	 */
	private void resteValue(boolean isLogAxis){
		pointMaxMinValue = 0.0;
		lineStackMaxMinValue = 0.0;
		barStackMaxMinValue = 0.0;
		areaStackMaxMinValue = 0.0;
		
		if(isLogAxis){
			pointMaxMinValue = 1.0;
		} 
	}
	
	/**
	 * Line and stacked line series get a legend icon with the series' line style, color and a
	 * marker drawn at 60% size. Other renderers keep an empty LineMarkerIcon. dealCondition is
	 * then applied in every case.
	 */
	protected LineMarkerIcon getLegendMarkerIcon(DataSeries series, Color[] defaultColors) {
		LineMarkerIcon marker = new LineMarkerIcon();
		CustomAttr ca = (CustomAttr) this.getConditionCollection().getAttrByResult(series);
		// line (2) and stacked line (5) series show line and marker in the legend
		if(ca.getRenderer() == ChartConstants.LINE_RENDERER || ca.getRenderer() == ChartConstants.LINE_STACK) {
			AttrColor ac = (AttrColor) getConditionCollection().getDataSeriesCondition(
						attrColorClass == null ? (attrColorClass = loadClass("com.fr.chart.base.AttrColor")) : attrColorClass, series, defaultColors);
			AttrLineStyle als = (AttrLineStyle) getConditionCollection().getDataSeriesCondition(
						attrLineStyleClass == null ? (attrLineStyleClass = loadClass("com.fr.chart.base.AttrLineStyle")) : attrLineStyleClass, series, defaultColors);
			marker.setLineStyle(als.getLineStyle());
			marker.setBackground(ColorBackground.getInstance(ac.getSeriesColor()));
			AttrMarkerType amt = (AttrMarkerType) getConditionCollection().getDataSeriesCondition(attrMarkerTypeClass == null ? (attrMarkerTypeClass = loadClass("com.fr.chart.base.AttrMarkerType")) : attrMarkerTypeClass, series, defaultColors);
			Marker charMarker = MarkerFactory.createMarker(amt.getMarkerType());
			charMarker.setSize(charMarker.getSize() * MARKER_SIZE);
			charMarker.setBackground(ColorBackground.getInstance(ac.getSeriesColor()));
			marker.setMarker(charMarker);
		}
		dealCondition(marker, series, defaultColors);
		return marker;
	}
	
	public void clearConditionAttrAndRenewLegend(Plot oldPlot) {
		super.clearConditionAttrAndRenewLegend(oldPlot);
		ChartFactory.createSeriesMap4CustomPlot(this);
	}

	/**
	 * The x axis kind decides between date and string sample categories. The cast holds while the
	 * x axis is a CategoryAxis, as the constructor sets it, but setxAxis can replace it.
	 */
	public ChartData defaultChartData(){
	    if(((CategoryAxis)getxAxis()).isDate()) {
	    	return new NormalChartData(ChartUtils.LONG_CATEGORY_DATE, CUSTOM_SERIES, CUSTOM_VALUES);
	    } else {
	    	return new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, CUSTOM_SERIES, CUSTOM_VALUES);
	    }
	}
	
	/**
	 * Called for each node after the parent has read it. Child tags are matched to sub-plots, and
	 * an "Attr" node is applied to the sub-plots and to this plot's conditions.
	 */
	public void readXML(XMLableReader reader){
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("CustomLine")) {
				linePlot = (LinePlot) reader.readXMLObject(new LinePlot());
			} else if (tagName.equals("CustomAreaStack")) {
				areaPlotStack = (AreaPlot) reader.readXMLObject(new AreaPlot());
			}else if (tagName.equals("CustomBar")) {
				bar2DPlot = (Bar2DPlot) reader.readXMLObject(new Bar2DPlot());
			} else if (tagName.equals("CustomBarStack")) {
				bar2DPlotStack = (Bar2DPlot) reader.readXMLObject(new Bar2DPlot());
			}else if (tagName.equals("CustomLineStack")) {
				// Stacked line and plain area nodes are read so the reader moves past them, but
				// the result is not kept.
				reader.readXMLObject(new LinePlot());
			}else if (tagName.equals("CustomArea")) {
				reader.readXMLObject(new AreaPlot());
			} else if ("Attr".equals(tagName)) {
				// Both the plain flags and the _stack flags update this plot's single condition
				// collection. The boolean passed to changeAttrNone is true for the line flags and
				// false for the marker flags.
				if(!reader.getAttrAsBoolean("isShowLine", true)) {
					ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), true);
				}
				if(!reader.getAttrAsBoolean("isShowMarker", true)) {
					ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), false);
				}
				getLinePlot().setNullValueBreak(reader.getAttrAsBoolean("isLineNullValueBreak", true));
				getBar2DPlot().setCategoryIntervalPercent(reader.getAttrAsDouble("categoryIntervalPercent", 1));
				getBar2DPlot().setSeriesOverlapPercent(reader.getAttrAsDouble("seriesOverlapPercent", DEFAULT_SEREIS_GAP));
				getBar2DPlot().setSimulation3D(reader.getAttrAsBoolean("isSimulation3D", true));
				
				
				if(!reader.getAttrAsBoolean("isShowLine_stack", true)) {
					ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), true);
				}
				if(!reader.getAttrAsBoolean("isShowMarker_stack", true)) {
					ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), false);
				}
				getBar2DPlotStack().setSimulation3D(reader.getAttrAsBoolean("isSimulation3D_stack", true));
				getBar2DPlotStack().setCategoryIntervalPercent(reader.getAttrAsDouble("categoryIntervalPercent_stack", 1));
				getBar2DPlotStack().setSeriesOverlapPercent(reader.getAttrAsDouble("seriesOverlapPercent_stack", 1));
				
				getAreaPlotStack().setCurve(reader.getAttrAsBoolean("isCurveAreaStack", false));
				getLinePlot().setCurve(reader.getAttrAsBoolean("isCurveLine", false));
				
			}
		}
	}

	/**
	 * Sub-plots are written under the same tag names that readXML maps back onto them, all inside
	 * a CategoryPlot element.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CategoryPlot");
		super.writeXML(writer);
		
		GeneralXMLTools.writeXMLable(writer, bar2DPlot, "CustomBar");
		GeneralXMLTools.writeXMLable(writer, bar2DPlotStack, "CustomBarStack");
		GeneralXMLTools.writeXMLable(writer, linePlot, "CustomLine");
		GeneralXMLTools.writeXMLable(writer, areaPlotStack, "CustomAreaStack");
		writer.end();
	}
	
	/**
	 * Two plots are equal when the parent state matches and the bar, line and stacked area
	 * sub-plots compare equal through ComparatorUtils.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CustomPlot && super.equals(obj)
				&&ComparatorUtils.equals(((CustomPlot)obj).getBar2DPlot(), bar2DPlot)
				&&ComparatorUtils.equals(((CustomPlot)obj).getLinePlot(), linePlot)
				&&ComparatorUtils.equals(((CustomPlot)obj).getAreaPlotStack(), areaPlotStack);
	}
	
	/**
	 * Each non-null sub-plot is cloned, so the clone and the original do not share sub-plot
	 * objects. A null sub-plot keeps whatever super.clone copied.
	 */
	public Object clone() throws CloneNotSupportedException{
		CustomPlot cp = (CustomPlot)super.clone();
		if(linePlot != null) {
			cp.linePlot = (LinePlot)linePlot.clone();
		}
		if(areaPlotStack != null) {
			cp.areaPlotStack = (AreaPlot)areaPlotStack.clone();
		}
		if(bar2DPlot != null) {
			cp.bar2DPlot = (Bar2DPlot)bar2DPlot.clone();
		}
		if(bar2DPlotStack != null) {
			cp.bar2DPlotStack = (Bar2DPlot)bar2DPlotStack.clone();
		}
		return cp;
	}
	/**
	 * Classes resolved by loadClass on first use and then cached. They are static, so all
	 * instances share them.
	 */
	static Class attrAxisPositionClass;
	static Class attrColorClass;
	static Class attrLineStyleClass;
	static Class attrMarkerTypeClass;

	/**
	 * A ClassNotFoundException is rethrown as a NoClassDefFoundError with the original exception
	 * as its cause.
	 */
	static Class loadClass(String className) {
		Class loadedClass;		
		try{
			loadedClass = Class.forName(className);
		}
		catch(ClassNotFoundException e) {			
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
		}
		return loadedClass;
	}

}
