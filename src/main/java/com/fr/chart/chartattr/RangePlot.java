/*
 * Holds the plot-area settings of a range chart, which are one value axis and a series width, and
 * turns them into a RangePlotGlyph for drawing. createPlotGlyph first copies the shared plot
 * settings and the width onto the glyph, then builds a range axis glyph from the value axis and
 * sizes it from the data's minimum and maximum. The same value axis is carried through XML reading
 * and writing, cloning, equality and formula handling, and getxAxis/setxAxis expose it as the x
 * axis.
 */
package com.fr.chart.chartattr;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RangeAxisGlyph;
import com.fr.chart.chartglyph.RangePlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * 范围图绘图区域属性设置,主要设置坐标轴和数据点样式
 * 
 * 
 */
public class RangePlot extends Plot  {

	private static final long serialVersionUID = -7011404700170399167L;

	/**
	 * Sample data with one category, made from the localized category label with 1 appended, and
	 * four series (minimum, maximum, average, current), each holding a single value;
	 * defaultChartData hands out this one shared instance to every caller.
	 */
	public static final NormalChartData RANGEDATA = new NormalChartData(
			new String[] { Inter.getLocText("StyleFormat-Category") + 1 }, new String[] {
					Inter.getLocText("DataFunction-Min"),
					Inter.getLocText("DataFunction-Max"),
					Inter.getLocText("Chart_Average_Value"),
					Inter.getLocText("Chart_Current_Value") }, new Object[][] {
					{ "6" }, { "30" }, { "18" }, { "24" } });

	private ValueAxis valueAxis;

	/**
	 * Defaults to 4 and is copied onto the glyph in install4PlotGlyph.
	 */
	private double seriesWidth = 4;

	public RangePlot() {
		super();
		// The constant arguments here and below are passed to ValueAxis as they stand; this sets
		// the axis position, clears the main grid colour and sets the grid and tick-mark styles.
		setValueAxis(new ValueAxis());
		getValueAxis().setPosition(3);
		
		// This local shadows the field but refers to the same axis object that was just set.
		ValueAxis valueAxis = getValueAxis();
		valueAxis.setMainGridColor(null);
		valueAxis.setMainGridStyle(0);
		valueAxis.setTickMarkType(3);
		valueAxis.setSecTickMarkType(3);
	}

	public void setValueAxis(ValueAxis valueAxis) {
		this.valueAxis = valueAxis;
	}

	public ValueAxis getValueAxis() {
		return valueAxis;
	}

	/**
	 * 设置数据点大小
	 * 
	 * @param seriesWidth
	 */
	public void setSeriesWidth(double seriesWidth) {
		this.seriesWidth = seriesWidth;
	}

	/**
	 * 返回数据点大小
	 */
	public double getSeriesWidth() {
		return seriesWidth;
	}

	public PlotGlyph createPlotGlyph(ChartData data) {
		RangePlotGlyph glyph = new RangePlotGlyph();
		// Shared settings and the width go on first, then the axis glyph is attached;
		// createAxisGlyph reads the valueAxis field, so a value axis set to null makes it throw
		// NullPointerException.
		install4PlotGlyph(glyph, data);
		createAxisGlyph(glyph, data);

		return glyph;
	}

	public void install4PlotGlyph(RangePlotGlyph glyph, ChartData data) {
		super.install4PlotGlyph(glyph, data);
		glyph.setSeriesWidth(seriesWidth);
	}
	
	public void createAxisGlyph(RangePlotGlyph glyph, ChartData data) {
		RangePlotGlyph rangePlotGlyph = glyph;
		RangeAxisGlyph rangeAxisGlyph = valueAxis.createRangeAxisGlyph();
		rangePlotGlyph.setRangeAxisGlyph(rangeAxisGlyph);
		// Tagged as an x axis, matching getxAxis, which returns this same value axis.
		rangeAxisGlyph.setAxisType("xAxis");

		// The minimum takes the axis's log flag into account, and both bounds are read from the
		// data on the "LEFT" side.
		rangeAxisGlyph.initMinMaxValue(getMinValueFromData(data,
				valueAxis.isLog(), "LEFT"), getMaxValueFromData(data,
				"LEFT"));
	}

	public boolean matchPlotType(Plot plot) {
		return plot instanceof RangePlot;
	}

	public ChartData defaultChartData() {
		return RANGEDATA;
	}

	public int[] getInteractivePaneArrayThatNotSurpport() {
		return new int[] { 2 };
	}
	
	/**
	 * 读取XML
	 */
	public void readXML(XMLableReader reader) {
		// Runs once per XML node; super handles the shared tags first, and this method then looks
		// only at the ValueAxis and SeriesWidth child tags.
		super.readXML(reader);

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String uiClass = null;
			if ("ValueAxis".equals(tagName)) {
				uiClass = reader.getAttrAsString("class", null);
				// The axis is replaced only when the class attribute ends with ".ValueAxis"; with
				// any other class or no class, the current axis stays.
				if (uiClass != null && uiClass.endsWith(".ValueAxis")) {
					valueAxis = (ValueAxis) reader.readXMLObject(new ValueAxis());
				}
			}
			
			String stringVal = null;
			if ("SeriesWidth".equals(tagName)) {
				stringVal = reader.getAttrAsString("value", null);
				if (stringVal != null) {
					// A value that is not numeric makes Double.valueOf throw
					// NumberFormatException; a missing attribute leaves the width unchanged.
					setSeriesWidth(Double.valueOf(stringVal).doubleValue());
				}
			}
		}
	}

	/**
	 * 输出XMl
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The whole plot is wrapped in a Plot tag, and the width is written before the axis; the
		// axis writes itself directly, not inside a wrapping tag.
		writer.startTAG("Plot");
		super.writeXML(writer);
		writer.startTAG("SeriesWidth").attr("value", getSeriesWidth()).end();
		if (valueAxis != null) {
			valueAxis.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Copies the axis so that the clone and the original never share it.
		RangePlot plot = (RangePlot) super.clone();
		if (valueAxis != null) {
			plot.valueAxis = (ValueAxis) valueAxis.clone();
		}
		return plot;
	}

	/**
	 * 判断两个RangePlot是否相等
	 */
	public boolean equals(Object o) {
		return o instanceof RangePlot && super.equals(o)
				&& ((RangePlot) o).getSeriesWidth() == seriesWidth
				&& ComparatorUtils.equals(((RangePlot) o).getValueAxis(), valueAxis);

	}
	
	/**
	 * 处理表达式
	 * 
	 * @param calculator
	 *            计算器
	 */
	public void dealFormula(Calculator calculator) {
		// Forwards to the axis after super; buidExecuteSequenceList and modFormulaString below
		// follow the same order.
		super.dealFormula(calculator);
		if (valueAxis != null) {
			valueAxis.dealFormula(calculator);
		}
	}

	/**
	 * 创建执行序列
	 * 
	 * @param executeSequenceList
	 *            执行序列列表
	 * @param calculator
	 *            计算器
	 */
	public void buidExecuteSequenceList(List executeSequenceList,
			Calculator calculator) {
		super.buidExecuteSequenceList(executeSequenceList, calculator);
		if (valueAxis != null) {
			valueAxis.buidExecuteSequenceList(executeSequenceList, calculator);
		}
	}
	
	/**
	 * 修改公式快照
	 * 
	 * @param m
	 *            修改列对象
	 */
	public void modFormulaString(MOD_COLUMN_ROW m) {
		super.modFormulaString(m);
		if (valueAxis != null) {
			valueAxis.modFormulaString(m);
		}
	}

	/**
	 * 得到坐标轴
	 */
	public Axis getxAxis() {
		return valueAxis;
	}

	/**
	 * 设置坐标轴
	 */
	public void setxAxis(Axis xAxis) {
		// Any argument that is not a ValueAxis, null included, is ignored, so the value axis is
		// kept.
		if (xAxis instanceof ValueAxis) {
			this.valueAxis = (ValueAxis)xAxis;
		}
	}
}
