/*
 * Base for chart axes: it holds an axis's style, value range and units, lays the axis out against
 * the plot area, maps values to points and draws the line, arrow, ticks, labels and title. Layout
 * runs in order. initMinMaxValue fixes the range and units, dealPlotBoundsWithAxisLabel shrinks
 * the plot for labels and title and records the end label sizes, and
 * dealPlotBoundsWithLabelInHorizontal trims room for overhanging end labels. calculateAxisGlyph
 * then sets the origin and length and has the subclass compute unitLength; only after that do
 * getPoint2D and draw give meaningful positions.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 坐标轴图元.
 * <p>
 * 坐标轴的bounds与绘图区同大, 以绘图区左上角为原点; originPoint是轴的起点(交叉点), 也在这个坐标系里.
 * 左右(2, 4)的轴向上增长, 上下(1, 3)的轴向右增长. 标签画在bounds之外.
 */
public abstract class AxisGlyph extends GeneralGlyph {
	private static final long serialVersionUID = 7326196128389215006L;

	/**
	 * Positions name the plot side the axis sits on; any value other than LEFT, RIGHT or TOP is
	 * laid out like BOTTOM.
	 */
	public static final int TOP = 1;
	public static final int LEFT = 2;
	public static final int BOTTOM = 3;
	public static final int RIGHT = 4;

	/**
	 * 刻度线类型: 无, 内, 外, 交叉
	 */
	public static final int TICK_MARK_NONE = 0;
	public static final int TICK_MARK_INSIDE = 1;
	public static final int TICK_MARK_OUTSIDE = 2;
	public static final int TICK_MARK_CROSS = 3;

	/**
	 * 标签与刻度之间的空隙
	 */
	protected static final double LABEL_GAP = 2;
	/**
	 * Distance from the end of the axis line to the arrow tip; the arrow's base reaches half this
	 * length to each side of the line's end.
	 */
	private static final double ARROW_LENGTH = 8;

	protected int position = BOTTOM;
	protected TextAttr textAttr = new TextAttr();
	protected Format format;
	protected Color lineColor = Color.gray;
	/**
	 * Passed to GraphHelper.getStroke for the axis line; 0 turns off the line and the arrow.
	 */
	private int lineStyle = 1;
	private int tickMarkType = TICK_MARK_OUTSIDE;
	private int secTickMarkType = TICK_MARK_NONE;
	private int mainGridStyle = 0;
	private Color mainGridColor;

	protected double minValue = 0;
	protected double maxValue = 0;
	/**
	 * BigDecimal keeps the main tick step exact; the default secUnit of 0.2 is one fifth of this
	 * default, the same ratio initMinMaxValue uses.
	 */
	protected BigDecimal mainUnit = new BigDecimal("1");
	private double secUnit = 0.2;
	/**
	 * When a flag is set, initMinMaxValue leaves the matching user value alone instead of
	 * replacing it with a data-driven one.
	 */
	private boolean isCustomMinValue = false;
	private boolean isCustomMaxValue = false;
	private boolean isCustomMainUnit = false;
	private boolean isCustomSecUnit = false;

	protected boolean isShowAxisLabel = true;
	private boolean isArrowShow = false;
	private boolean isDrawBetweenTick = true;
	private int labelNumber = 0;
	private double axisLabelWidth = 0;
	private String axisType;

	protected TextGlyph titleGlyph;
	/**
	 * Sizes measured during layout: titleDim by calculateTitleDimesion, and the start and end
	 * label sizes by the subclass's label measurement; the horizontal trim reads the latter two.
	 */
	protected Dimension2D titleDim = new DoubleDimension2D(0, 0);
	protected Dimension2D startLabelDim = new DoubleDimension2D(0, 0);
	protected Dimension2D endLabelDim = new DoubleDimension2D(0, 0);

	/**
	 * Axis length in pixels and pixels per value unit; getPoint2D multiplies a value's distance
	 * from the cross value by unitLength.
	 */
	protected double axisLength = 0;
	protected double unitLength = 1;
	protected Point2D originPoint = new Point2D.Double(0, 0);
	/**
	 * bounds is the plot area moved to (0, 0). plotZeroBounds is the reference plot area that the
	 * horizontal trim measures existing margins against. plotLastBounds is a copy of the final
	 * plot area, taken in calculateAxisGlyph.
	 */
	protected Rectangle2D bounds;
	protected Rectangle2D plotZeroBounds;
	protected Rectangle2D plotLastBounds;

	public AxisGlyph() {
	}

	/**
	 * 前端画这种坐标轴时用的类型名
	 */
	public abstract String getJSAxisType();

	/**
	 * 算出标签在垂直于轴方向上占的最大尺寸, 同时记下首尾标签的尺寸
	 */
	protected abstract double getMaxLabelWidthAndInitStartEndLabelDim(int dpi);

	/**
	 * 根据轴长计算每单位的长度
	 */
	protected abstract void calculateAxisLengthUnit();

	/**
	 * 画刻度与标签
	 */
	protected abstract void drawTicks(Graphics g, int dpi);

	/**
	 * 画绘图区中的网格线
	 */
	public abstract void drawAxisGrid(Graphics g);

	public abstract double getCrossValue();

	public abstract double getArrowValue();

	/**
	 * 数据表在左侧时, 这条轴在左边需要的宽度
	 */
	public abstract double getPreLeftWidth4DataSheet(int dpi);

	/**
	 * 设置最大最小值; 不是自定义的单位按范围算出.
	 */
	public void initMinMaxValue(double minValue, double maxValue) {
		// Custom values win. The range is filled first so the computed main unit uses the final
		// min and max, and the secondary unit then follows the final main unit; for example, a
		// main unit of 10 gives a secondary unit of 2.
		if (!isCustomMinValue) {
			this.minValue = minValue;
		}
		if (!isCustomMaxValue) {
			this.maxValue = maxValue;
		}
		if (!isCustomMainUnit) {
			this.mainUnit = com.fr.chart.chartglyph.AxisHelper.calculateIncrement(this.minValue, this.maxValue);
		}
		if (!isCustomSecUnit) {
			this.secUnit = mainUnit.doubleValue() / 5;
		}
	}

	// ---- 属性 ----

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public TextAttr getTextAttr() {
		return textAttr;
	}

	public void setTextAttr(TextAttr textAttr) {
		// The setter never stores null, so measuring and drawing can use the text style without a
		// check.
		this.textAttr = textAttr == null ? new TextAttr() : textAttr;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public int getTickMarkType() {
		return tickMarkType;
	}

	public void setTickMarkType(int tickMarkType) {
		this.tickMarkType = tickMarkType;
	}

	public int getSecTickMarkType() {
		return secTickMarkType;
	}

	public void setSecTickMarkType(int secTickMarkType) {
		this.secTickMarkType = secTickMarkType;
	}

	public int getMainGridStyle() {
		return mainGridStyle;
	}

	public void setMainGridStyle(int mainGridStyle) {
		this.mainGridStyle = mainGridStyle;
	}

	public Color getMainGridColor() {
		return mainGridColor;
	}

	public void setMainGridColor(Color mainGridColor) {
		this.mainGridColor = mainGridColor;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMainUnit() {
		// null reads as 0, which makes getTickSamplingTime return 1 and label offsets add nothing.
		return mainUnit == null ? 0 : mainUnit.doubleValue();
	}

	public BigDecimal getBigDecimalMainUnit() {
		return mainUnit;
	}

	public void setMainUnit(BigDecimal mainUnit) {
		this.mainUnit = mainUnit;
	}

	public double getSecUnit() {
		return secUnit;
	}

	public void setSecUnit(double secUnit) {
		this.secUnit = secUnit;
	}

	public boolean isCustomMinValue() {
		return isCustomMinValue;
	}

	public void setCustomMinValue(boolean isCustomMinValue) {
		this.isCustomMinValue = isCustomMinValue;
	}

	public boolean isCustomMaxValue() {
		return isCustomMaxValue;
	}

	public void setCustomMaxValue(boolean isCustomMaxValue) {
		this.isCustomMaxValue = isCustomMaxValue;
	}

	public boolean isCustomMainUnit() {
		return isCustomMainUnit;
	}

	public void setCustomMainUnit(boolean isCustomMainUnit) {
		this.isCustomMainUnit = isCustomMainUnit;
	}

	public boolean isCustomSecUnit() {
		return isCustomSecUnit;
	}

	public void setCustomSecUnit(boolean isCustomSecUnit) {
		this.isCustomSecUnit = isCustomSecUnit;
	}

	public boolean isShowAxisLabel() {
		return isShowAxisLabel;
	}

	public void setShowAxisLabel(boolean isShowAxisLabel) {
		this.isShowAxisLabel = isShowAxisLabel;
	}

	public boolean isArrowShow() {
		return isArrowShow;
	}

	public void setArrowShow(boolean isArrowShow) {
		this.isArrowShow = isArrowShow;
	}

	public boolean isDrawBetweenTick() {
		return isDrawBetweenTick;
	}

	public void setDrawBetweenTick(boolean isDrawBetweenTick) {
		this.isDrawBetweenTick = isDrawBetweenTick;
	}

	/**
	 * 每隔几个画一个标签, 0为自动
	 */
	public int getLabelNumber() {
		return labelNumber;
	}

	public void setLabelNumber(int labelNumber) {
		this.labelNumber = labelNumber;
	}

	public double getAxisLabelWidth() {
		return axisLabelWidth;
	}

	public void setAxisLabelWidth(double axisLabelWidth) {
		this.axisLabelWidth = axisLabelWidth;
	}

	public String getAxisType() {
		return axisType;
	}

	public void setAxisType(String axisType) {
		this.axisType = axisType;
	}

	public TextGlyph getTitleGlyph() {
		return titleGlyph;
	}

	public void setTitleGlyph(TextGlyph titleGlyph) {
		this.titleGlyph = titleGlyph;
	}

	/**
	 * 数值轴才有对数与单位, 其它轴没有
	 */
	public boolean isLog() {
		return false;
	}

	public String getShowUnit() {
		return null;
	}

	// ---- 几何 ----

	public Rectangle2D getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle2D bounds) {
		// Stores a copy, so later changes to the caller's rectangle do not move the axis.
		this.bounds = bounds == null ? null : (Rectangle2D) bounds.clone();
	}

	public void setPlotZeroBounds(Rectangle2D plotZeroBounds) {
		this.plotZeroBounds = plotZeroBounds == null ? null : (Rectangle2D) plotZeroBounds.clone();
	}

	public Point2D getOrigin() {
		return originPoint;
	}

	public void setOrigin(Point2D originPoint) {
		this.originPoint = originPoint;
	}

	/**
	 * 网格线横贯的长度: 纵轴为绘图区的宽, 横轴为绘图区的高
	 */
	public double getAxisGridLength() {
		if (bounds == null) {
			return 0;
		}
		// Grid lines run across the plot, so a vertical axis uses the plot width and a horizontal
		// one the height; the result is 0 before layout.
		return isVerticalAxis() ? bounds.getWidth() : bounds.getHeight();
	}

	public double getAxisLength() {
		return axisLength;
	}

	public void setAxisLength(double axisLength) {
		this.axisLength = axisLength;
	}

	public double getUnitLen() {
		return unitLength;
	}

	public void setUnitLen(double unitLength) {
		this.unitLength = unitLength;
	}

	/**
	 * 上下的轴量标签的高, 左右的轴量标签的宽
	 */
	protected boolean shouldBeHeight() {
		// A label's extent away from the axis: its height for top and bottom axes, its width for
		// left and right axes.
		return position == TOP || position == BOTTOM;
	}

	protected boolean isVerticalAxis() {
		return position == LEFT || position == RIGHT;
	}

	/**
	 * 刻度线伸出到绘图区外的长度
	 */
	public double getTickLengthShow() {
		// Only outside and cross ticks stick out of the plot and need room; inside ticks and no
		// ticks reserve 0.
		return (tickMarkType == TICK_MARK_OUTSIDE || tickMarkType == TICK_MARK_CROSS) ? 5 : 0;
	}

	/**
	 * 交叉点在绘图区中的值
	 */
	public double getCrossValueInPlot() {
		return getCrossValue();
	}

	/**
	 * 数值对应的点, 在轴的坐标系里
	 */
	public Point2D getPoint2D(double value) {
		// Screen y grows downward, so vertical axes subtract the length. Example: a LEFT axis with
		// origin (0, 300), cross value 0 and unitLength 2 puts value 10 at (0, 280).
		double length = (value - getCrossValue()) * unitLength;
		if (isVerticalAxis()) {
			return new Point2D.Double(originPoint.getX(), originPoint.getY() - length);
		}
		return new Point2D.Double(originPoint.getX() + length, originPoint.getY());
	}

	/**
	 * 数值对应的点, 超出轴范围的值取轴的端点
	 */
	public Point2D getPointInBounds(double value) {
		// The ends are sorted because the arrow value may lie below the cross value. Example: with
		// ends 0 and 100, value 120 maps to the point of 100 and -5 to that of 0.
		double low = Math.min(getCrossValue(), getArrowValue());
		double high = Math.max(getCrossValue(), getArrowValue());
		return getPoint2D(Math.max(low, Math.min(high, value)));
	}

	/**
	 * 两个值之间在轴上的长度
	 */
	public double get2ValueLength(double value1, double value2) {
		return Math.abs(getPoint2D(value2).distance(getPoint2D(value1)));
	}

	/**
	 * 第i个分类在轴上的刻度值
	 */
	public int getTickIndex4Value(int index) {
		return index;
	}

	/**
	 * 预留坐标轴标签与标题需要的空间: 从plotBounds中轴所在的一侧扣除.
	 */
	public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int dpi) {
		// The title is measured first because the space sum uses its size. The label measurement
		// also records the start and end label sizes that dealPlotBoundsWithLabelInHorizontal
		// reads, so this method must run before that one.
		calculateTitleDimesion(dpi);
		double labelSize = getMaxLabelWidthAndInitStartEndLabelDim(dpi);
		// The gap counts only when labels are shown; the tick room counts either way.
		double gap = isShowAxisLabel ? LABEL_GAP : 0;
		double x = plotBounds.getX();
		double y = plotBounds.getY();
		double w = plotBounds.getWidth();
		double h = plotBounds.getHeight();
		if (position == LEFT) {
			// Example: labels 30 wide, a title 12 wide, outside ticks of 5 and a gap of 2 reserve
			// 49, so plot (10, 10, 400, 300) becomes (59, 10, 351, 300). plotBounds is changed in
			// place.
			double space = labelSize + titleDim.getWidth() + getTickLengthShow() + gap;
			plotBounds.setRect(x + space, y, w - space, h);
		} else if (position == RIGHT) {
			double space = labelSize + titleDim.getWidth() + getTickLengthShow() + gap;
			plotBounds.setRect(x, y, w - space, h);
		} else if (position == TOP) {
			double space = labelSize + titleDim.getHeight() + getTickLengthShow() + gap;
			plotBounds.setRect(x, y + space, w, h - space);
		} else {
			double space = labelSize + titleDim.getHeight() + getTickLengthShow() + gap;
			plotBounds.setRect(x, y, w, h - space);
		}
	}

	/**
	 * 上下的轴首尾标签可能超出绘图区, 左右两边各留出半个标签宽.
	 */
	public void dealPlotBoundsWithLabelInHorizontal(Rectangle2D plotBounds) {
		// Only horizontal axes with labels shown need this, since their end labels are centered on
		// the axis ends and can overhang.
		if (isVerticalAxis() || !isShowAxisLabel) {
			return;
		}
		double left = startLabelDim == null ? 0 : startLabelDim.getWidth() / 2;
		double right = endLabelDim == null ? 0 : endLabelDim.getWidth() / 2;
		// The reference plot's margin already supplies part of the needed room. Example: a start
		// label 40 wide needs 20; with the plot at x 15 and the reference at x 10, 5 is already
		// there, so the plot moves right by 15. Without a reference, no margin counts.
		double leftOut = Math.max(0, left - (plotBounds.getX() - (plotZeroBounds == null ? plotBounds.getX() : plotZeroBounds.getX())));
		double rightEdge = plotZeroBounds == null ? plotBounds.getMaxX() : plotZeroBounds.getMaxX();
		double rightOut = Math.max(0, right - (rightEdge - plotBounds.getMaxX()));
		// Width is clamped at 0 so very wide end labels cannot make it negative.
		plotBounds.setRect(plotBounds.getX() + leftOut, plotBounds.getY(), Math.max(0, plotBounds.getWidth() - leftOut - rightOut), plotBounds.getHeight());
	}

	/**
	 * 按最终的绘图区确定轴的起点, 轴长与单位长度.
	 */
	public void calculateAxisGlyph(Rectangle2D plotBounds) {
		this.plotLastBounds = (Rectangle2D) plotBounds.clone();
		// The axis works in plot-local coordinates, so bounds starts at (0, 0) wherever the plot
		// sits.
		this.bounds = new Rectangle2D.Double(0, 0, plotBounds.getWidth(), plotBounds.getHeight());
		if (position == LEFT) {
			// Left and bottom axes start at the bottom-left corner, the right axis at bottom-right
			// and the top axis at top-left. Vertical axes span the height and horizontal ones the
			// width.
			originPoint = new Point2D.Double(0, plotBounds.getHeight());
			axisLength = plotBounds.getHeight();
		} else if (position == RIGHT) {
			originPoint = new Point2D.Double(plotBounds.getWidth(), plotBounds.getHeight());
			axisLength = plotBounds.getHeight();
		} else if (position == TOP) {
			originPoint = new Point2D.Double(0, 0);
			axisLength = plotBounds.getWidth();
		} else {
			originPoint = new Point2D.Double(0, plotBounds.getHeight());
			axisLength = plotBounds.getWidth();
		}
		// Runs last because the subclass derives unitLength from the axisLength set just above.
		calculateAxisLengthUnit();
	}

	/**
	 * 算出标题的尺寸, 没有标题时为0
	 */
	protected void calculateTitleDimesion(int dpi) {
		// Blank or missing text gives a zero size, which also makes drawAxisTitle skip the title.
		if (titleGlyph == null || titleGlyph.getText() == null || titleGlyph.getText().trim().length() == 0) {
			titleDim = new DoubleDimension2D(0, 0);
			return;
		}
		Dimension2D dim = titleGlyph.preferredDimensionWithNoRotation(dpi);
		// The swap applies only on left and right axes, only when a text style is present and its
		// alignText is not 1; otherwise the unrotated size is kept.
		if (isVerticalAxis() && titleGlyph.getTextAttr() != null && titleGlyph.getTextAttr().getAlignText() != 1) {
			// 竖排的标题宽高互换
			titleDim = new DoubleDimension2D(dim.getHeight(), dim.getWidth());
		} else {
			titleDim = dim;
		}
	}

	/**
	 * 隐藏标签, 标题, 刻度, 只留轴线; 数据表代替坐标轴时用.
	 */
	public void notShowAllAttr() {
		// Also clears titleDim so that layout and drawAxisTitle neither reserve room for nor draw
		// the removed title; the line and grid settings stay as they are.
		this.isShowAxisLabel = false;
		this.titleGlyph = null;
		this.tickMarkType = TICK_MARK_NONE;
		this.secTickMarkType = TICK_MARK_NONE;
		this.titleDim = new DoubleDimension2D(0, 0);
	}

	// ---- 标签 ----

	public Dimension2D getAxisLabelDim(String label, int dpi) {
		return GlyphUtils.calculateTextDimensionWithRotation(label, textAttr, dpi);
	}

	public double getAxisLabelWidth(String label, int dpi) {
		Dimension2D dim = getAxisLabelDim(label, dpi);
		// The size perpendicular to the axis, which is what the plot must give up for the label.
		return shouldBeHeight() ? dim.getHeight() : dim.getWidth();
	}

	/**
	 * 标签的位置: 在数值(加偏移, 以主单位计)对应点的外侧
	 */
	protected Rectangle2D getLabelBounds(double value, double offset, String label, int dpi) {
		// offset is given in main units. Example: offset 0.5 with a main unit of 10 places the
		// label at value + 5, halfway to the next tick.
		Point2D p = getPoint2D(value + offset * getMainUnit());
		Dimension2D dim = getAxisLabelDim(label, dpi);
		// Labels sit beyond the tick room plus LABEL_GAP, for example 7 pixels with outside ticks.
		// Left labels end at that distance and top labels sit above it; each is centered on the
		// point along the axis.
		double gap = getTickLengthShow() + LABEL_GAP;
		if (position == LEFT) {
			return new Rectangle2D.Double(p.getX() - gap - dim.getWidth(), p.getY() - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
		} else if (position == RIGHT) {
			return new Rectangle2D.Double(p.getX() + gap, p.getY() - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
		} else if (position == TOP) {
			return new Rectangle2D.Double(p.getX() - dim.getWidth() / 2, p.getY() - gap - dim.getHeight(), dim.getWidth(), dim.getHeight());
		}
		return new Rectangle2D.Double(p.getX() - dim.getWidth() / 2, p.getY() + gap, dim.getWidth(), dim.getHeight());
	}

	protected void drawLabel(Graphics g, double value, double offset, String label, int dpi) {
		if (!isShowAxisLabel || label == null) {
			return;
		}
		GlyphUtils.drawLabelWithRotation(g, label, textAttr, getLabelBounds(value, offset, label, dpi), dpi);
	}

	/**
	 * 画标签, 与已画的标签重叠时不画; 画了的加到已画的区域中
	 */
	protected void drawLabel(Graphics g, double value, double offset, String label, GeneralPath drawnPath, int dpi) {
		if (!isShowAxisLabel || label == null) {
			return;
		}
		Rectangle2D labelBounds = getLabelBounds(value, offset, label, dpi);
		// Labels drawn earlier win: an overlapping later label is skipped and does not join the
		// path. With a null path every label is drawn.
		if (drawnPath != null) {
			if (drawnPath.intersects(labelBounds)) {
				return;
			}
			drawnPath.append(labelBounds, false);
		}
		GlyphUtils.drawLabelWithRotation(g, label, textAttr, labelBounds, dpi);
	}

	public String value2String(double value) {
		if (format != null) {
			// The value is boxed as a Double for Format.format; without a format,
			// ChartBaseUtils.generalFormat is used.
			return format.format(new Double(value));
		}
		return ChartBaseUtils.generalFormat(value);
	}

	// ---- 画 ----

	/**
	 * 画轴线, 刻度, 标签与标题, 坐标以轴的bounds为准.
	 */
	public void draw(Graphics g, int dpi) {
		if (bounds == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		// Drawing happens in axis coordinates, and the translation is undone afterwards so the
		// caller's Graphics keeps its transform.
		g2d.translate(bounds.getX(), bounds.getY());
		drawAxisLine(g, dpi);
		drawAxisTitle(g, dpi);
		g2d.translate(-bounds.getX(), -bounds.getY());
	}

	protected void drawAxisLine(Graphics g, int dpi) {
		Graphics2D g2d = (Graphics2D) g;
		Paint paint = g2d.getPaint();
		Stroke stroke = g2d.getStroke();
		// A null colour or style 0 skips the line and arrow, but ticks are still drawn; stroke and
		// paint are restored after the ticks either way.
		if (lineColor != null && lineStyle != 0) {
			g2d.setStroke(GraphHelper.getStroke(lineStyle));
			g2d.setPaint(lineColor);
			Point2D start = getPoint2D(getCrossValue());
			Point2D end = getPoint2D(getArrowValue());
			g2d.draw(new Line2D.Double(start, end));
			drawArrow(g2d, start, end);
		}
		drawTicks(g2d, dpi);
		g2d.setStroke(stroke);
		g2d.setPaint(paint);
	}

	/**
	 * 轴线末端的箭头
	 */
	protected void drawArrow(Graphics2D g2d, Point2D start, Point2D end) {
		// No arrow is drawn for a zero-length axis, whose direction would be undefined.
		if (!isArrowShow || start == null || end == null || start.distance(end) <= 0) {
			return;
		}
		// Angle of the axis direction. Example: a rightward axis (angle 0) ending at (300, 300)
		// gives a tip at (308, 300) and base corners at (300, 304) and (300, 296).
		double angle = Math.atan2(end.getY() - start.getY(), end.getX() - start.getX());
		GeneralPath arrow = new GeneralPath();
		arrow.moveTo((float) (end.getX() + Math.cos(angle) * ARROW_LENGTH), (float) (end.getY() + Math.sin(angle) * ARROW_LENGTH));
		arrow.lineTo((float) (end.getX() + Math.cos(angle + Math.PI / 2) * ARROW_LENGTH / 2), (float) (end.getY() + Math.sin(angle + Math.PI / 2) * ARROW_LENGTH / 2));
		arrow.lineTo((float) (end.getX() + Math.cos(angle - Math.PI / 2) * ARROW_LENGTH / 2), (float) (end.getY() + Math.sin(angle - Math.PI / 2) * ARROW_LENGTH / 2));
		arrow.closePath();
		g2d.fill(arrow);
	}

	protected void drawAxisTitle(Graphics g, int dpi) {
		if (titleGlyph == null || titleDim.getWidth() <= 0 || titleDim.getHeight() <= 0 || bounds == null) {
			return;
		}
		// The label width is measured again here so the title lands just beyond the labels; this
		// call also re-records the start and end label sizes.
		double labelSpace = getMaxLabelWidthAndInitStartEndLabelDim(dpi) + getTickLengthShow() + LABEL_GAP;
		Rectangle2D titleBounds;
		if (position == LEFT) {
			// Negative and past-bounds coordinates put the title outside the plot; it is centered
			// along the axis.
			titleBounds = new Rectangle2D.Double(-labelSpace - titleDim.getWidth(), (bounds.getHeight() - titleDim.getHeight()) / 2, titleDim.getWidth(), titleDim.getHeight());
		} else if (position == RIGHT) {
			titleBounds = new Rectangle2D.Double(bounds.getWidth() + labelSpace, (bounds.getHeight() - titleDim.getHeight()) / 2, titleDim.getWidth(), titleDim.getHeight());
		} else if (position == TOP) {
			titleBounds = new Rectangle2D.Double((bounds.getWidth() - titleDim.getWidth()) / 2, -labelSpace - titleDim.getHeight(), titleDim.getWidth(), titleDim.getHeight());
		} else {
			titleBounds = new Rectangle2D.Double((bounds.getWidth() - titleDim.getWidth()) / 2, bounds.getHeight() + labelSpace, titleDim.getWidth(), titleDim.getHeight());
		}
		titleGlyph.setBounds(titleBounds);
		titleGlyph.draw(g, dpi);
	}

	/**
	 * 数值处的刻度线, 长度length, 按类型在内侧, 外侧或交叉; 无刻度时为null.
	 */
	protected Line2D getTickLine(double value, int length, int type) {
		return getTickLineByCenterPoint(getPoint2D(value), length, type);
	}

	protected Line2D getTickLineByCenterPoint(Point2D p, int length, int type) {
		if (type == TICK_MARK_NONE || p == null) {
			return null;
		}
		// Outside and inside lengths are chosen by type, and cross uses both. Example: on a LEFT
		// axis, point (0, 100), length 5 and cross give a line from (-5, 100) to (5, 100).
		double outside = (type == TICK_MARK_OUTSIDE || type == TICK_MARK_CROSS) ? length : 0;
		double inside = (type == TICK_MARK_INSIDE || type == TICK_MARK_CROSS) ? length : 0;
		if (position == LEFT) {
			return new Line2D.Double(p.getX() - outside, p.getY(), p.getX() + inside, p.getY());
		} else if (position == RIGHT) {
			return new Line2D.Double(p.getX() - inside, p.getY(), p.getX() + outside, p.getY());
		} else if (position == TOP) {
			return new Line2D.Double(p.getX(), p.getY() - outside, p.getX(), p.getY() + inside);
		}
		return new Line2D.Double(p.getX(), p.getY() - inside, p.getX(), p.getY() + outside);
	}

	protected void drawTickLine(Graphics g, Line2D line, Stroke stroke) {
		if (line == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Stroke old = g2d.getStroke();
		Paint oldPaint = g2d.getPaint();
		g2d.setStroke(stroke);
		// The current paint is kept when no line colour is set; stroke and paint are restored
		// afterwards.
		if (lineColor != null) {
			g2d.setPaint(lineColor);
		}
		g2d.draw(line);
		g2d.setStroke(old);
		g2d.setPaint(oldPaint);
	}

	/**
	 * 数值处横贯绘图区的网格线
	 */
	protected Line2D[] getGridLine(double value) {
		Point2D p = getPoint2D(value);
		double w = bounds == null ? 0 : bounds.getWidth();
		double h = bounds == null ? 0 : bounds.getHeight();
		// A vertical axis gets a horizontal line at the value's y across the plot width; a
		// horizontal axis gets a vertical line down the plot height.
		if (isVerticalAxis()) {
			return new Line2D[]{new Line2D.Double(0, p.getY(), w, p.getY())};
		}
		return new Line2D[]{new Line2D.Double(p.getX(), 0, p.getX(), h)};
	}

	/**
	 * 根据轴长决定每隔几个主刻度画一个
	 */
	public int getTickSamplingTime() {
		int i = 1;
		double unitPixel = getMainUnit() * unitLength;
		// Finds the smallest step count whose spacing reaches 15 pixels, capped at 1000. Example:
		// main unit 1 and unitLength 4 give 4 pixels, and 4 steps make 16. A non-positive spacing
		// returns 1.
		while (unitPixel > 0 && unitPixel * i < 15 && i < 1000) {
			i++;
		}
		return i;
	}

	public Shape getShape() {
		return bounds;
	}

	public Shape getOutline4Fill() {
		return null;
	}

	public Iterator selectableChildren() {
		return new ArrayList().iterator();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof AxisGlyph)) {
			return false;
		}
		AxisGlyph other = (AxisGlyph) obj;
		// Compares style, range and unit settings only; geometry, title, format, custom flags,
		// arrow, label interval, label width and axis type do not take part.
		return super.equals(obj) && other.position == position && other.lineStyle == lineStyle
				&& other.tickMarkType == tickMarkType && other.secTickMarkType == secTickMarkType
				&& other.mainGridStyle == mainGridStyle && other.isShowAxisLabel == isShowAxisLabel
				&& other.minValue == minValue && other.maxValue == maxValue
				&& ComparatorUtils.equals(other.mainUnit, mainUnit) && other.secUnit == secUnit
				&& ComparatorUtils.equals(other.lineColor, lineColor)
				&& ComparatorUtils.equals(other.mainGridColor, mainGridColor)
				&& ComparatorUtils.equals(other.textAttr, textAttr);
	}

	public JSONObject toJSONObject() throws JSONException {
		// Colours go out as CSS colour strings; text style, format, bounds, origin and title are
		// added only when set.
		JSONObject jo = super.toJSONObject();
		jo.put("position", position);
		jo.put("minValue", minValue);
		jo.put("maxValue", maxValue);
		jo.put("mainUnit", getMainUnit());
		jo.put("secUnit", secUnit);
		jo.put("lineStyle", lineStyle);
		if (lineColor != null) {
			jo.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
		}
		jo.put("tickMarkType", tickMarkType);
		jo.put("secTickMarkType", secTickMarkType);
		jo.put("mainGridStyle", mainGridStyle);
		if (mainGridColor != null) {
			jo.put("mainGridColor", StableUtils.javaColorToCSSColor(mainGridColor));
		}
		jo.put("isShowAxisLabel", isShowAxisLabel);
		jo.put("isArrowShow", isArrowShow);
		jo.put("isDrawBetweenTick", isDrawBetweenTick);
		jo.put("axisLength", axisLength);
		jo.put("unitLength", unitLength);
		jo.put("axisType", axisType);
		if (textAttr != null) {
			jo.put("textAttr", textAttr.toJSONObject());
		}
		if (format != null) {
			jo.put("format", ChartBaseUtils.format2JS(format));
		}
		if (bounds != null) {
			jo.put("bounds", new JSONObject().put("x", bounds.getX()).put("y", bounds.getY())
					.put("width", bounds.getWidth()).put("height", bounds.getHeight()));
		}
		if (originPoint != null) {
			jo.put("originPoint", new JSONObject().put("x", originPoint.getX()).put("y", originPoint.getY()));
		}
		if (titleGlyph != null) {
			jo.put("title", titleGlyph.toJSONObject());
		}
		return jo;
	}

	public Object clone() throws CloneNotSupportedException {
		// Text style, origin, bounds and title are copied so the clone can be laid out and edited
		// on its own. The BigDecimal unit is immutable, and other objects such as format, the size
		// dimensions and the two plot rectangles stay shared.
		AxisGlyph cloned = (AxisGlyph) super.clone();
		if (textAttr != null) {
			cloned.textAttr = (TextAttr) textAttr.clone();
		}
		if (originPoint != null) {
			cloned.originPoint = (Point2D) originPoint.clone();
		}
		if (bounds != null) {
			cloned.bounds = (Rectangle2D) bounds.clone();
		}
		if (titleGlyph != null) {
			cloned.titleGlyph = (TextGlyph) titleGlyph.clone();
		}
		return cloned;
	}
}
