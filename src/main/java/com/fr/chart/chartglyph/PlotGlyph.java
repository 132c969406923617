/*
 * Base class for chart plot areas. It holds the data series, the condition collection, and the
 * fill and hot-link settings, and it gives subclasses shared helpers for percentage and stacked
 * values, trend lines, label placement and drawing. Subclasses lay out shapes and labels through
 * layoutDataSeriesGlyph, using coordinates relative to the plot's top-left corner. draw then moves
 * the graphics origin to that corner and paints the series in getDrawSequence order, then every
 * trend line, then every label. Several helpers act differently when this object is a
 * RectanglePlotGlyph, which supplies the axes.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 绘图区图元: 数据系列, 条件属性与绘图区的样式. 系列以绘图区左上角为原点布局与绘制.
 */
public abstract class PlotGlyph extends GeneralGlyph {
	private static final long serialVersionUID = -6606167911298458186L;

	/**
	 * 标签之间, 标签与图形之间的空隙
	 */
	protected static final double LABEL_GAP = 2;

	private RectangularShape bounds;
	/**
	 * Holds the DataSeries in series-index order; every index-based helper here reads this list.
	 */
	private List seriesList = new ArrayList();
	private ConditionCollection conditionCollection = new ConditionCollection();
	private NameJavaScriptGroup hotHyperLink;
	private AttrContents hotTooltipStyle;
	private boolean isNullValueBreak = true;
	private int autoRefreshPerSecond = 0;
	private AttrFillStyle plotFillStyle = new AttrFillStyle();
	protected int plotStyle = 0;

	public PlotGlyph() {
	}

	/**
	 * 布置各系列的形状与标签
	 */
	public abstract void layoutDataSeriesGlyph(int resolution);

	/**
	 * 前端画这种绘图区时用的类型名
	 */
	public abstract String getPlotGlyphType();

	/**
	 * 布置坐标轴, 没有坐标轴的绘图区什么也不做
	 */
	public void layoutAxisGlyph(int resolution) {
	}

	// ---- 区域 ----

	/**
	 * 绘图区的边界, 返回副本, 调用者可以随意修改
	 */
	public Rectangle2D getBounds() {
		if (bounds == null) {
			return null;
		}
		// Returns a new rectangle, so changing it does not move the plot; returns null until
		// setBounds is called.
		return (Rectangle2D) bounds.getFrame().clone();
	}

	public void setBounds(RectangularShape bounds) {
		this.bounds = bounds;
	}

	public Shape getShape() {
		return bounds;
	}

	/**
	 * 背景与边框按绘图区本身画
	 */
	public Shape getOutline4Fill() {
		return bounds;
	}

	public Iterator selectableChildren() {
		// Iterates over a copy, so adding or clearing series during the iteration does not disturb
		// it.
		return new ArrayList(seriesList).iterator();
	}

	// ---- 系列 ----

	public void addSeries(DataSeries series) {
		seriesList.add(series);
	}

	public DataSeries getSeries(int index) {
		// An index out of range gives null instead of throwing.
		if (index < 0 || index >= seriesList.size()) {
			return null;
		}
		return (DataSeries) seriesList.get(index);
	}

	public int getSeriesSize() {
		return seriesList.size();
	}

	public void clearSeries() {
		seriesList.clear();
	}

	/**
	 * 分类数: 各系列中数据点最多的个数
	 */
	public int getCategoryCount() {
		int count = 0;
		for (int i = 0; i < getSeriesSize(); i++) {
			// Series may differ in length: series with 3 and 5 points give 5 categories. The count
			// is zero when there are no series.
			count = Math.max(count, getSeries(i).getDataPointCount());
		}
		return count;
	}

	/**
	 * 画系列的顺序
	 */
	public int[] getDrawSequence() {
		// Defaults to index order; draw follows this array, so a subclass can override it to
		// change which series is painted on top.
		int[] sequence = new int[getSeriesSize()];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = i;
		}
		return sequence;
	}

	// ---- 属性 ----

	public ConditionCollection getConditionCollection() {
		return conditionCollection;
	}

	public void setConditionCollection(ConditionCollection conditionCollection) {
		this.conditionCollection = conditionCollection;
	}

	public NameJavaScriptGroup getHotHyperLink() {
		return hotHyperLink;
	}

	public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
		this.hotHyperLink = hotHyperLink;
	}

	public AttrContents getHotTooltipStyle() {
		return hotTooltipStyle;
	}

	public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
		this.hotTooltipStyle = hotTooltipStyle;
	}

	public boolean isNullValueBreak() {
		return isNullValueBreak;
	}

	public void setIsNullValueBreak(boolean isNullValueBreak) {
		this.isNullValueBreak = isNullValueBreak;
	}

	public int getAutoRefreshPerSecond() {
		return autoRefreshPerSecond;
	}

	public void setAutoRefreshPerSecond(int autoRefreshPerSecond) {
		this.autoRefreshPerSecond = autoRefreshPerSecond;
	}

	public AttrFillStyle getPlotFillStyle() {
		return plotFillStyle;
	}

	public void setPlotFillStyle(AttrFillStyle plotFillStyle) {
		this.plotFillStyle = plotFillStyle;
	}

	public int getPlotStyle() {
		return plotStyle;
	}

	public void setPlotStyle(int plotStyle) {
		this.plotStyle = plotStyle;
	}

	/**
	 * 每个系列一个颜色
	 */
	public Color[] createColors4Series() {
		return ChartBaseUtils.createFillColorArray(plotFillStyle, getSeriesSize());
	}

	/**
	 * 每个分类一个颜色
	 */
	public Color[] createColors4Cate() {
		return ChartBaseUtils.createFillColorArray(plotFillStyle, getCategoryCount());
	}

	// ---- 数值 ----

	private DataPoint getDataPoint(int seriesIndex, int categoryIndex) {
		DataSeries series = getSeries(seriesIndex);
		// A shorter series simply has no point at the missing category.
		if (series == null || categoryIndex < 0 || categoryIndex >= series.getDataPointCount()) {
			return null;
		}
		return series.getDataPoint(categoryIndex);
	}

	private double getValue(int seriesIndex, int categoryIndex) {
		DataPoint dp = getDataPoint(seriesIndex, categoryIndex);
		// Missing and null points count as 0 in every sum below.
		return dp == null || dp.isValueIsNull() ? 0 : dp.getValue();
	}

	/**
	 * 数据点画出来的值: 系列在百分比坐标轴上时为它在所在分类中所占的比例(按绝对值, 分类之和为0时为0),
	 * 否则就是它的值.
	 */
	public double getDataPointPercentValue(int seriesIndex, int categoryIndex) {
		double value = getValue(seriesIndex, categoryIndex);
		if (!isPercentageSeries(seriesIndex)) {
			return value;
		}
		// For example, values 20, -30 and 50 in a category sum to 100 by absolute value, so the
		// second series plots at -0.3. A category whose sum is 0 plots every point at 0.
		double sum = 0;
		for (int i = 0; i < getSeriesSize(); i++) {
			sum += Math.abs(getValue(i, categoryIndex));
		}
		return sum == 0 ? 0 : value / sum;
	}

	private boolean isPercentageSeries(int seriesIndex) {
		// Only rectangle plots have axes, so every other plot never uses percentage values.
		if (!(this instanceof RectanglePlotGlyph)) {
			return false;
		}
		AxisGlyph axis = ((RectanglePlotGlyph) this).getSeriesAxisGlyph(seriesIndex);
		return axis instanceof NumberAxisGlyph && ((NumberAxisGlyph) axis).isPercentage();
	}

	/**
	 * 堆积柱形: 同一分类中之前的系列里正值(isNegative为false时)或负值之和
	 */
	public double getPreSum4Bar(int seriesIndex, int categoryIndex, boolean isNegative) {
		double sum = 0;
		for (int i = 0; i < seriesIndex; i++) {
			double v = getDataPointPercentValue(i, categoryIndex);
			// Zero counts as positive and joins the upward stack. For example, earlier values 4,
			// -2 and 3 give 7 for the positive stack and -2 for the negative one.
			if (isNegative ? v < 0 : v >= 0) {
				sum += v;
			}
		}
		return sum;
	}

	/**
	 * 堆积面积: 同一分类中之前所有系列的值之和
	 */
	public double getPreSum4Area(int seriesIndex, int categoryIndex) {
		double sum = 0;
		for (int i = 0; i < seriesIndex; i++) {
			// Unlike bars, positive and negative values are summed together, so 4, -2 and 3 give
			// 5.
			sum += getDataPointPercentValue(i, categoryIndex);
		}
		return sum;
	}

	// ---- 趋势线 ----

	private AttrTrendLine getTrendLine(int seriesIndex) {
		DataSeries series = getSeries(seriesIndex);
		// Without a series or a condition collection there is no trend line setting.
		if (series == null || conditionCollection == null) {
			return null;
		}
		return (AttrTrendLine) conditionCollection.getDataSeriesCondition(AttrTrendLine.class, series, new Color[0]);
	}

	/**
	 * 按系列的趋势线设置, 用(xs, ys)这些点(绘图区中的位置)拟合出趋势线加到系列上
	 */
	public void trendLineFitting(double[] xs, double[] ys, int seriesIndex) {
		DataSeries series = getSeries(seriesIndex);
		if (series == null) {
			return;
		}
		// Old trend lines are cleared first, so repeated layouts do not pile up lines, and a
		// series loses its lines whenever no fit is made.
		series.clearTrendLineGlyph();
		AttrTrendLine attrTrendLine = getTrendLine(seriesIndex);
		// Fewer than two points cannot define a line, so nothing is fitted.
		if (attrTrendLine == null || xs == null || ys == null || xs.length < 2) {
			return;
		}
		for (int i = 0; i < attrTrendLine.size(); i++) {
			ConditionTrendLine line = attrTrendLine.get(i);
			// Each configured line that has a line style becomes its own TrendLineGlyph.
			if (line != null && line.getLine() != null) {
				series.addTrendLineGlyph(new TrendLineGlyph(line, xs, ys));
			}
		}
	}

	/**
	 * 趋势线向前后预测时, 坐标轴的范围要加上预测的个数
	 */
	public void axisExtendsMaxMinValueWithTrendLine(AxisGlyph axis) {
		if (axis == null) {
			return;
		}
		int forward = 0;
		int backward = 0;
		for (int i = 0; i < getSeriesSize(); i++) {
			AttrTrendLine attrTrendLine = getTrendLine(i);
			for (int j = 0; attrTrendLine != null && j < attrTrendLine.size(); j++) {
				// The largest forward and backward counts across all series and lines decide how
				// far the axis extends.
				forward = Math.max(forward, attrTrendLine.get(j).getForward());
				backward = Math.max(backward, attrTrendLine.get(j).getBackward());
			}
		}
		if (forward > 0 || backward > 0) {
			// For example, an axis from 0 to 10 with forward 2 and backward 1 is re-initialised
			// with -1 and 12.
			axis.initMinMaxValue(axis.getMinValue() - backward, axis.getMaxValue() + forward);
		}
	}

	// ---- 标签 ----

	/**
	 * 按条件属性中的位置放置数据点的标签
	 */
	protected void dealDataPointLabel(DataPoint dataPoint, int resolution) {
		TextGlyph label = dataPoint.getDataLabel();
		if (label == null || dataPoint.getShape() == null) {
			return;
		}
		Dimension2D dim = label.preferredDimensionWithNoRotation(resolution);
		// Position 1 is used when no AttrContents condition applies.
		int position = 1;
		if (conditionCollection != null) {
			AttrContents contents = (AttrContents) conditionCollection.getDataSeriesCondition(AttrContents.class, dataPoint, null);
			if (contents != null) {
				position = contents.getPosition();
			}
		}
		// The label is placed against the bounding box of the point's shape.
		label.setBounds(getDataPointLabelBoundsWithPosition(dim, dataPoint.getShape().getBounds2D(), position));
	}

	/**
	 * 标签的位置: 默认在数据点的中间
	 */
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D dim, Rectangle2D bounds, int position) {
		// This base version ignores the position and centers the label; subclasses override it to
		// use the position.
		return new Rectangle2D.Double(bounds.getCenterX() - dim.getWidth() / 2, bounds.getCenterY() - dim.getHeight() / 2,
				dim.getWidth(), dim.getHeight());
	}

	/**
	 * 线型数据点的标签: 1上(默认), 2下, 3左, 4右, 5中间
	 */
	protected Rectangle2D getDataPointLabelBoundsWithPosition4Line(Dimension2D dim, Rectangle2D bounds, int position) {
		double w = dim.getWidth();
		double h = dim.getHeight();
		double cx = bounds.getCenterX();
		double cy = bounds.getCenterY();
		// For example, a 20 by 10 label on a point box centered at (50, 40) with top 35 goes to
		// (40, 23) for the default above position: x = 50 - 10, y = 35 - 10 - 2.
		switch (position) {
			case 2:
				return new Rectangle2D.Double(cx - w / 2, bounds.getMaxY() + LABEL_GAP, w, h);
			case 3:
				return new Rectangle2D.Double(bounds.getX() - w - LABEL_GAP, cy - h / 2, w, h);
			case 4:
				return new Rectangle2D.Double(bounds.getMaxX() + LABEL_GAP, cy - h / 2, w, h);
			case 5:
				return new Rectangle2D.Double(cx - w / 2, cy - h / 2, w, h);
			default:
				return new Rectangle2D.Double(cx - w / 2, bounds.getY() - h - LABEL_GAP, w, h);
		}
	}

	/**
	 * 依次检查各标签, 与之前的标签重叠的向上移开
	 */
	protected void dealLabelBoundsInOrder() {
		// Holds the area of every label placed so far. Earlier series and earlier points keep
		// their places, and later labels move away from them.
		GeneralPath placed = new GeneralPath();
		for (int i = 0; i < getSeriesSize(); i++) {
			DataSeries series = getSeries(i);
			for (int j = 0; j < series.getDataPointCount(); j++) {
				DataPoint dp = series.getDataPoint(j);
				TextGlyph label = dp.getDataLabel();
				// Labels of null-value points keep their bounds and are not added to the placed
				// area.
				if (label == null || label.getBounds() == null || dp.isValueIsNull()) {
					continue;
				}
				label.setBounds(avoidCoverLabelBounds(placed, label.getBounds()));
			}
		}
	}

	/**
	 * 把标签移到不与已放的区域重叠的位置, 并把它加到已放的区域中
	 */
	protected Rectangle2D avoidCoverLabelBounds(GeneralPath placed, Rectangle2D labelBounds) {
		Rectangle2D result = (Rectangle2D) labelBounds.clone();
		int tries = 0;
		// Each try lifts the label by half its height, for at most 100 tries, or 50 label heights
		// in all. A 12-pixel label moves 6 pixels per step.
		while (placed.intersects(result) && tries < 100) {
			result.setRect(result.getX(), result.getY() - result.getHeight() / 2, result.getWidth(), result.getHeight());
			tries++;
		}
		// The final rectangle is added even if it still overlaps after the last try, so later
		// labels avoid it too.
		placed.append(result, false);
		return result;
	}

	// ---- 数据表 ----

	/**
	 * 数据表: 有坐标轴的绘图区用数据表代替分类轴的标签
	 */
	public DataSheetGlyph createDataSheetGlyph(DataSheet dataSheet, LegendItem[] legendItems) {
		if (this instanceof RectanglePlotGlyph) {
			// Rectangle plots build the data sheet through their own method.
			return ((RectanglePlotGlyph) this).createSheetGlyphAndNotShowAxisGlyph(dataSheet, legendItems);
		}
		DataSheetGlyph sheetGlyph = new DataSheetGlyph(this, legendItems);
		sheetGlyph.setFont(dataSheet.getFont());
		sheetGlyph.setGeneralInfo(dataSheet);
		return sheetGlyph;
	}

	/**
	 * 数据表的列与分类轴对齐
	 */
	public void doLayout(DataSheetGlyph sheetGlyph) {
		if (!(this instanceof RectanglePlotGlyph) || bounds == null) {
			return;
		}
		AxisGlyph xAxis = ((RectanglePlotGlyph) this).getxAxisGlyph();
		if (xAxis == null || xAxis.getBounds() == null) {
			return;
		}
		// The axis bounds are relative to the plot, so the plot's x is added to give the sheet's
		// start in the coordinates of the whole chart.
		sheetGlyph.setBeginX(xAxis.getBounds().getX() + getBounds().getX());
		sheetGlyph.setUnitLength(xAxis.getUnitLen());
		sheetGlyph.setCrossValue(xAxis.getCrossValue());
		sheetGlyph.setArrowValue(xAxis.getArrowValue());
	}

	public double getPreGap4AxisRightUnit() {
		return 0;
	}

	public double getPreGap4AxisTopUnit() {
		return 0;
	}

	public double getPreLeft4DataSheet(int resolution) {
		return 0;
	}

	// ---- 画 ----

	/**
	 * 画绘图区的背景与边框
	 */
	public void drawInfo(Graphics g) {
		paint(g);
	}

	/**
	 * 按顺序画各系列, 再画趋势线与标签
	 */
	public void draw(Graphics g, int resolution) {
		// A plot without bounds is not drawn at all.
		if (bounds == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Rectangle2D rect = getBounds();
		// Series, trend lines and labels all use plot-relative coordinates, so the origin moves to
		// the plot corner here and is moved back at the end.
		g2d.translate(rect.getX(), rect.getY());
		int[] sequence = getDrawSequence();
		for (int i = 0; i < sequence.length; i++) {
			DataSeries series = getSeries(sequence[i]);
			if (series != null) {
				series.draw(g2d, resolution);
			}
		}
		// Trend lines come after every series, and labels after every trend line, so the labels
		// are never covered.
		for (int i = 0; i < getSeriesSize(); i++) {
			getSeries(i).drawTrendLine(g2d, i);
		}
		for (int i = 0; i < getSeriesSize(); i++) {
			getSeries(i).drawLabel(g2d, resolution);
		}
		g2d.translate(-rect.getX(), -rect.getY());
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof PlotGlyph)) {
			return false;
		}
		PlotGlyph other = (PlotGlyph) obj;
		return super.equals(obj) && other.isNullValueBreak == isNullValueBreak
				&& other.autoRefreshPerSecond == autoRefreshPerSecond && other.plotStyle == plotStyle
				&& ComparatorUtils.equals(other.seriesList, seriesList)
				&& ComparatorUtils.equals(other.conditionCollection, conditionCollection)
				&& ComparatorUtils.equals(other.hotTooltipStyle, hotTooltipStyle)
				&& ComparatorUtils.equals(other.plotFillStyle, plotFillStyle);
	}

	public Object clone() throws CloneNotSupportedException {
		PlotGlyph cloned = (PlotGlyph) super.clone();
		// Copies the bounds, every series, the conditions, the tooltip style and the fill style,
		// so the clone can be laid out without changing this plot.
		if (bounds != null) {
			cloned.bounds = (RectangularShape) bounds.clone();
		}
		cloned.seriesList = new ArrayList();
		for (int i = 0; i < seriesList.size(); i++) {
			cloned.seriesList.add(getSeries(i).clone());
		}
		if (conditionCollection != null) {
			cloned.conditionCollection = (ConditionCollection) conditionCollection.clone();
		}
		if (hotTooltipStyle != null) {
			cloned.hotTooltipStyle = (AttrContents) hotTooltipStyle.clone();
		}
		if (plotFillStyle != null) {
			cloned.plotFillStyle = (AttrFillStyle) plotFillStyle.clone();
		}
		return cloned;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("plotGlyphType", getPlotGlyphType());
		Rectangle2D rect = getBounds();
		if (rect != null) {
			jo.put("bounds", new JSONObject().put("x", rect.getX()).put("y", rect.getY())
					.put("width", rect.getWidth()).put("height", rect.getHeight()));
		}
		JSONArray series = new JSONArray();
		// The series array is passed to the condition collection's JSON output.
		DataSeries[] dss = new DataSeries[getSeriesSize()];
		for (int i = 0; i < getSeriesSize(); i++) {
			dss[i] = getSeries(i);
			series.put(getSeries(i).toJSONObject());
		}
		jo.put("series", series);
		if (conditionCollection != null) {
			jo.put("conditionCollection", conditionCollection.toJSONObject(dss));
		}
		if (hotTooltipStyle != null) {
			jo.put("hotTooltipStyle", hotTooltipStyle.toJSONObject());
		}
		jo.put("isNullValueBreak", isNullValueBreak);
		jo.put("autoRefreshPerSecond", autoRefreshPerSecond);
		jo.put("plotStyle", plotStyle);
		return jo;
	}
}
