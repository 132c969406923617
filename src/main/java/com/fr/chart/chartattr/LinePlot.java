/*
 * A category plot for stacked and unstacked line charts that adds a curve flag, line-style legend
 * icons, a GUI match on marker type and sample data. createPlotGlyph installs the series, then the
 * axes, then marks the x axis to draw between ticks, and the curve flag is copied into the
 * LinePlotGlyph during the install step. XML is written under a "CategoryPlot" tag with a "Show"
 * child holding only the curve flag; reading also turns older showLine and showMarker attributes
 * into condition changes.
 */
package com.fr.chart.chartattr;

import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 非堆栈折线、堆栈折线、百分比堆栈折线 (去掉百分比)
 */
public class LinePlot extends CategoryPlot {

	private static final long serialVersionUID = 8277372084403680598L;

	// 系列名字
	private static final Object[] LINE_SERIES_NAME = { "N", "C" };

	// 数据
	private static final Object[][] LINE_VALUE = {
			{ "5", "40", "18", "14", "70", "85" },
			{ "36", "75", "53", "57", "40", "45" } };

	private boolean isCurve = false; // 是否是曲线
	
	/**
	 * 构造函数
	 */
	public LinePlot() {
		
	}

	/**
	 * 构造函数
	 */
	public LinePlot(boolean isStacked) {
		// Sets the stacking flag kept by the parent class; the no-argument constructor keeps its
		// default.
		this.isStacked = isStacked;
	}

	/**
	 * 返回是否支持趋势线
	 * 
	 * @return 是否支持
	 */
	public boolean isSupportTrendLine() {
		// Trend lines are offered only for unstacked lines.
		return !this.isStacked();
	}
	
	/**
	 * 是否surport x轴上拖动轴下缩放
	 */
	public boolean isSurpportZoomCategoryAxis() {
		return true;
	}
	
	
	/**
	 * 生成图形原件
	 * 
	 * @param data
	 *            图表数据
	 * @return 图形原件
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		LinePlotGlyph lg = new LinePlotGlyph();
		// Series are installed before the axes, and setDrawBetweenTick relies on installAxisGlyph
		// having set the x-axis glyph.
		install4PlotGlyph(lg, data);

		installAxisGlyph(lg, data);
		
		lg.getxAxisGlyph().setDrawBetweenTick(true);

		return lg;
	}

	/**
	 * 生成图形原件
	 * 
	 * @param glyph
	 *            图形原件
	 * @param data
	 *            图表数据
	 */
	public void install4PlotGlyph(LinePlotGlyph glyph, ChartData data) {
		super.install4PlotGlyph(glyph, data);
		// The curve flag is copied after the parent install so the glyph draws smoothed or
		// straight segments.
		glyph.setCurve(isCurve);
	}

	/**
	 * 设置是否为曲线
	 * 
	 * @param _isCurve
	 *            是否为曲线
	 */
	public void setCurve(boolean _isCurve) {
		this.isCurve = _isCurve;
	}

	/**
	 * 返回是否为曲线
	 * 
	 * @return 是否为曲线
	 */
	public boolean isCurve() {
		return isCurve;
	}

	/**
	 * 创建图例标记图标
	 * 
	 * @param ds
	 *            绘图系列中的数据集合
	 * @param colors
	 *            系列颜色
	 * @return 图例中用于标记数据的图标
	 */
	protected LineMarkerIcon getLegendMarkerIcon(DataSeries ds, Color[] colors) {
		return getLegendMarkerIcon4Line(ds, colors);
	}

	/**
	 * 在gui(不包括数据分析)上比较两个plot是否一致
	 * @param plot 绘图背景
	 * @return 相等则true,不等则false
	 */
	public boolean match4GUI(Plot plot) {
		if(plot == null){
			return false;
		}
		// thisMKCond is the other plot's marker-type condition and MKCond this plot's own.
		DataSeriesCondition thisMKCond = plot.exsitMarkerType();
		DataSeriesCondition MKCond = exsitMarkerType();
		// When the other plot has no marker condition, this plot matches only if its own marker
		// type equals Marker.RoundFilledMarker, using null when it has no condition; otherwise
		// both conditions must be equal.
		return super.match4GUI(plot) &&
				(
				   thisMKCond == null ?
						   	ComparatorUtils.equals(
								MKCond == null
								? null
								: ((AttrMarkerType) MKCond).getMarkerType()
		                             ,
		                            Marker.RoundFilledMarker)
					: ComparatorUtils.equals(MKCond, thisMKCond)
			    ) ;
	}

	/**
	 * 判断传入的绘图是否为折线图类型
	 * 
	 * @param plot
	 *            绘图
	 * @return 是折线图则true
	 */
	public boolean matchPlotType(Plot plot) {
		return plot instanceof LinePlot;
	}

	/**
	 * 返回默认的图表数据。
	 * 
	 * @return 默认图表数据。
	 */
	public ChartData defaultChartData() {
		// Picks date-valued or string categories for the sample data according to the x axis's
		// isDate flag.
		return ((CategoryAxis)getxAxis()).isDate() ?  new NormalChartData(ChartUtils.LONG_CATEGORY_DATE, LINE_SERIES_NAME,
				LINE_VALUE)
		: new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, LINE_SERIES_NAME,
				LINE_VALUE);
	}

	/**
	 * 读取xml标记，属性文件的表现
	 * 
	 * @param reader
	 *            xml输入流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			if ("Show".equals(reader.getTagName())) {
				// Older files stored showLine and showMarker here; a false value is turned into a
				// condition change, with true for line and false for marker.
				this.setCurve(reader.getAttrAsBoolean("Curve", false));
				//读出来的是属性，这下兼容一下
				boolean showLine = reader.getAttrAsBoolean("showLine", true);
				if(!showLine){
					ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(),true);
				}
				boolean showMarker = reader.getAttrAsBoolean("showMarker", true);
				if(!showMarker){
					ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(),false);
				}
			}
			
			// 折线图y轴不使用百分比显示
			if (this.getyAxis() != null){
				this.getyAxis().setPercentage(false);
			}
			
		}
	}

	/**
	 * 设置xml标记，属性文件的表现
	 * 
	 * @param writer
	 *            xml输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Written under the shared "CategoryPlot" tag; showLine and showMarker are never written
		// back.
		writer.startTAG("CategoryPlot");
		super.writeXML(writer);
		writer.startTAG("Show").attr("Curve", isCurve).end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return (LinePlot) super.clone();
	}

	/**
	 * 比较两个对象是否相等
	 * 
	 * @param obj
	 *            对象
	 * @return 相等则true,不等则false
	 */
	public boolean equals(Object obj) {
		if (obj instanceof LinePlot && super.equals(obj)) {
			// Beyond the parent's comparison, two line plots must also agree on the curve flag.
			return ((LinePlot) obj).isCurve() == this.isCurve;
		}
		return false;
	}
}
