/*
 * Builds the preset charts that a chart-type picker offers, plus the localized names for each
 * chart family. The static arrays are filled once, when the class loads, by calling the private
 * builders, and getChartTypes hands one of them out by family number. Each builder makes a fresh
 * plot, sets its stacking, percent axis, tooltip and condition-collection defaults, and then wraps
 * it in a Chart. The family numbers 0–13 in allChartBaseNames are the same values that
 * getChartTypes switches on, so the name list and the chart arrays have to stay in step.
 */
package com.fr.chart.chartattr;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.TemplateUtils;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.Marker;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.general.FRFont;
import com.fr.general.Inter;

import java.awt.BasicStroke;
import java.awt.Font;
import java.text.DecimalFormat;

/**
 *
 * 一些预定义的Chart.
 */

public abstract class ChartFactory {

    /**
     * Used only as the series overlap for the 3D horizontal-draw bar plot; the other bar builders
     * that set an overlap pass 1.
     */
    private static final double DEFAULT_OVER_GAP = -0.5;
    
	//Name做资源的key,Content是序号,不参与国际化  
    public static ChartInternationnalNameContentBean[] allChartBaseNames=new ChartInternationnalNameContentBean[]{                 
        new ChartInternationnalNameContentBean("ChartF-Column",0),
        new ChartInternationnalNameContentBean("ChartF-Line",1),
        new ChartInternationnalNameContentBean("ChartF-Bar",2),
        new ChartInternationnalNameContentBean("ChartF-Pie",3),
        new ChartInternationnalNameContentBean("ChartF-Area",4),
        new ChartInternationnalNameContentBean("ChartF-XYScatter",5),
        new ChartInternationnalNameContentBean("Chart_BubbleChart",6),
        new ChartInternationnalNameContentBean("ChartF-Radar",7),
        new ChartInternationnalNameContentBean("ChartF-Stock",8),
        new ChartInternationnalNameContentBean("ChartF-Meter", 9),
        new ChartInternationnalNameContentBean("ChartF-Range_Chart", 10),
        new ChartInternationnalNameContentBean("ChartF-Comb_Chart", 11),
        new ChartInternationnalNameContentBean("Chart-Map", 12),
        new ChartInternationnalNameContentBean("ChartF-Gantt", 13)
	};

	/**
	 * 得到所有图表名称数组
	 * @return 内部带国际化的图表名称数组
	 */
	public static ChartInternationnalNameContentBean[] getAllChartNames(){
		// A new array is built on every call: each name is passed through Inter.getLocText and the
		// content number is copied, so ("ChartF-Pie", 3) becomes (localized text, 3) and the base
		// array is never changed.
		ChartInternationnalNameContentBean[] names = new ChartInternationnalNameContentBean[allChartBaseNames.length];
		for(int i=0;i<allChartBaseNames.length;i++){
		    names[i]=new ChartInternationnalNameContentBean(Inter.getLocText(allChartBaseNames[i].getName()), allChartBaseNames[i].getContent());
		}
		return names;
	}
	/**
	 * 获取所有图表名称, 名称经过模板国际化转换, 供web端显示
	 * @return 相应国际化转换后的名字
	 */
	public static ChartInternationnalNameContentBean[] getAllChartNames4Browser(){
		// Same as getAllChartNames, but the names go through TemplateUtils.i18nTpl for the web
		// side instead of Inter.getLocText.
		ChartInternationnalNameContentBean[] names = new ChartInternationnalNameContentBean[allChartBaseNames.length];
		for(int i=0;i<allChartBaseNames.length;i++){
			names[i]=new ChartInternationnalNameContentBean(TemplateUtils.i18nTpl(allChartBaseNames[i].getName()), allChartBaseNames[i].getContent());
		}
		return names;
	}
    
    /**
     * Each array is created once at class load, and its order is the subtype order callers see;
     * getChartTypes returns these arrays themselves, not copies, so changing an element changes it
     * for every later caller.
     */
    private static Chart[] columnChartTypes = {createColumnChart(), createStackColumnChart(), createPercentStackColumnChart(),
        create3DColumnChart(), create3DColumnHorizonDrawChart(), create3DStackColumnChart(), create3DPercentStackColumnChart()};
    /**
     * Arguments are (stacked, withMarker, percentage): index 0 plain, 1 stacked, 2 stacked
     * percent, 3 marker, 4 stacked with marker, 5 stacked percent with marker.
     */
    private static Chart[] lineChartTypes = {createLineChart(false,false, false), createLineChart(true, false, false),
        createLineChart(true, false, true), createLineChart(false, true, false), createLineChart(true, true, false),
        createLineChart(true, true, true)};
    private static Chart[] barChartTypes = {createBarChart(), createStackBarChart(), createPercentStackBarChart(),
        create3DBarChart(), create3DBarHorizontalDrawChart(), create3DStackBarChart(), create3DPercentStackBarChart()};
    private static Chart[] pieChartTypes = {createPieChart(ChartConstants.PIE_NORMAL), createPie3DChart()};
    /**
     * 2D area arguments are (stacked, percentage): stacked, unstacked, stacked percent; the three
     * 3D ones are unstacked, stacked, stacked percent.
     */
    private static Chart[] areaChartTypes ={ createAreaChart(true, false), createAreaChart(false, false),
        createAreaChart(true, true),  createArea3DChart(false, false), createArea3DChart(true, false),
        createArea3DChart(true, true)};
    /**
     * Arguments are (line, marker): line only, line with markers, markers only; the case with both
     * false is never built.
     */
    private static Chart[] XYScatterChartTypes = {createXYScatterChart(true, false),
        createXYScatterChart(true, true), createXYScatterChart(false, true)};
    private static Chart[] bubbleChartTypes = {createBubbleChart()};
    /**
     * Order is unfilled without marker, unfilled with marker, filled without marker, filled with
     * marker.
     */
    private static Chart[] radarChartTypes = {createUnFilledRadarChartWithoutMarker(),createUnFilledRadarChartWithMarker(),
        createFilledRadarChartWithoutMarker(), createFilledRadaeChartWithMarker()};
    private static Chart[] stockChartTypes = {createStockChart()};
    private static Chart[] meterChartTypes = {createMeterChart(), createMeterCustomChart()};
    private static Chart[] rangeChartTypes = {createRangeChart()};
    private static Chart[] combChartTypes = {createCustomChart(false), createCustomChart(true)};
    private static Chart[] mapChartTypes = {createMapChart()};
    private static Chart[] ganttChartTypes = {createGanttChart()};
    
    
    /**
     * 获取某种类型的所有的图.
     * @param type 类型号.
     * @return 该类型所对应的不同的图.
     */
    public static Chart[] getChartTypes(int type) {
        // Type 3, for example, returns the two pie presets (2D, then 3D); any value outside 0–13,
        // negatives included, falls to default and returns null, so callers must check.
        switch (type) {
            case 0:
                return columnChartTypes;
            case 1:
                return lineChartTypes;
            case 2:
                return barChartTypes;
            case 3:
                return pieChartTypes;
            case 4:
                return areaChartTypes;
            case 5:
                return XYScatterChartTypes;
            case 6:
                return bubbleChartTypes;
            case 7:
                return radarChartTypes;
            case 8:
                return stockChartTypes;
            case 9:
                return meterChartTypes;
            case 10:
                return rangeChartTypes;
            case 11:
                return combChartTypes;
            case 12:
                return mapChartTypes;
            case 13:
                return ganttChartTypes;
            default:
                return null;
        }
    }
    
    /**
     * Only parts that exist are touched, and each axis gets a 9 pt plain font. The second axis is
     * styled only inside the y-axis branch, and it gets the very same TextAttr object as the y
     * axis. The legend uses the same family as the x axis.
     */
    private static void setChartFontAttr(Plot plot) {
		if(plot.getxAxis()!=null){
			TextAttr xTextAttr = new TextAttr();
			xTextAttr.setFRFont(FRFont.getInstance("Microsoft YaHei", Font.PLAIN, 9));
			plot.getxAxis().setTextAttr(xTextAttr);
		}
		if(plot.getyAxis()!=null){
			TextAttr yTextAttr = new TextAttr();
			yTextAttr.setFRFont(FRFont.getInstance("Century Gothic", Font.PLAIN, 9));
			plot.getyAxis().setTextAttr(yTextAttr);
			if(plot.getSecondAxis()!=null){
			    plot.getSecondAxis().setTextAttr(yTextAttr);
			}
		}
        if (plot.getLegend()!=null){
        	plot.getLegend().setFRFont(FRFont.getInstance("Microsoft YaHei", Font.PLAIN, 9));
        }
	}
    
    
    /**
     * 创建柱形图
     * @return 柱形图
     */
    public static Chart createColumnChart() {
        return new Chart(createBar2DPlot());
    }

    /**
     * 创建条形图
     * @return 条形图
     */
    private static Chart createBarChart() {
        // A bar chart is the column plot with setHorizontal(true); every column/bar pair below
        // follows this pattern, sharing one plot builder.
        Bar2DPlot plot = createBar2DPlot();
        plot.setHorizontal(true);

        return new Chart(plot);
    }

    /**
     * 创建二维柱/条形图
     * @return 二维柱/条形图
     */
    private static Bar2DPlot createBar2DPlot() {
        Bar2DPlot plot = new Bar2DPlot();
        setChartFontAttr(plot);

        return plot;
    }

    /**
     * 创建堆积柱形图
     * @return 堆积柱形图
     */
    private static Chart createStackColumnChart() {
        return new Chart(createStackBar2DPlot());
    }

    /**
     * 创建堆积条形图
     * @return 堆积条形图
     */
    private static Chart createStackBarChart() {
        Bar2DPlot plot = createStackBar2DPlot();
        plot.setHorizontal(true);

        return new Chart(plot);
    }

    /**
     * 创建堆积二维柱/条形图
     * @return 堆积二维柱/条形图
     */
    private static Bar2DPlot createStackBar2DPlot() {
        // Stacked 2D plots use a series overlap of 1, the same value the 3D builders pass.
        Bar2DPlot plot = new Bar2DPlot();
        plot.setStacked(true);
        setChartFontAttr(plot);

        plot.setSeriesOverlapPercent(1);

        return plot;
    }
    
    /**
     * 创建百分比堆积柱形图
     * @return 百分比堆积柱形图
     */
    private static Chart createPercentStackColumnChart(){
    	return new Chart(createPercentStackBar2DPlot());
    }
    
    /**
     * 创建百分比堆积条形图
     * @return 百分比堆积条形图
     */
    private static Chart createPercentStackBarChart(){
    	Bar2DPlot plot = createPercentStackBar2DPlot();
        plot.setHorizontal(true);
        return new Chart(plot);
    }
    
    /**
     * 创建百分比二维柱/条形图
     * @return 百分比二维柱/条形图
     */
    private static Bar2DPlot createPercentStackBar2DPlot(){
    	Bar2DPlot plot = new Bar2DPlot();
    	// 百分比堆积图 先配置 字体,再配置其它属性.
    	setChartFontAttr(plot);
        plot.setStacked(true);
        plot.setSeriesOverlapPercent(1);
        // This assumes a new Bar2DPlot already has a y axis, since it is dereferenced without a
        // check. The "#0%" pattern multiplies by 100 and keeps no decimals, so 0.256 is shown as
        // "26%".
        Axis yAxis = plot.getyAxis();
        yAxis.setPercentage(true);
        DecimalFormat decimalFormat = new DecimalFormat("#0%");
        CoreDecimalFormat formatobject = new CoreDecimalFormat(decimalFormat, "#0%");
        yAxis.setFormat(formatobject);

        return plot;
    }

    /**
     * 创建三维柱形图
     * @return 三维柱形图
     */
    private static Chart create3DColumnChart() {
        return new Chart(createBar3DPlot());
    }

    private static Chart create3DBarChart() {
        Bar3DPlot plot = createBar3DPlot();
        plot.setHorizontal(true);
        return new Chart(plot);		
    }

    /**
     * The plain 3D plot sets only the overlap; horizontal orientation is added by
     * create3DBarChart.
     */
    private static Bar3DPlot createBar3DPlot() {
        Bar3DPlot plot = new Bar3DPlot();
        plot.setSeriesOverlapPercent(1);
        return plot;
    }

    /**
     * 创建3D水平柱形图
     * @return 3D水平柱形图
     */
    private static Chart create3DColumnHorizonDrawChart() {
        return new Chart(create3DHorizonDrawPlot());
    }
    
    /**
     * 创建3D 水平条形图
     * @return  3D 水平条形图
     */
    private static Chart create3DBarHorizontalDrawChart() {
        Bar3DPlot plot = create3DHorizonDrawPlot();
        plot.setHorizontal(true);
        return new Chart(plot);
    }

    /**
     * setHorizontalDrawBar is a separate flag from setHorizontal; create3DBarHorizontalDrawChart
     * sets both on this plot, while the column variant sets only this one.
     */
    private static Bar3DPlot create3DHorizonDrawPlot() {
        Bar3DPlot plot = new Bar3DPlot();
        plot.setHorizontalDrawBar(true);
        plot.setSeriesOverlapPercent(DEFAULT_OVER_GAP);
        return plot;
    }

    /**
     * 创建3D堆积柱形图
     * @return 3D堆积柱形图
     */
    private static Chart create3DStackColumnChart() {
        return new Chart(create3DStackPlot());
    }
    
    /**
     * 创建3D堆积条形图
     * @return 3D堆积条形图
     */
    private static Chart create3DStackBarChart() {
        Bar3DPlot plot = create3DStackPlot();
        plot.setHorizontal(true);
        return new Chart(plot);
    }
    
    /**
     * 创建3D 堆积Plot
     * @return  3D 堆积Plot
     */
    private static Bar3DPlot create3DStackPlot() {
        Bar3DPlot plot = new Bar3DPlot();
        plot.setStacked(true);
        plot.setSeriesOverlapPercent(1);
        return plot;
    }

    /**
     * 创建3D百分比堆积柱形图
     * @return 3D百分比堆积柱形图
     */
    private static Chart create3DPercentStackColumnChart(){
    	return new Chart(creat3DPercentStackPlot());
    }
    
    /**
     * 创建3D百分比堆积条形图
     * @return 3D百分比堆积条形图
     */
    private static Chart create3DPercentStackBarChart(){
        Bar3DPlot plot = creat3DPercentStackPlot();
        plot.setHorizontal(true);
    	return new Chart(plot);
    }

    /**
     * 创建 3D 百分比堆积Plot
     * @return 3D 百分比堆积Plot
     */
    private static Bar3DPlot creat3DPercentStackPlot() {
        // Mirrors createPercentStackBar2DPlot for 3D: stacked, overlap 1, and a y axis switched to
        // percent with the same "#0%" format.
        Bar3DPlot plot = new Bar3DPlot();
        plot.setStacked(true);
        plot.setSeriesOverlapPercent(1);
        plot.getyAxis().setPercentage(true);
        DecimalFormat decimalFormat = new DecimalFormat("#0%");
        CoreDecimalFormat formatObject = new CoreDecimalFormat(decimalFormat, "#0%");
        plot.getyAxis().setFormat(formatObject);
        return plot;
    }

    
    
    /**
     * 创建饼状图
     * @param subType 子类型.
     * @return 饼图
     */
    private static Chart createPieChart(int subType) {
        // The shown preset table passes only ChartConstants.PIE_NORMAL here.
        PiePlot plot = new PiePlot();
        plot.setSubType(subType);
        /*
         * 饼图是特殊的, 必须统一设成: 边框宽度为1,边框颜色是白色.
         */ 
        createPieCondition(plot);

        return new Chart(plot);
    }

	/**
	 * Shared by the 2D and 3D pie builders. If the default attribute already holds an AttrBorder
	 * it is reused, and only otherwise is one added, so this step never adds a second border.
	 */
	private static void createPieCondition(Plot plot) {
        ConditionCollection conditionCollection = plot.getConditionCollection();
        
		AttrBorder attrBorder = (AttrBorder)conditionCollection.getDefaultAttr().getExisted(AttrBorder.class);
        if(attrBorder == null){
            attrBorder = new AttrBorder();
            conditionCollection.getDefaultAttr().addDataSeriesCondition(attrBorder);
        }
        attrBorder.setBorderColor(java.awt.Color.WHITE);
        attrBorder.setBorderStyle(BasicStroke.JOIN_ROUND);

        setChartFontAttr(plot);

        // The tooltip shows "${VALUE}${PERCENT}". The value uses "#.##", which keeps at most two
        // decimals and drops trailing zeros (2.0 gives "2", 3.456 gives "3.46"), and the percent
        // uses "#.##%", so 0.1234 gives "12.34%".
        CoreDecimalFormat formatObject;
        AttrContents attrContents = new AttrContents("${VALUE}" + "${PERCENT}");
        plot.setHotTooltipStyle(attrContents);
        DecimalFormat decimalFormat1 = new DecimalFormat("#.##");
        formatObject = new CoreDecimalFormat(decimalFormat1, "#.##");
        attrContents.setFormat(formatObject);
        DecimalFormat decimalFormat2 = new DecimalFormat("#.##%");
        formatObject = new CoreDecimalFormat(decimalFormat2, "#.##%");
        attrContents.setPercentFormat(formatObject);
    }

    private static Chart createPie3DChart() {
        Pie3DPlot plot = new Pie3DPlot();
        /*
         * 饼图是特殊的, 必须统一设成: 边框宽度为1,边框颜色是白色.
         */ 
        createPieCondition(plot); 
        
        return new Chart(plot);
    }
    
    /**
     * 创建折线图
     * @param stacked 是否堆积
     * @param withMarker 是否有标记点
     * @param percentage 是否百分比
     * @return 折线图
     */
    private static Chart createLineChart(boolean stacked,boolean withMarker, boolean percentage) {

        // Each flag is applied on its own, so all eight combinations are possible, though the
        // preset table uses six.
        LinePlot plot = new LinePlot();
        ConditionCollection conditionCollection = plot.getConditionCollection();
        plot.setStacked(stacked);

        // Without markers, the default attribute is adjusted through
        // ChartXMLCompatibleUtils.changeAttrNone with flag false; with markers, an existing
        // AttrMarkerType is reused or a new one is added, and it is then set to the round filled
        // marker.
        if (!withMarker) {
			ChartXMLCompatibleUtils.changeAttrNone(conditionCollection, false);
		} else {
			AttrMarkerType attrMarkerType = (AttrMarkerType) conditionCollection
					.getDefaultAttr().getExisted(AttrMarkerType.class);
			if (attrMarkerType == null) {
				attrMarkerType = new AttrMarkerType();
				conditionCollection.getDefaultAttr().addDataSeriesCondition(
						attrMarkerType);
			}
			attrMarkerType
					.setMarkerType(com.fr.chart.chartglyph.Marker.RoundFilledMarker);
		}

		// Same percent axis setup as the stacked bar plots: "#0%" turns 0.5 into "50%".
		if (percentage) {

			plot.getyAxis().setPercentage(true);

			DecimalFormat decimalFormat = new DecimalFormat("#0%");
			CoreDecimalFormat formatobject = new CoreDecimalFormat(decimalFormat,
					"#0%");
			plot.getyAxis().setFormat(formatobject);
		}

		// Reuse-or-add again, so every line variant ends with line style 5 on its default
		// attribute, whatever the flags were.
		AttrLineStyle attrLineStyle = (AttrLineStyle) conditionCollection
				.getDefaultAttr().getExisted(AttrLineStyle.class);
		if (attrLineStyle == null) {
			attrLineStyle = new AttrLineStyle();
			conditionCollection.getDefaultAttr().addDataSeriesCondition(
					attrLineStyle);
		}
		attrLineStyle
				.setLineStyle(5);
		setChartFontAttr(plot);

        return new Chart(plot);
    }
    
    /**
     * When isOnlyLine is true, the data sheet is made visible, x-axis labels are hidden and the
     * legend position is set to 1. The series map is then built, and the second axis, which must
     * exist because it is dereferenced directly, gets main grid style 0.
     */
    public static Chart createCustomChart(boolean isOnlyLine){

    	CustomPlot customPlot = new CustomPlot();
    	if(isOnlyLine){
	        customPlot.getDataSheet().setVisible(true);
	        Axis xAxis = customPlot.getxAxis();
	        xAxis.setShowAxisLabel(false);
	        customPlot.getLegend().setPosition(1);
    	}
        setChartFontAttr(customPlot);
        createSeriesMap4CustomPlot(customPlot);
        customPlot.getSecondAxis().setMainGridStyle(0);
        
        return new Chart(customPlot);
    }
    

    /**
     * 创建区域图
     * @param stacked 是否堆积
     * @param percentage 是否百分比
     * @return 区域图
     */
    private static Chart createAreaChart(boolean stacked, boolean percentage) {
        // The 0.7 alpha goes on the default attribute, reusing an existing AttrAlpha if there is
        // one, so every series without its own override is drawn partly transparent.
        AreaPlot plot = new AreaPlot();
        /*
         * 区域图预定义颜色均有一定透明性, 透明属性设在defaultCondition上, 类型为AttrAlpha.
         */ 
        ConditionCollection conditionCollection = plot.getConditionCollection();
        AttrAlpha attrAlpha = (AttrAlpha)conditionCollection.getDefaultAttr().getExisted(AttrAlpha.class);
        if(attrAlpha == null){
        	attrAlpha = new AttrAlpha();
            conditionCollection.getDefaultAttr().addDataSeriesCondition(attrAlpha);
        }
		attrAlpha.setAlpha(0.7f);

        plot.setStacked(stacked);

        if (percentage) {
            plot.getyAxis().setPercentage(true);

            DecimalFormat decimalFormat = new DecimalFormat("#0%");
            CoreDecimalFormat formatobject = new CoreDecimalFormat(decimalFormat, "#0%");
            plot.getyAxis().setFormat(formatobject);
        }

        setChartFontAttr(plot);

        return new Chart(plot);
    }

    /**
     * The 3D area builder sets only stacking and the optional percent format on the y axis.
     */
    private static Chart createArea3DChart(boolean stacked, boolean percentage) {
        Area3DPlot plot = new Area3DPlot();
        plot.setStacked(stacked);

        if (percentage) {
            plot.getyAxis().setPercentage(true);

            DecimalFormat decimalFormat = new DecimalFormat("#0%");
            CoreDecimalFormat formatobject = new CoreDecimalFormat(decimalFormat, "#0%");
            plot.getyAxis().setFormat(formatobject);
        }

        return new Chart(plot);
    }

    /**
     * 仪表图
     * @return 仪表图
     */
    private static Chart createMeterChart() {
        // The legend is hidden only when the plot has one, so a plot without a legend is left
        // alone.
        MeterPlot meterPlot = new MeterPlot();
        if (meterPlot.getLegend() != null){
        	meterPlot.getLegend().setLegendVisible(false);
        }
        setChartFontAttr(meterPlot);
        return new Chart(meterPlot);
    }

    /**
     * MeterCustom
     * @return 自定义图表仪表图
     */
    private static Chart createMeterCustomChart() {
        // Same defaults as createMeterChart, applied to the custom meter plot.
        MeterCustomPlot meterPlot = new MeterCustomPlot();
        if (meterPlot.getLegend() != null){
        	meterPlot.getLegend().setLegendVisible(false);
        }
        setChartFontAttr(meterPlot);
        return new Chart(meterPlot);
    }
    
    /**
     * 范围图
     * @return 范围图
     */
    private static Chart createRangeChart(){
    	// The range plot gets only the shared font defaults.
    	RangePlot plot = new RangePlot();
    	setChartFontAttr(plot);

    	return new Chart(plot);
    }
    
    
    public static Chart createGanttChart() {
    	// The y axis gets main grid style 1 in grey (each RGB channel 0xC0, that is 192) before
    	// the fonts are applied.
    	GanttPlot plot = new GanttPlot();
    	
    	Axis yAxis = plot.getyAxis();
    	yAxis.setMainGridStyle(1);
    	yAxis.setMainGridColor(new java.awt.Color(0xC0,0xC0,0xC0));
    	setChartFontAttr(plot);
    	
    	return new Chart(plot);    	
    }
    
    
    /**
     * 创建散点图
     * @param line 是否有线条
     * @param marker 是否有标记点
     * @return  散点图
     */
    private static Chart createXYScatterChart(boolean line, boolean marker){
    	// Each disabled part is turned off by its own changeAttrNone call: flag false when there
    	// is no line, flag true when there are no markers.
    	XYScatterPlot plot = new XYScatterPlot();

		if (line == false) {
			ChartXMLCompatibleUtils.changeAttrNone(
					plot.getConditionCollection(), false);
		}

		if (marker == false) {
			ChartXMLCompatibleUtils.changeAttrNone(
					plot.getConditionCollection(), true);
		}

    	setChartFontAttr(plot);

        return new Chart(plot);
        
    }

    
    /**
     * 创建气泡图
     * @return 气泡图
     */
    private static Chart createBubbleChart(){
        // Same reuse-or-add border step as the pies, but grey instead of white.
        BubblePlot bubblePlot = new BubblePlot();
        AttrBorder attrBorder = (AttrBorder)bubblePlot.getConditionCollection().getDefaultAttr().getExisted(AttrBorder.class);
        if(attrBorder == null){
            attrBorder = new AttrBorder();
            bubblePlot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(attrBorder);
        }
        attrBorder.setBorderColor(java.awt.Color.GRAY);
        attrBorder.setBorderStyle(BasicStroke.JOIN_ROUND);
        setChartFontAttr(bubblePlot);
        
        return new Chart(bubblePlot);
    }
    
    /**
     * 创建填充、带标记点的网络图
     * @return 填充、带标记点的网络图
     */
    private static Chart createFilledRadaeChartWithMarker(){
        // The default marker is left in place, which is what separates this from the
        // without-marker variant.
        RadarPlot plot = new RadarPlot();
        plot.setIsFilled(true);
        
        return createRadarChart(plot);
    }
    
    /**
     * 创建填充、不带标记点的网络图
     * @return 填充、不带标记点的网络图
     *
     */
    private static Chart createFilledRadarChartWithoutMarker(){
        RadarPlot plot = new RadarPlot();
        plot.setIsFilled(true);
        
        // The without-marker variants add an AttrMarkerType set to NullMarker directly, before
        // createRadarChart adds alpha and line style.
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrMarkerType(com.fr.chart.chartglyph.Marker.NullMarker));
        
        return createRadarChart(plot);
    }

    /**
     * 创建无填充、带标记点的网络图
     * @return  无填充、带标记点的网络图
     */
    private static Chart createUnFilledRadarChartWithMarker(){
        RadarPlot plot = new RadarPlot();
        plot.setIsFilled(false);
        
        
        return createRadarChart(plot);

    }
    
    /**
     * 无填充、不带标记点
     * @return 无填充、不带标记点的网络图
     */
    private static Chart createUnFilledRadarChartWithoutMarker(){
        RadarPlot plot = new RadarPlot();
        plot.setIsFilled(false);
        
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrMarkerType(com.fr.chart.chartglyph.Marker.NullMarker));

        return createRadarChart(plot);
    }
  
    /**
     * Shared last step for all four radar presets: 0.7 alpha through reuse-or-add, then fonts,
     * then line style 5.
     */
    private static Chart createRadarChart(RadarPlot plot){
    	// 预定义属性的颜色要有透明性
        AttrAlpha attrAlpha = (AttrAlpha)plot.getConditionCollection().getDefaultAttr().getExisted(AttrAlpha.class);
        if(attrAlpha == null){
        	attrAlpha = new AttrAlpha();
            plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(attrAlpha);
        }
        attrAlpha.setAlpha(0.7f);
        
        setChartFontAttr(plot);

    	setDefaultCondition4RadarChart(plot);
    	
        return new Chart(plot);
    }
    
    /**
     * Public, and it adds a new AttrLineStyle(5) on every call without looking for an existing
     * one, unlike the reuse-or-add steps elsewhere.
     */
    public static void setDefaultCondition4RadarChart(Plot plot){
		plot.getConditionCollection().getDefaultAttr()
				.addDataSeriesCondition(new AttrLineStyle(5));
    }
    
    /**
     * The tooltip shows only "${VALUE}", and the second axis, dereferenced without a check, gets
     * main grid style 0.
     */
    public static Chart createStockChart(){
	    StockPlot stockPlot = new StockPlot();
	    stockPlot.setHotTooltipStyle(new AttrContents("${VALUE}"));
	    stockPlot.getSecondAxis().setMainGridStyle(0);

        setChartFontAttr(stockPlot);

	    return new Chart(stockPlot);
    }

    /**
     * 构建自定义Plot的属性表
     * @param customPlot
     */
    public static void createSeriesMap4CustomPlot(CustomPlot customPlot){
    	// Line style 5 goes on the inner line plot only when it exists. The condition collection's
    	// default attribute is then replaced by a fresh CustomAttr, so anything set on the old
    	// default is dropped. Two conditional attributes follow: bar rendering on the LEFT axis
    	// for series 1, and line rendering on the RIGHT axis for series 2.
    	ConditionCollection conditionCollection = customPlot.getConditionCollection();
        if(customPlot.getLinePlot() != null){
            customPlot.getLinePlot().getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrLineStyle(5));
        }
        conditionCollection.setDefaultAttr(new CustomAttr());
        conditionCollection.addConditionAttr(createCustomAttrWithType(ChartConstants.BAR_RENDERER, 0, "LEFT"));
        conditionCollection.addConditionAttr(createCustomAttrWithType(ChartConstants.LINE_RENDERER, 1, "RIGHT"));
    }

    /**
     * Only the line renderer gets line style 5 and a null marker; every type gets the axis
     * position.
     */
    public static CustomAttr createCustomAttrWithType(int customType, int branchIndex, String axisPosition){
        CustomAttr conditionAttr = new CustomAttr(customType);
        if(customType == ChartConstants.LINE_RENDERER){
            conditionAttr.addDataSeriesCondition(new AttrLineStyle(5));
            conditionAttr.addDataSeriesCondition(new AttrMarkerType(Marker.NullMarker));
        }
        conditionAttr.addDataSeriesCondition(new AttrAxisPosition(axisPosition));
        ListCondition listCondition = new ListCondition();
        // branchIndex is 0-based while the condition compares against a 1-based series index, so
        // branchIndex 0 matches series 1 and the attribute is named with the localized
        // "Condition_Attributes" text followed by "1".
        listCondition.addJoinCondition(0, new CommonCondition(ChartConstants.SERIES_INDEX, 0, new Integer(branchIndex + 1)));//简单序号规则，从1开始计数
        conditionAttr.setCondition(listCondition);
        conditionAttr.setName(Inter.getLocText("Condition_Attributes") + (branchIndex + 1));
        return conditionAttr;
    }
    
    /**
     * 地图属性
     * @return 地图属性
     */
    private static Chart createMapChart(){

    	// The plot's existing hot tooltip style is reused and only its formats are set: "#.##" for
    	// values and "#.##%" for percents, the same pair as the pies.
    	MapPlot plot = new MapPlot();
    	setChartFontAttr(plot);
    	
    	CoreDecimalFormat formatObject;
        DecimalFormat decimalFormat1 = new DecimalFormat("#.##");
        formatObject = new CoreDecimalFormat(decimalFormat1, "#.##");
        plot.getHotTooltipStyle().setFormat(formatObject);
        DecimalFormat decimalFormat2 = new DecimalFormat("#.##%");
        formatObject = new CoreDecimalFormat(decimalFormat2, "#.##%");
        plot.getHotTooltipStyle().setPercentFormat(formatObject);

    	return new Chart(plot);

    }
    
}
