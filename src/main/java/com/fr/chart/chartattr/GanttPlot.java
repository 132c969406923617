/*
 * Builds the Gantt chart's plot glyph from Gantt chart data and supplies its legend entries,
 * default data and XML form. createPlotGlyph converts the incoming data and first checks for
 * missing category labels, plan-start or plan-end values. It then installs a category y axis and a
 * date x axis whose range spans every start and end value. If data was missing it returns with
 * only an error tooltip and image set; otherwise the inherited install step fills the glyph with
 * one DataSeries per ID and one DataPoint4Gantt per category. createLegendItems then reads those
 * series back to decide which of four legend entries each series gets.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseUtils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryAxisGlyph;
import com.fr.chart.chartglyph.DataPoint4Gantt;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DateAxisGlyph;
import com.fr.chart.chartglyph.DiamondFilledMarker;
import com.fr.chart.chartglyph.GanttPlotGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.SquareFilledMarker;
import com.fr.chart.chartglyph.TriangleFilledMarker;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 甘特图样式
 */
public class GanttPlot extends RectanglePlot {
	private static final long serialVersionUID = 3888739478450011607L;
	public static final String XML_TAG = "GanttPlot";

	public static final String NONE = Inter.getLocText("DataFunction-None");
	/**
	 * Exactly one ID is treated as the single-series case: the series is named "1" and legend
	 * labels get no series-name prefix.
	 */
	private static final int DEFAULT_ID_COUNT = 1;
	private static final String[] GATTCATE = {
			Inter.getLocText("D-Step") + "1", Inter.getLocText("D-Step") + "2",
			Inter.getLocText("D-Step") + "3" };
	private static final String[][] PLANSTART = { { "2009/01/01", "2009/01/06",
			"2009/01/10" } };
	private static final String[][] PLANEND = { { "2009/01/03", "2009/01/09",
			"2009/01/16" } };
	private static final String[][] REALDSTART = { { "2009/01/02",
			"2009/01/05", "2009/01/10" } };
	private static final String[][] REALEND = { { "2009/01/03", "2009/01/09",
			"2009/01/15" } };
	private static final String[][] PROGRESS = { { "1", "1", "0.3" } };

	/**
	 * One shared static instance built from the arrays above: one ID row and three step
	 * categories. defaultChartData hands out this same object to every caller.
	 */
	private static final GanttChartData GANTT_DATA = new GanttChartData(
			GATTCATE, PLANSTART, PLANEND, REALDSTART, REALEND, PROGRESS,
			new String[] {});

	/**
	 * 构造函数
	 */
	public GanttPlot() {
		// Both axes are CategoryAxis objects; installAxisGlyph later renders the x axis through a
		// DateAxisGlyph and the y axis as the category axis.
		setxAxis(new CategoryAxis(1, true));
		setyAxis(new CategoryAxis(2));
	}

	/**
	 * 得到当前Plot中与数据分析界面相关的名字。如在控制台中，会显示“线-数据”、“柱-数据”等。
	 * 
	 * @return Plot中数据分析界面的名字
	 */
	public String getPlotDataPaneName() {
		return "GanttPlot";
	}


	/**
	 * 添加系列数据
	 * 
	 * @param glyph
	 *            图元
	 * @param data
	 *            图表数据
	 */
	protected void addSeries2PlotGlyph(PlotGlyph glyph, ChartData data) {
		GanttChartData ganttData = ChartXMLUtils.chartData4Gantt(data);
		addSeriesByIndex(0, ganttData.getCategoryLabelCount(), glyph, ganttData);
	}

	protected void addSeriesByIndex(int startIndex, int categoryLabelCount,
			PlotGlyph glyph, GanttChartData data) {
		// Series index i comes from the ID list and point index j from the category labels, so the
		// glyph gets IDCount × categoryLabelCount points; the startIndex and categoryLabelCount
		// arguments do not change the loop bounds.
		for (int i = 0; i < data.getIDCount(); i++) {
			DataSeries ss = new DataSeries(i);
			glyph.addSeries(ss);
			if (data.getIDCount() == DEFAULT_ID_COUNT) {
				ss.setSeriesName("" + DEFAULT_ID_COUNT);
			} else {
				ss.setSeriesName(data.getIDName(i).toString());
			}
			for (int j = 0; j < data.getCategoryLabelCount(); j++) {
				DataPoint4Gantt dp = new DataPoint4Gantt();
				initDataPointValue(dp, data, j, i);
				dp.setCategoryIndex(j);
				// Null present or original labels become empty strings so the point never holds a
				// null name.
				dp
						.setCategoryName(data.getCategoryPresentLabel(j) == null ? ""
								: data.getCategoryPresentLabel(j).toString());
				dp
						.setCategoryOriginalName(data.getCategoryOriginalLabel(j) == null ? ""
								: data.getCategoryOriginalLabel(j).toString());
				dp.setSeriesIndex(i);

				ss.addDataPoint(dp);
			}
		}
	}

	/**
	 * Argument order is (category j, series i), while every GanttChartData getter takes (series i,
	 * category j).
	 */
	private void initDataPointValue(DataPoint4Gantt dp, GanttChartData data,
			int j, int i) {
		// -1.0 marks a value that is absent; a stored value of exactly -1.0 is indistinguishable
		// from a missing one.
		double dPlanStart = -1.0;
		double dPlanEnd = -1.0;
		double dProgress = -1.0;
		double dReadlStart = -1.0;
		double dReadlEnd = -1.0;
		Number planStart = data.getPlanStart(i, j);
		if (planStart != null) {
			dPlanStart = planStart.doubleValue();
		}
		Number planEnd = data.getPlanEnd(i, j);
		if (planEnd != null) {
			dPlanEnd = planEnd.doubleValue();
		}
		Number realStart = data.getRealStart(i, j);
		if (realStart != null) {
			dReadlStart = realStart.doubleValue();
		}
		Number realEnd = data.getRealEnd(i, j);
		if (realEnd != null) {
			dReadlEnd = realEnd.doubleValue();
		}

		Number progress = data.getProgress(i, j);
		if (progress != null) {
			dProgress = progress.doubleValue();
		}
		// A point is filled only when both plan start and plan end exist; otherwise it is flagged
		// null and any real start, real end or progress is dropped. Progress or real values still
		// missing pass through as -1.0.
		if (dPlanStart != -1.0 && dPlanEnd != -1.0) {
			dp.setPlanStart(dPlanStart);
			dp.setPlanEnd(dPlanEnd);
			dp.setProgress(dProgress);
			dp.setRealStart(dReadlStart);
			dp.setRealEnd(dReadlEnd);
		} else {
			dp.setValueIsNull(true);
		}

	}

	public ChartData createNullChartData() {
		// Every field holds a single empty string, giving one blank category; the last argument
		// has two rows instead of one.
		return new GanttChartData(new String[] { "" },
				new String[][] { { "" } }, new String[][] { { "" } },
				new String[][] { { "" } }, new String[][] { { "" } },
				new String[][] { { "" } }, new String[][] { { "" }, { "" } });
	}

	/**
	 * 生成图形原件
	 * 
	 * @param data
	 *            图表数据
	 * @return 图形原件
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		PlotGlyph glyph = new GanttPlotGlyph();
		GanttChartData ganttData = ChartXMLUtils.chartData4Gantt(data);
		// Error detection and axis installation both run before the early return, so an error
		// glyph still carries axes.
		createErrTextGlyph((GanttPlotGlyph)glyph,ganttData);
		installAxisGlyph((GanttPlotGlyph)glyph, ganttData);
		// Either error field being set means the data check failed; series are then never
		// installed.
		if((((GanttPlotGlyph)glyph).getErrorImage() != null) || (((GanttPlotGlyph)glyph).getErrorToopTip() != null)){
			return glyph;
		}
		install4PlotGlyph(glyph, ganttData);
		return glyph;		
	}
	
	private void createErrTextGlyph(GanttPlotGlyph glyph, GanttChartData data){
		int seriesCount = data.getIDCount();
		// Leaves the glyph untouched unless at least one of the three conditions holds.
		if(!isNullGanttData(data, seriesCount)){
			return;
		}
		// Each missing part appends a space plus its localized name, in a fixed order. For
		// example, zero categories and fewer plan-end columns than IDs give " <step text> <plan
		// end text>".
		String addString = "";
		if (data.getCategoryLabelCount() <= 0) {
			addString += (" " + Inter.getLocText(new String[] {"Chart_Plan","D-Step"}));
		}
		if(data.getPlanStartCount() < seriesCount){
			addString += (" " + Inter.getLocText("ChartF-Gannt-PlanStartTime")); 
		}
		if(data.getPlanEndCount() < seriesCount){
			addString += (" " + Inter.getLocText("ChartF-Gannt-PlanEndTime")); 
		}
		
		addErrorTip4Glyph(glyph,addString);
	}
	
	/**
	 * True when there are no categories, or when plan-start or plan-end columns number fewer than
	 * the IDs.
	 */
	private boolean isNullGanttData(GanttChartData data, int seriesCount){
		return data.getCategoryLabelCount() <= 0 || data.getPlanStartCount() < seriesCount || data.getPlanEndCount() < seriesCount;
	}
	
	private void addErrorTip4Glyph(GanttPlotGlyph glyph, String addString){
		// Sets both the tooltip and the image; createPlotGlyph stops on either one.
		glyph.setErrorToopTip(addString);
		//显示数据源错误的ERROR图片
		glyph.setErrorImage(BaseUtils.readImage("com/fr/chart/base/dataError.gif"));
	}


	/**
	 * 生成图形原件
	 * 
	 * @param glyph
	 *            图形原件
	 * @param data
	 *            图表数据
	 */
	public void installAxisGlyph(GanttPlotGlyph glyph, ChartData data) {
		// 设置y轴属性 
		AxisGlyph yAxisGlyph = (CategoryAxisGlyph) this.getyAxis()
				.createAxisGlyph(data);
		// The axis-type string tags which side this glyph is drawn on.
		yAxisGlyph.setAxisType("yAxis");
		glyph.setyAxisGlyph(yAxisGlyph);
		((CategoryAxisGlyph) yAxisGlyph).setDrawBetweenTick(true);
		((CategoryAxisGlyph) yAxisGlyph).deletedRepeatLabel();
		// 设置x轴属性
		yAxisGlyph = new DateAxisGlyph();
		((CategoryAxis) this.getxAxis()).initAxisGlyph((DateAxisGlyph) yAxisGlyph, data);
		// The same local variable now holds the x axis, a fresh DateAxisGlyph configured from the
		// x-axis settings.
		yAxisGlyph.setAxisType("xAxis");
		glyph.setxAxisGlyph(yAxisGlyph);
		// The parameter is typed ChartData, so it is converted again to reach the Gantt getters
		// used for the range.
		GanttChartData ganttData = ChartXMLUtils.chartData4Gantt(data);
		((DateAxisGlyph) yAxisGlyph).initMinMaxValue(
				getMinValueFromData(ganttData),
				getMaxValueFromData(ganttData));
	}

	/**
	 * Scans plan and real start/end of every ID and category, skipping nulls; progress never
	 * affects the axis range. With no values at all the result stays Double.MIN_VALUE.
	 */
	private double getMaxValueFromData(GanttChartData data) {
		double max = Double.MIN_VALUE;
		for (int i = 0; i < data.getIDCount(); i++) {
			for (int j = 0; j < data.getCategoryLabelCount(); j++) {
				max = getMaxValue(max, data.getPlanStart(i, j));
				max = getMaxValue(max, data.getPlanEnd(i, j));
				max = getMaxValue(max, data.getRealStart(i, j));
				max = getMaxValue(max, data.getRealEnd(i, j));
			}
		}
		// A zero-width range is widened: if every value is 100, min and max are both 100 and max
		// becomes 110.
		if(max == getMinValueFromData(data)){
			max += 10;
		}
		return max;
	}

	private double getMaxValue(double max, Number value) {
		if (value != null) {
			return value.doubleValue() > max ? value.doubleValue() : max;
		} else {
			return max;
		}
	}

	private double getMinValue(double min, Number value) {
		if (value != null) {
			return value.doubleValue() < min ? value.doubleValue() : min;
		} else {
			return min;
		}
	}

	private double getMinValueFromData(GanttChartData data) {
		// Starts at Double.MAX_VALUE, which is returned unchanged when no start or end value
		// exists.
		double min = Double.MAX_VALUE;
		for (int i = 0; i < data.getIDCount(); i++) {
			for (int j = 0; j < data.getCategoryLabelCount(); j++) {
				min = getMinValue(min, data.getPlanStart(i, j));
				min = getMinValue(min, data.getPlanEnd(i, j));
				min = getMinValue(min, data.getRealStart(i, j));
				min = getMinValue(min, data.getRealEnd(i, j));
			}
		}
		return min;
	}

	/**
	 * 创建图例Items
	 * 
	 * @param glyph
	 *            PlotGlyph对象,通过它可查找数据
	 * @return 图例项Items，采用何种方式表现图例在一组绘图PlotGlyph中。如使用Color来区分等。
	 */
	public LegendItem[] createLegendItems(PlotGlyph glyph) {
		int seriesSize = glyph.getSeriesSize();

		List<LegendItem> gbList = new ArrayList<LegendItem>();
		for (int i = 0; i < seriesSize; i++) {
			DataSeries ds = glyph.getSeries(i);
			// Drops a series with no points or one that isSeriesNullType4Gantt(0) reports as null.
			if (ds.getDataPointCount() <= 0 || ds.isSeriesNullType4Gantt(0)) {
				//必须要判断一下,看此序列是否整列数据都为空,若都为空则不增加图例
				continue;
			}
			// Colors are recreated for each series and passed to the plan and progress items for
			// condition lookup.
			Color[] colors = glyph.createColors4Series();
			// Indices 1 to 4 gate, in order, the plan, real start, real end and progress entries,
			// so each series adds up to four items.
			if(!ds.isSeriesNullType4Gantt(1)){
				gbList.add(createPlanItem(glyph.getSeries(i), seriesSize, colors));
			}

			if(!ds.isSeriesNullType4Gantt(2)){
				gbList.add(createRealStartItem(glyph.getSeries(i), seriesSize));
			}

			if(!ds.isSeriesNullType4Gantt(3)){
				gbList.add(createRealEndItem(glyph.getSeries(i), seriesSize));
			}

			if(!ds.isSeriesNullType4Gantt(4)){
				gbList.add(createProgressItem(glyph.getSeries(i), seriesSize, colors));
			}
		}

		return gbList.toArray(new LegendItem[gbList.size()]);
	}
	
	private LegendItem createPlanItem(DataSeries ds, int seriesSize, Color[] colors) {
		String seriesName = "";
		// Names get a "series-" prefix only when there is more than one series, so entries from
		// different IDs stay distinct.
		if (seriesSize > DEFAULT_ID_COUNT) {
			seriesName = ds.getSeriesName() + "-";
		}
		LegendItem item = new LegendItem(seriesName
				+ Inter.getLocText("ChartF-Gantt-PlanTime"));
		// Color and alpha come from the series' condition collection; the plan marker uses a
		// desaturated version of the series color.
		AttrColor color = (AttrColor) getConditionCollection().getDataSeriesCondition(
				AttrColor.class, ds, colors);
		AttrAlpha alpha = (AttrAlpha) getConditionCollection().getDataSeriesCondition(
				AttrAlpha.class, ds, colors);
		Marker marker = new SquareFilledMarker();
		marker.setBackground(ColorBackground.getInstance(ChartBaseUtils.saturationDown(color.getSeriesColor())));
		LineMarkerIcon icon = new LineMarkerIcon(null, 0,
				marker);
		icon.setAlpha(alpha.getAlpha());
		item.setLineMarkerIcon(icon);

		return item;
	}

	
	private LegendItem createRealStartItem(DataSeries ds, int seriesSize) {
		String seriesName = "";
		if (seriesSize > DEFAULT_ID_COUNT) {
			seriesName = ds.getSeriesName() + "-";
		}
		LegendItem item = new LegendItem(seriesName
				+ Inter.getLocText("ChartF-Gantt-RealStart"));
		// Real-start entries use a fixed black triangle with no condition lookup or alpha.
		Marker marker = new TriangleFilledMarker();
		marker.setBackground(ColorBackground.getInstance(Color.black));
		LineMarkerIcon icon = new LineMarkerIcon(null, 0,
				marker);
		item.setLineMarkerIcon(icon);

		return item;
	}

	private LegendItem createProgressItem(DataSeries ds, int seriesSize, Color[] colors) {
		String seriesName = "";
		if (seriesSize > DEFAULT_ID_COUNT) {
			seriesName = ds.getSeriesName() + "-";
		}
		LegendItem item = new LegendItem(seriesName
				+ Inter.getLocText("ChartF-Gantt-Progress"));
		AttrColor color = (AttrColor) getConditionCollection().getDataSeriesCondition(
				AttrColor.class, ds, colors);
		AttrAlpha alpha = (AttrAlpha) getConditionCollection().getDataSeriesCondition(
				AttrAlpha.class, ds, colors);
		Marker marker = new SquareFilledMarker();
		// Progress uses the series color as is, unlike the desaturated plan color.
		marker.setBackground(ColorBackground.getInstance(color.getSeriesColor()));
		LineMarkerIcon icon = new LineMarkerIcon(null, 0,
				marker);
		icon.setAlpha(alpha.getAlpha());
		item.setLineMarkerIcon(icon);

		return item;
	}

	private LegendItem createRealEndItem(DataSeries ds, int seriesSize) {
		String seriesName = "";
		if (seriesSize > DEFAULT_ID_COUNT) {
			seriesName = ds.getSeriesName() + "-";
		}
		LegendItem item = new LegendItem(seriesName
				+ Inter.getLocText("ChartF-Gantt-RealEndTime"));
		// Real-end entries use a fixed RGB diamond, independent of the series conditions.
		Marker marker = new DiamondFilledMarker();
		marker.setBackground(ColorBackground.getInstance(new Color(122, 225,
				108)));
		LineMarkerIcon icon = new LineMarkerIcon(null, 0,
				marker);
		item.setLineMarkerIcon(icon);

		return item;
	}

	/**
	 * 判断传入的绘图是否为甘特图类型
	 * 
	 * @param plot
	 *            绘图
	 * @return 是甘特图则true
	 */
	public boolean matchPlotType(Plot plot) {
		return plot instanceof GanttPlot;
	}

	/**
	 * 返回默认的图表数据。
	 * 
	 * @return 默认图表数据。
	 */
	public ChartData defaultChartData() {
		return GANTT_DATA;
	}

	// //////////////////////////////////////////////////////
	// 产生xml格式的代码
	// //////////////////////////////////////////////////////

	/**
	 * 将该长方形绘图的设置写入到XML文件中去
	 * 
	 * @param writer
	 *            将属性写入XML流中去。
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// The parent writes its settings nested inside this plot's own tag.
		super.writeXML(writer);
		writer.end();
	}

	/**
	 * 将该长方形绘图的设置从XML文件中读出来
	 * 
	 * @param reader
	 *            读入流中的XML数据并得到相应的属性
	 */
	public void readXML(XMLableReader reader) {
		// The parent reads first on every reader event; only child nodes are then checked for axis
		// tags.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if (tag.equals("CategoryAxis")) {
				// A CategoryAxis child restores the y axis, and a DateAxis child is read into a
				// CategoryAxis for the x axis, matching the constructor's axis types.
				setyAxis((Axis) reader.readXMLObject(new CategoryAxis()));
			} else if (tag.equals("DateAxis")) {
				setxAxis((Axis) reader.readXMLObject(new CategoryAxis()));
			}
		}
	}

	/**
	 * 克隆
	 * 
	 * @return 返回克隆对象
	 * @throws CloneNotSupportedException
	 *             异常
	 */
	public Object clone() throws CloneNotSupportedException {
		return (GanttPlot) super.clone();
	}

	/**
	 * 比较两个对象是否相等
	 * 
	 * @param obj
	 *            对象
	 * @return 相等则true,不等则false
	 */
	public boolean equals(Object obj) {
		// Adds no fields of its own, so equality is the type check plus the parent's comparison.
		if (obj instanceof GanttPlot && super.equals(obj)) {
			return true;
		}
		return false;
	}

	/**
	 * 本类对象是否支持d2d（FRChart）中的dataSeriesAttr
	 * 
	 * @return 是否支持dataSeriesAttr
	 */
	public boolean isSurpportDataSeriesAttr() {
		return false;
	}

	public boolean isSurpportTooltipInInteractivePane() {
		return false;
	}
}
