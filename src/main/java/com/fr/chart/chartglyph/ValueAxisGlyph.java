package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FArray;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 数值轴的外形元素
 */
public class ValueAxisGlyph extends NumberAxisGlyph {

	private static final long serialVersionUID = 2649354991884111487L;
	/**
	 * 预留的放置报警线标签的位置
	 */
	private static final int PRE_GAP_ALERT = 20;
	/**
	 * 数值轴数值与单位间隔
	 */
	private static final int UNIT_GAP_LABEL = 3;
	/**
	 * 报警数值与报警线间的间距
	 */
	private static final int ALERT_LABEL_LINE_GAP = 2;

	/**
	 * 报警标签最长占Plot的宽度的百分比
	 */
	private static final double ALERT_LABEL_MAX_WIDTH_PERCENT = 0.12;

	//为了控制两个坐标轴(一个在左,一个在右之类的)之间的零点对齐
	private boolean alignZeroValue = false;

	/**
	 * 设置是否遵从零点对齐原则（双轴图时会使用）
	 * 
	 * @param alignZeroValue
	 *            遵从零点对齐原则
	 */
	public void setAlignZeroValue(boolean alignZeroValue) {
		// In this class the flag is read only by equals and toJSONObject.
		this.alignZeroValue = alignZeroValue;
	}

	/**
	 * 判断是是否遵从零点对齐原则
	 * 
	 * @return 是否遵从零点对齐原则
	 */
	public boolean isAlignZeroValue() {
		return this.alignZeroValue;
	}

	/**
	 * 根据绘图区域重新获取下坐标轴和绘图区域的大小
	 * 
	 * @param plotBounds
	 *            绘图区域
	 */
	public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int reason) {
		// The parent lays out the axis labels first; the alert widths are then recomputed because
		// the gaps below read the maxLeftAlert and maxRightAlert fields that dealAlertLabelWidth
		// sets.
		super.dealPlotBoundsWithAxisLabel(plotBounds, reason);
		//计算前处理报警线需要的空间
		dealAlertLabelWidth(reason);

		//预留左右报警线的位置
		double tmpX = plotBounds.getX();
		double tmpY = plotBounds.getY();
		// A side with no alert labels reserves nothing; otherwise it reserves the widest label
		// plus the 2px line gap, e.g. a 30px label reserves 32px.
		double tmpLeftGap = maxLeftAlert > 0 ? maxLeftAlert + ALERT_LABEL_LINE_GAP : 0;
		double tmpRightGap = maxRightAlert > 0 ? maxRightAlert + ALERT_LABEL_LINE_GAP : 0;
		//预留单位的位置
		double tmpUnitGap = 0;
		// Room for the unit text is reserved only when a unit string is set and axis labels are
		// visible.
		if (StringUtils.isNotEmpty(getShowUnit()) && isShowAxisLabel()) {
			tmpUnitGap = getMaxLabelWidth(reason);
		}

		// 根据Position重叠报警线的位置
		if (this.getPosition() != LEFT && this.getPosition() != RIGHT) {
			// Horizontal axes push the top edge down by the right-side gap, shrink the height by
			// both gaps and the width by the unit gap; vertical axes move x right by the left gap
			// and shrink the width by both, e.g. (0,0,400,300) with a 32px left gap becomes
			// (32,0,368,300).
			plotBounds.setRect(tmpX, tmpY + tmpRightGap, plotBounds.getWidth() - tmpUnitGap, plotBounds.getHeight() - tmpLeftGap
					- tmpRightGap);
		} else {
			plotBounds.setRect(tmpX + tmpLeftGap, tmpY, plotBounds.getWidth() - tmpRightGap - tmpLeftGap, plotBounds.getHeight());
		}
	}

	/**
	 * 得到坐标轴起点到Y坐标零点的距离
	 * 
	 * @param containerWidth
	 *            计算文字尺寸时传入的参数
	 * @return 距离
	 */
	public double getPreLeftWidth4DataSheet(int containerWidth) {
		//根据文字的方向,计算其占有的空间
		this.calculateTitleDimesion(containerWidth);
		//计算前处理报警线需要的空间
		dealAlertLabelWidth(containerWidth);
		//预留左报警线的位置
		double leftAlert = (maxLeftAlert == 0 ? 0 : ALERT_LABEL_LINE_GAP + maxLeftAlert);
		// The title size is computed first because titleDim is read below. A LEFT axis sums label
		// width, left alert room, title width and tick length; a RIGHT axis needs only the left
		// alert room; any other position returns 0.
		double maxWidth = 0.0;
		if (position == LEFT) {
			//最大的刻度长度,需要根据设置是否显示确定
			maxWidth = getMaxLabelWidthAndInitStartEndLabelDim(containerWidth) + leftAlert + titleDim.getWidth() + this.getTickLengthShow();
		}
		else if ( position == RIGHT) {
			maxWidth = leftAlert;
		}
		return maxWidth;
	}

	protected double getMaxLabelWidthAndInitStartEndLabelDim(int containerWidth) {
		// Hidden labels take no room, and in that case startLabelDim and endLabelDim are not
		// updated.
		if (!isShowAxisLabel) {
			return 0;
		}
		// 计算最大刻度的长度，同时记录首尾标签的尺寸
		double labelWidth = 8;
		// Starts from an 8px floor, so a null or empty list still yields 8. It measures along the
		// height when shouldBeHeight() is true and along the width otherwise, and records the
		// first and last label sizes as a side effect.
		List axisLabelList = this.getAxisLabelDimList(containerWidth);
		if ( axisLabelList != null && axisLabelList.size() != 0) {
			int listSize = axisLabelList.size();
			for (int i = 0; i < listSize; i++) {
				Dimension2D labelDim = (Dimension2D) axisLabelList.get(i);
				double currentW = shouldBeHeight() ? labelDim.getHeight() : labelDim.getWidth();
				labelWidth = currentW < labelWidth ? labelWidth : currentW;
				if (i == 0) {
					startLabelDim = labelDim;
				}
				if (i == listSize - 1) {
					endLabelDim = labelDim;
				}
			}
		}
		return labelWidth;
	}

	private List getAxisLabelDimList(int containerWidth) {
		// A non-positive increment would never advance the loop below, so null is returned and
		// callers fall back to their 8px floor.
		BigDecimal increment = calculateIncrementValue();
		if (increment.doubleValue() <= 0) {
			return null;
		}

		List labelList = new ArrayList();
		// Building through Double.toString keeps the decimal as written (0.1 stays 0.1), unlike
		// new BigDecimal(double), which keeps the full binary expansion.
		BigDecimal startValue = new BigDecimal(Double.toString(minValue));
		BigDecimal increment2 = increment;
		double unit = 1;

		String uni = this.getShowUnit();
		// 计算unit
		if (StringUtils.isNotEmpty(uni)) {
			unit = AxisHelper.getDivideUnit(uni);
		}

		// A log scale cannot start at 0, so minValue is raised to 1; this changes the field
		// itself, and every later calculation sees the new value.
		if (this.isLog() && minValue == 0) {
			this.minValue = 1;
		}

		// Only the loop counter i advances by the checked increment; the label text in startValue
		// keeps advancing by the original increment2.
		increment = this.checkIncrementNotTooSmall(increment, maxValue - minValue);

		for (double i = minValue; i <= maxValue; ) {
			// Each value is divided by the unit divisor before formatting, e.g. a divisor of 10000
			// turns 50000 into 5.
			labelList.add(getAxisLabelDim(this.value2String(startValue.multiply(new BigDecimal(Double.toString(1 / unit))).doubleValue()),
					containerWidth));
			// Log axes step by multiplying by the increment, linear axes by adding it.
			startValue = isLog() ? startValue.multiply(increment2) : startValue.add(increment2);
			i = isLog() ? i * increment.doubleValue() : i + increment.doubleValue();

		}
		return labelList;
	}

	private BigDecimal checkIncrementNotTooSmall(BigDecimal increment, double length) {
		// On linear axes, when the increment times 1000 is still below the range, the tick
		// sampling count is used as the step instead, e.g. increment 0.01 over a range of 50 gives
		// 10 < 50, so it is replaced. Log axes keep the increment unchanged.
		if (!isLog()) {
			// 如果数值差过大，导致坐标轴上点特别多，就需要隔几个画个数值。
			if (increment.multiply(new BigDecimal(1000)).doubleValue() < length) {
				increment = new BigDecimal((double) this.getTickSamplingTime());
			}
		}

		return increment;
	}

	/**
	 * Measures the opposite dimension to getMaxLabelWidthAndInitStartEndLabelDim (width when
	 * shouldBeHeight() is true) and leaves the start and end label sizes untouched; it sizes the
	 * unit text gap and places the unit glyph.
	 */
	private double getMaxLabelWidth(int containerWidth) {
		if (!isShowAxisLabel) {
			return 0;
		}
		double labelWidth = 8;
		List axisLabelList = getAxisLabelDimList(containerWidth);
		if ( axisLabelList != null && axisLabelList.size() != 0) {
			int listSize = axisLabelList.size();
			for (int i = 0; i < listSize; i++) {
				Dimension2D labelDim = (Dimension2D) axisLabelList.get(i);
				double currentW = shouldBeHeight() ? labelDim.getWidth() : labelDim.getHeight();
				labelWidth = currentW < labelWidth ? labelWidth : currentW;
			}
		}
		return labelWidth;
	}

	//计算递增
	private BigDecimal calculateIncrementValue() {
		BigDecimal increment;
		// A custom main unit wins; otherwise log axes step by the log base and linear axes use
		// AxisHelper's automatic increment for the current range.
		if (isCustomMainUnit()) {
			increment = getBigDecimalMainUnit();
		} else {
			if (isLog()) {
				increment = new BigDecimal(Double.toString(getBaseLog()));
			} else {
				increment = AxisHelper.calculateIncrement(minValue, maxValue);
			}
		}

		return increment;
	}

	//计算左右两侧报警标签所需的最大宽度
	protected void dealAlertLabelWidth(int containerWidth) {
		// Both widths are reset so that alerts removed since the last layout leave no stale room
		// behind.
		maxLeftAlert = 0;
		maxRightAlert = 0;
		for (int i = 0; i < this.getAlertValues().length; i++) {
			ChartAlertValue alert_i = this.getAlertValues()[i];
			TextAttr textAttr = new TextAttr();
			textAttr.setFRFont(alert_i.getAlertFont());
			// 获取报警标签文字内容
			String alertLabel = alert_i.getAlertContent();
			Object alertValue = alert_i.getAlertValueFormula().getResult();
			if (alertValue == null) {
				//1.设置的alertValue是报警数值				
				double value = getModelAlertValue(alert_i, i);
				alertValue = "(" + value2String(value) + ")";
			} else {
				//如果值是Object[]的话,取第一个不为空的数
				if (alertValue instanceof FArray) {
					//注意数组第一个可能是空字符串的情况
					String value = calWithFArray((FArray) alertValue);
					// If no element is numeric, alertValue keeps the array object and its string
					// form is appended to the label.
					if (StringUtils.isNotEmpty(value)) {
						alertValue = value;
					}
				} else {
					//转化为String,因为有可能是double类型
					String valString = alertValue.toString();
					// A non-numeric string is appended exactly as it is, without parentheses.
					if (Utils.string2Number(valString) != null) {
						double value = Utils.string2Number(alertValue.toString()).doubleValue();
						alertValue = "(" + value2String(value) + ")";
					}
				}
			}
			alertLabel += alertValue;
			// Wrapping applies only to vertical axes whose plot bounds are known, capping a line
			// at 12% of the plot width, e.g. 60px for a 500px plot.
			if (isNeedAutoWrap()) {
				double boundW = plotZeroBounds.getWidth();
				alertLabel = ChartBaseUtils.dealLabelStringAutoWrap(alertLabel, textAttr, containerWidth, boundW * ALERT_LABEL_MAX_WIDTH_PERCENT);
			}
			// 这里直接用的没有旋转的文字长度,实际上如果有配置旋转角度的话长度会变化的
			Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(alertLabel, textAttr, containerWidth);
			// On vertical axes the label width is what pushes into the plot, on horizontal ones
			// the height. Alert position 2 counts toward the left maximum, and any other position
			// counts toward the right.
			double labelWidth = getPosition() == LEFT || getPosition() == RIGHT ? labelDim.getWidth() : labelDim.getHeight();
			// 查找报警线最长的label, 报警位置2为左侧
			if (alert_i.getAlertPosition() == 2) {
				//左边的报警标签向左边画
				maxLeftAlert = Math.max(labelWidth, maxLeftAlert);
			} else {
				//右边报警标签向右边画
				maxRightAlert = Math.max(labelWidth, maxRightAlert);
			}
		}
	}

	/**
	 * 对label是否自动换行的
	 */
	private boolean isNeedAutoWrap() {
		// 只有纵向(左右)的坐标轴需要
		return (getPosition()  == ValueAxisGlyph.LEFT || getPosition()  == ValueAxisGlyph.RIGHT) && plotZeroBounds != null;
	}

	/**
	 * 是否需要移动结果区域
	 * 
	 * @param axisBounds
	 *            轴区域
	 * @param path
	 *            存放绘制绘制的报警标签区域路径
	 * @param resultBounds
	 *            当前结果区域
	 * @param checkBoundFirst
	 *            是否需要在轴区域中检查第一次添加的情况
	 * @return 是否需要移动
	 */
	private boolean isNeedMoveResultBounds(Rectangle2D axisBounds, GeneralPath path, Rectangle2D resultBounds, boolean checkBoundFirst) {
		// A label must move while it overlaps any label already added to the same path; the first
		// label on an empty path also moves while it lies outside the alert area below its top
		// edge.
		boolean needMove = false;
		needMove = needMove || path.intersects(resultBounds);

		//需要在绘图区域内，否则会显示为空
		needMove = needMove || (checkBoundFirst && !axisBounds.contains(resultBounds) && axisBounds.getY() < resultBounds.getY());

		return needMove;

	}

	//取数组中第一个数值
	private String calWithFArray(FArray alertValue) {
		// Returns the first element that parses as a number, formatted in parentheses, or null
		// when no element parses.
		for (int i = 0; i < alertValue.length(); i++) {
			Number obj = Utils.string2Number(alertValue.elementAt(i).toString());
			if (obj != null) {
				double value = obj.doubleValue();
				return "(" + value2String(value) + ")";
			}
		}
		return null;
	}

	/**
	 * 计算坐标轴每单位的长度
	 */
	public void calculateAxisLengthUnit() {
		// Log axes divide the length by the number of decades, e.g. 300px, base 10, min 1, max
		// 1000 gives 300/3 = 100px per decade. Linear axes divide by the range, e.g. 300px over
		// 0..100 gives 3px per unit.
		if (isLog()) {
			unitLength = axisLength / (Math.log(maxValue) / Math.log(getMainUnit()) - Math.log(minValue) / Math.log(getMainUnit()));
		} else {
			// A zero or negative range leaves unitLength at its previous value instead of dividing
			// by zero.
			if (maxValue - minValue > 0) {
				unitLength = axisLength / (maxValue - minValue);
			}
		}
	}

	/**
	 * 交叉点数值
	 */
	public double getCrossValue() {
		// The axis starts at minValue, so this is also the reference point that getPoint2D
		// measures from.
		return minValue;
	}

	/**
	 * Unlike getCrossValue, this ignores the data range and returns the identity value of the
	 * scale: 1 for log, 0 for linear.
	 */
	public double getCrossValueInPlot() {
		if (isLog()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 箭头点数值
	 */
	public double getArrowValue() {
		return maxValue;
	}
	
	/**
	 * 得到边界上的实际点
	 * 
	 * @param value
	 *            数值
	 */
	public Point2D getPointInBounds(double value) {
		// Values are clamped to [min, max] except on a log axis with a positive minimum, where
		// they pass through unclamped.
		if (!isLog() || !(getCrossValue() > 0)) {
			if (value < getCrossValue()) {
				value = getCrossValue();
			}

			if (value > getArrowValue()) {
				value = getArrowValue();
			}
		}

		return getPoint2D(value);
	}

	/**
	 * 得到实际坐标
	 * 
	 * @param value
	 *            数值
	 */
	public Point2D getPoint2D(double value) {
		double xLength;
		// Linear offsets are value minus min. Log offsets are log_base(value / min), and values at
		// or below 1e-10 snap to the minimum, since a log of zero or of a negative number is
		// undefined.
		if (!isLog() || !(getCrossValue() > 0)) {
			xLength = value - getCrossValue();
		} else {
			if (value <= 1e-10) {
				value = getCrossValue();
			}

			xLength = (Math.log(value) - Math.log(getCrossValue())) / Math.log(getMainUnit());
		}

		// Horizontal axes grow rightward from the origin. Vertical axes subtract because screen y
		// grows downward, e.g. origin (50,350), unitLength 3, min 0, value 20 gives (50,290).
		if (getPosition() != ValueAxisGlyph.LEFT && getPosition() != ValueAxisGlyph.RIGHT) {
			return new Point2D.Double(originPoint.getX() + (unitLength * xLength), originPoint.getY());
		} else {
			return new Point2D.Double(originPoint.getX(), originPoint.getY() - (unitLength * xLength));
		}
	}

	// 根据坐标轴长度计算刻度的采样间隔

	public int getTickSamplingTime() {
		// The main tick count starts as range / mainUnit. The step count then grows until each
		// shown tick gets at least 15px, e.g. 300px with 100 ticks: step 4 gives 25 ticks at 12px
		// each, so the loop continues; step 5 gives 20 ticks at 15px each, so it stops at 5.
		int samplingTime = 1;
		// 这是最大具有主刻度的总数
		double numOfMainTicks = (getMaxValue() - getMinValue()) / mainUnit.doubleValue();

		// For log axes the tick count becomes the first exponent i with base^(i+1) above the
		// range, e.g. base 10 and range 999 give 2.
		if (isLog()) {
			double maxValue = Math.abs(getMaxValue() - getMinValue());

			for (int i = 0; Math.pow(mainUnit.doubleValue(), i) < maxValue; i++) {
				if (Math.pow(mainUnit.doubleValue(), i + 1) > maxValue) {
					numOfMainTicks = i;
					break;
				}
			}

		}
		// The loop is skipped for axes of 15px or less, which keeps a step of 1.
		while (axisLength > 15.0 && axisLength / Math.ceil(numOfMainTicks / samplingTime) < 15) {
			// 采样间隔超过1000时，按主刻度数的1/20取值
			if (++samplingTime > 1000) {
				// Past 1000 steps the search stops and uses the tick count / 20; the int cast
				// applies before the division, so this is integer division.
				samplingTime = (int) numOfMainTicks / 20;
				break;
			}
		}

		return samplingTime;
	}

	public void drawAxisGrid(Graphics graphics) {
		// Axes of 15px or less draw no grid, the same threshold drawTicks uses.
		if (axisLength<=15.0) {
			return;
		}
		int samplingTime = getTickSamplingTime();

		Graphics2D g2d = (Graphics2D) graphics;

		// The grid is drawn only with a non-zero style, a positive main unit and a set color.
		if (getMainGridStyle() != 0 && getMainUnit() > 0 && getMainGridColor() != null)
			drawMainGridLine(g2d, samplingTime);
	}

	protected void drawAfterPlot4AlertValues(Graphics2D g2d) {
		this.drawAlertValueLines(g2d);
	}

	private void drawMainGridLine(Graphics2D g2d, int samplingTime) {
		// Stroke and paint are saved here and restored afterwards, so later painting is unaffected
		// by the grid style.
		Stroke stroke = g2d.getStroke();
		Paint paint = g2d.getPaint();

		g2d.setPaint(getMainGridColor());
		g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));

		if (this.isLog()) {
			this.drawMainGridLineWithLog(g2d);
		} else {
			this.drawMainGridLineWithGeneral(g2d, samplingTime);
		}

		g2d.setPaint(paint);
		g2d.setStroke(stroke);
	}

	private void drawMainGridLineWithLog(Graphics2D g2d) {
		// A base of 1 or less would give a zero or negative log and never reach maxValue, so no
		// log grid is drawn. k starts at the exponent of the cross value and each pass sets value
		// to base^k, e.g. min 1 and base 10 draw at 1, 10, 100 and so on until maxValue is passed.
		if (this.getMainUnit() > 1) {
			double value = this.getCrossValue();
			double k = Math.log(value) / Math.log(this.getMainUnit());

			while (value <= this.maxValue) {
				k++;
				Line2D[] lines = getGridLine(value);
				for (int i = 0; i < lines.length; i++) {
					g2d.draw(lines[i]);
				}
				value = Math.exp(k * Math.log(this.getMainUnit()));
			}

		}
	}

	private void drawMainGridLineWithGeneral(Graphics2D g2d, int samplingTime) {
		// Positions accumulate in BigDecimal so decimal steps do not drift, e.g. ten steps of 0.1
		// reach exactly 1.0 and the line at maxValue is not lost to 0.9999999999999999.
		BigDecimal value = new BigDecimal(Double.toString(this.minValue));
		BigDecimal increment = new BigDecimal(Double.toString(this.getMainUnit() * samplingTime));

		for (double i = this.minValue; i <= this.maxValue; ) {
			Line2D[] lines = getGridLine(i);
			for (int j = 0; j < lines.length; j++) {
				g2d.draw(lines[j]);
			}
			value = value.add(increment);
			i = value.doubleValue();
		}
	}

	//画报警线
	private void drawAlertValueLines(Graphics2D g2d) {
		// A null alert array draws nothing; dealAlertLabelWidth and drawAlertLinesLabel do not
		// check for null this way.
		if (this.getAlertValues() == null) {
			return;
		}
		Paint paint = g2d.getPaint();
		Stroke stroke = g2d.getStroke();
		Composite composite = g2d.getComposite();
		for (int i = 0; i < this.getAlertValues().length; i++) {
			ChartAlertValue alert_i = this.getAlertValues()[i];
			// 如果设置了alpha属性，先设置
			AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alert_i.getAlertLineAlpha());
			// The alpha is applied before the color check, and the saved composite is restored
			// only after the loop ends.
			g2d.setComposite(alphaComposite);

			Color alertColor = alert_i.getLineColor().getSeriesColor();
			// An alert with no series color draws no line.
			if (alertColor == null) {
				continue;
			}
			g2d.setPaint(alertColor);
			g2d.setStroke(GraphHelper.getStroke(alert_i.getLineStyle().getLineStyle()));
			// 包括自动报警线
			drawAlertLine(g2d, alert_i, i);
		}
		// 设置回去，免侧View层后得到的Composite出错
		g2d.setComposite(composite);
		// 恢复画笔和颜色
		g2d.setStroke(stroke);
		g2d.setPaint(paint);
	}

	private void drawAlertLine(Graphics2D g2d, ChartAlertValue alert_i, int alertIndex) {
		//公式对象
		Object alertValue = alert_i.getAlertValueFormula().getResult();
		if (alertValue == null) {
			//1.设置的alertValue是报警数值
			drawAlertLineWithNone(g2d, alert_i, alertIndex);
		} else {
			//如果值是数组的话,画出范围内的每个数
			if (alertValue instanceof FArray) {
				this.drawAlertLineWithArray(g2d, (FArray) alertValue);
			} else {
				//转化为String,因为有可能是double类型
				this.drawAlertLineWithSingle(g2d, alertValue.toString());
			}
		}
	}

	/**
	 * 未设置报警值时按假想的报警值画线
	 */
	private void drawAlertLineWithNone(Graphics2D g2d, ChartAlertValue alert_i, int alertIndex) {
		//得到报警线各点实际位置
		double modelValue = getModelAlertValue(alert_i, alertIndex);
		Line2D[] alertLines = getGridLine(modelValue);
		for (int j = 0; j < alertLines.length; j++) {
			g2d.draw(alertLines[j]);
		}
	}

	//画出数组中在坐标轴范围内的每个数
	private void drawAlertLineWithArray(Graphics2D g2d, FArray alertValue) {
		// Elements that do not parse, or that fall outside [min, max], are skipped; every other
		// element gets its own line.
		for (int i = 0; i < alertValue.length(); i++) {
			Number number = Utils.string2Number(alertValue.elementAt(i).toString());
			if (number != null) {
				double value = number.doubleValue();
				if (value <= getMaxValue() && value >= getMinValue()) {
					Line2D[] alertLines = getGridLine(value);
					for (int j = 0; j < alertLines.length; j++) {
						g2d.draw(alertLines[j]);
					}
				}
			}
		}
	}

	private void drawAlertLineWithSingle(Graphics2D g2d, String alertValue) {
		// A value that does not parse, or that falls outside the axis range, draws nothing.
		if (Utils.string2Number(alertValue) != null) {
			double value = Utils.string2Number(alertValue).doubleValue();
			if (value <= getMaxValue() && value >= getMinValue()) {
				Line2D[] alertLines = getGridLine(value);
				for (int j = 0; j < alertLines.length; j++) {
					g2d.draw(alertLines[j]);
				}
			}
		}
	}

	/**
	 * 画图形的坐标轴线.
	 * 
	 * @param graphics
	 *            坐标轴画笔
	 */
	protected void drawAxisLine(Graphics graphics, int reason) {
		Graphics2D g2d = (Graphics2D) graphics;

		// A zero-length range has no direction, so nothing is drawn, not even ticks.
		if (minValue == maxValue) {
			return;
		}

		Paint saveP = g2d.getPaint();
		Color textColor = g2d.getColor();
		Stroke stroke = g2d.getStroke();

		int lineStyle = getLineStyle();
		if (getLineColor() != null && lineStyle != 0) {
			g2d.setStroke(GraphHelper.getStroke(lineStyle));
			g2d.setPaint(getLineColor());
			// The line and arrow run from the min point to the max point, so the arrow sits at the
			// max end.
			g2d.draw(new Line2D.Double(getPoint2D(minValue), getPoint2D(maxValue)));

			drawArrow(g2d, getPoint2D(minValue), getPoint2D(maxValue));
		}

		// Ticks and labels are drawn even when the axis line itself is hidden by style 0 or a null
		// color.
		drawTicks(g2d, reason);

		g2d.setColor(textColor);
		g2d.setStroke(stroke);
		g2d.setPaint(saveP);

	}

	/**
	 * 画刻度
	 */
	protected void drawTicks(Graphics graphics, int reason) {
		// Ticks, labels, the unit text and alert labels are all skipped on axes of 15px or less.
		if (axisLength<=15.0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) graphics;
		BasicStroke basicStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

		int samplingTime = this.getTickSamplingTime();

		// 画刻度线
		if (this.isLog()) {
			drawTicks4Log(g2d, basicStroke);
		} else {
			// A positive range and positive units are required so that the stepping loops always
			// advance.
			if (maxValue > minValue && this.getMainUnit() > 0 && this.getSecUnit() > 0) {
				drawTicks4General(g2d, basicStroke, samplingTime);
			}
		}

		double unit = 1;
		String uni = this.getShowUnit();
		// 计算unit
		if (StringUtils.isNotEmpty(uni) && isShowAxisLabel()) {
			// The unit divisor and the unit glyph both apply only while axis labels are visible;
			// otherwise values are shown undivided.
			unit = AxisHelper.getDivideUnit(uni);
			drawUnitGlyph(g2d, uni, reason);
		}

		// A positive label count overrides the sampling step. Linear labels step by mainUnit ×
		// this value; log labels multiply by base^this value.
		int sampl = this.getLabelNumber() > 0 ? this.getLabelNumber() : samplingTime;
		BigDecimal increment = getBigDecimalMainUnit();

		BigDecimal increment2 = new BigDecimal(Double.toString(sampl));

		if (this.isLog()) {
			drawLabel4Log(graphics, unit, increment, increment2, reason);
		} else {
			if (maxValue > minValue && this.getMainUnit() > 0 && this.getSecUnit() > 0) {
				drawLabel4General(graphics, unit, increment, increment2, reason);
			}
		}

		// Alert labels are drawn on every pass, after the tick labels.
		drawAlertLinesLabel(g2d, reason);
	}

	private void drawTicks4Log(Graphics graphics, BasicStroke basicStroke) {
		// Main ticks are 5px long and follow the same exponent stepping as the log grid.
		if (this.getMainUnit() > 1) {
			double value = this.getCrossValue();
			double k = Math.log(value) / Math.log(this.getMainUnit());

			while (value <= this.maxValue) {
				k++;
				drawTickLine(graphics, getTickLine(value, 5, getTickMarkType()), basicStroke);
				value = Math.exp(k * Math.log(this.getMainUnit()));
			}
		}

		if (this.getSecUnit() > 1) {
			double value = this.getCrossValue();
			double secScale = 0.0D;
			int jj = 0;

			while (value <= this.maxValue) {
				// Every fifth step recomputes the minor spacing as one fifth of the distance to
				// the next power and draws no minor tick there, e.g. base 10 from 1: spacing 1.8
				// gives ticks at 2.8, 4.6, 6.4 and 8.2, then at 10 the spacing becomes 18.
				if (jj % 5 == 0) {
					secScale = (Math.pow(this.getMainUnit(), (Math.log(value) / Math.log(this.getMainUnit()) + 1)) - value) / 5;
				} else {
					drawTickLine(graphics, getTickLine(value, 3, this.getSecTickMarkType()), basicStroke);
				}
				value = value + secScale;
				jj++;
			}
		}
	}

	private void drawTicks4General(Graphics graphics, BasicStroke basicStroke, int samplingTime) {
		// Main ticks start one step past minValue, so no tick is drawn at the axis start.
		double ii = getMainUnit() * samplingTime;

		for (double i = minValue + ii; i <= maxValue; i += ii) {
			drawTickLine(graphics, getTickLine(i, 5, getTickMarkType()), basicStroke);
		}

		// Minor 3px ticks are drawn only when no sampling is in effect.
		if (samplingTime <= 1) {
			for (double i = minValue + getSecUnit(); i <= maxValue; i += getSecUnit()) {
				// Only the position where the quotient is exactly 5 is skipped, e.g. with min 0
				// and minor unit 2, 10 is skipped while 20 still gets a minor tick.
				if ((i - minValue) / getSecUnit() != 5) {
					drawTickLine(graphics, getTickLine(i, 3, getSecTickMarkType()), basicStroke);
				}
			}
		}
	}

	private void drawUnitGlyph(Graphics2D g2d, String uni, int reason) {
		// The unit text is measured with a default TextAttr rather than the axis text attributes.
		TextAttr textAttr = new TextAttr();
		RotatedTextGlyph rotatedTextGlyph = new RotatedTextGlyph(uni, textAttr);
		// 要画的单位占有的空间
		Dimension2D unitdimension = rotatedTextGlyph.preferredDimensionWithNoRotation(reason);
		// 坐标轴标签的最大宽度
		double textMaxWidth =  this.getMaxLabelWidth(reason);
		// 坐标轴标签的字号
		double labelFontWidth = getTextAttr().getFRFont().getSize();
		Rectangle2D unitbounds = null;
		// TOP and RIGHT right-align the unit within the widest label width. LEFT and RIGHT place
		// it above the origin by its height plus a 3px gap plus half the label font size. BOTTOM
		// places it past the axis width, 4px down.
		if (this.getPosition()  == ValueAxisGlyph.TOP) {
			unitbounds = new Rectangle2D.Double(textMaxWidth - unitdimension.getWidth(), // 靠右侧
					0, unitdimension.getWidth(), unitdimension.getHeight());
		}
		else if (this.getPosition()  == ValueAxisGlyph.LEFT) {
			unitbounds = new Rectangle2D.Double(0,
					-unitdimension.getHeight() - UNIT_GAP_LABEL - labelFontWidth / 2, unitdimension.getWidth(), unitdimension.getHeight());
		}
		else if (this.getPosition()  == ValueAxisGlyph.BOTTOM) {
			unitbounds = new Rectangle2D.Double(this.getBounds().getWidth() + textMaxWidth / 2 + 3,
					4, unitdimension.getWidth(), unitdimension.getHeight());
		}
		else if (this.getPosition()  == ValueAxisGlyph.RIGHT) {
			unitbounds = new Rectangle2D.Double(textMaxWidth - unitdimension.getWidth(), // 靠右
					-unitdimension.getHeight() - UNIT_GAP_LABEL - labelFontWidth / 2, unitdimension.getWidth(), unitdimension.getHeight());
		}

		rotatedTextGlyph.setBounds(unitbounds);
		rotatedTextGlyph.draw(g2d, reason);
	}

	private void drawLabel4Log(Graphics graphics, double unit, BigDecimal increment, BigDecimal increment2, int reason) {
		// Labels start at the cross value and multiply by base^step each pass, e.g. base 10 and
		// step 1 give 1, 10, 100, while step 2 gives 1, 100, 10000.
		if (this.getMainUnit() > 1) {
			BigDecimal startValue = new BigDecimal(Double.toString(this.getCrossValue()));
			// This multiplier is built directly from a double, not through Double.toString.
			BigDecimal endValue = new BigDecimal(Math.pow(increment.doubleValue(), increment2.doubleValue()));
			double i = getCrossValue();
			while (i <= maxValue) {
				drawLabel(
						graphics,
						i,
						0,
						value2String(startValue.multiply(
								new BigDecimal(Double.toString(1 / unit))).doubleValue()), reason);
				startValue = endValue.multiply(startValue);
				i = startValue.doubleValue();

			}
		}

	}

	private void drawLabel4General(Graphics graphics, double unit, BigDecimal increment, BigDecimal increment2, int reason) {
		// The step is mainUnit × sampling, e.g. a main unit of 20 with sampling 2 labels 0, 40,
		// 80.
		BigDecimal startValue = new BigDecimal(Double.toString(minValue));
		// The same path is passed to every drawLabel call of this pass.
		GeneralPath gp = new GeneralPath();
		for (double i = minValue; i <= maxValue; ) {
			drawLabel(graphics, i, 0, value2String(startValue.multiply(new BigDecimal(Double.toString(1 / unit))).doubleValue()), gp, reason);
			startValue = startValue.add(increment.multiply(increment2));
			i = startValue.doubleValue();
		}
	}

	private void drawAlertLinesLabel(Graphics graphics, int reason) {
		// Each entry is a two-element list holding a Double value and its alert, kept in ascending
		// value order.
		List orderList = new ArrayList();
		for (int i = 0; i < this.getAlertValues().length; i++) {
			ChartAlertValue alert_i = this.getAlertValues()[i];

			Object alertValue = alert_i.getAlertValueFormula().getResult();
			if (alertValue == null) {
				//1.设置的alertValue是报警数值
				addAlertValueInOrder(orderList, getModelAlertValue(alert_i, i), alert_i);
			} else {//2.如果值是数组的话,加入范围内的每个数
				if (alertValue instanceof FArray) {
					addMultipleAlertValueInOrder((FArray) alertValue, orderList, alert_i);
				} else {//3转化为String,因为有可能是double类型
					// string2Number may return null; addSingleAlertValueInOrder skips it.
					addSingleAlertValueInOrder(Utils.string2Number(alertValue.toString()), orderList, alert_i);
				}
			}
		}

		//开始画报警线标签
		startDrawLabels(graphics, orderList, reason);
	}

	private void addMultipleAlertValueInOrder(FArray alertValue, List orderList, ChartAlertValue alert_i) {
		// Only numeric elements inside [min, max] get a label.
		for (int j = 0; j < alertValue.length(); j++) {
			Number number = Utils.string2Number(alertValue.elementAt(j).toString());
			if (number != null) {
				double value = number.doubleValue();
				if (value >= getMinValue() && value <= getMaxValue()) {
					addAlertValueInOrder(orderList, value, alert_i);
				}
			}
		}
	}

	private void addSingleAlertValueInOrder(Number value, List orderList, ChartAlertValue alert_i) {
		if (value != null) {
			double number = value.doubleValue();
			if (number >= getMinValue() && number <= getMaxValue()) {
				addAlertValueInOrder(orderList, number, alert_i);
			}
		}
	}

	private void addAlertValueInOrder(List orderList, double value, ChartAlertValue alert_i) {
		// Inserts before the first larger value, so equal values keep arrival order, e.g. [10, 30]
		// plus 20 gives [10, 20, 30], and a second 30 goes after the first.
		List alert = new ArrayList();
		alert.add(new Double(value));
		alert.add(alert_i);
		for (int k = 0; k < orderList.size(); k++) {
			// Stored values are read back by converting their string form to a number.
			if (Utils.string2Number(((List) orderList.get(k)).get(0).toString()).doubleValue() > value) {
				orderList.add(k, alert);
				return;
			}
		}

		orderList.add(alert);
	}

	private void startDrawLabels(Graphics graphics, List orderList, int reason) {
		// One path per alert position means collisions are checked only among labels on the same
		// side.
		GeneralPath leftPath = new GeneralPath();
		GeneralPath rightPath = new GeneralPath();

		for (int i = 0; i < orderList.size(); i++) {
			List item = (List) orderList.get(i);
			double value = Utils.string2Number(item.get(0).toString()).doubleValue();
			ChartAlertValue alert_i = (ChartAlertValue) item.get(1);
			// Alerts at position 2 share one path, and every other position shares the other.
			GeneralPath path = alert_i.getAlertPosition() == 2 ? rightPath : leftPath;
			drawAlertValueLabel(graphics, value, alert_i, path, reason);
		}
	}

	private double getModelAlertValue(ChartAlertValue alert_i, int i) {
		// 如果用户没设置alertValue，则假想一个alertValue
		return minValue + (maxValue - minValue) * (i + 1) / (this.getAlertValues().length + 2);
	}

	/**
	 * 画报警标签值：报警内容(数值)
	 */
	protected void drawAlertValueLabel(Graphics graphics, double value, ChartAlertValue alert_i, GeneralPath markPath, int reason) {
		// The label text, wrapping and measuring follow dealAlertLabelWidth, so the drawn size
		// matches the room reserved during layout.
		Point2D point2D = getPoint2D(value);

		// 获取报警标签属性
		TextAttr textAttr = new TextAttr();
		FRFont alertFont = alert_i.getAlertFont();
		Color originColor = alertFont.getForeground();
		//获取报警线颜色
		if (alert_i.getLineColor().getSeriesColor() != null) {
			// When a line color is set, the label text uses it instead of the font's own
			// foreground.
			alertFont = alertFont.applyForeground(alert_i.getLineColor().getSeriesColor());
		}
		textAttr.setFRFont(alertFont);
		// 获取报警标签文字内容
		String alertValueLabel = alert_i.getAlertContent();
		alertValueLabel += ("(" + value2String(value) + ")");

		if (isNeedAutoWrap()) {
			double boundW = plotZeroBounds.getWidth();
			alertValueLabel = ChartBaseUtils.dealLabelStringAutoWrap(alertValueLabel, textAttr, reason, boundW * ALERT_LABEL_MAX_WIDTH_PERCENT);
		}
		// 报警标签占用的范围
		Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(alertValueLabel, textAttr, reason);
		// 获取报警标签在图形中显示位置
		Rectangle2D alertLabelBounds = getAlertLabelBounds(point2D, labelDim, markPath, alert_i.getAlertPosition());
		GlyphUtils.drawLabelWithRotation(graphics, alertValueLabel, textAttr, alertLabelBounds, reason);
		//还原
		alertFont.applyForeground(originColor);
	}

	/**
	 * 获取报警标签在图形中显示位置
	 * 
	 * @param point2D
	 *            报警线数值在图形中显示位置
	 * @param labelDim
	 *            标签显示占的宽和高
	 * @param markPath
	 *            临时保存报警标签链表
	 * @return 报警标签在图形中显示位置
	 */protected Rectangle2D getAlertLabelBounds(Point2D point2D, Dimension2D labelDim, GeneralPath markPath, int position) {
		// Vertical axes take x from the alert area and center y on the value's point, e.g. point y
		// 200 with a 14px label gives y 193; horizontal axes center x instead and take y from the
		// area.
		double alertLabelX, alertLabelY;
		Rectangle2D alertBounds = getAlertBounds(position);
		// x或y
		if (this.position == LEFT || this.position == RIGHT) {
			//向下取
			alertLabelX = alertBounds.getX();
			alertLabelY = point2D.getY() - labelDim.getHeight() / 2;
		} else {
			alertLabelX = point2D.getX() - labelDim.getWidth() / 2;
			alertLabelY = alertBounds.getY();
		}

		Rectangle2D resultBounds = new Rectangle2D.Double(alertLabelX, alertLabelY, labelDim.getWidth(), labelDim.getHeight());
		// The result may be null when the label cannot fit inside the alert area.
		return dealIntersectsBounds(alertBounds, markPath, resultBounds);
	}

	/**
	 * 报警标签向后退避，保证不与其他标签交错
	 * 
	 * @param axisBounds
	 *            坐标轴区域
	 * @param markPath
	 *            临时保存标签区域外形路径
	 * @param resultBounds
	 *            结果显示区域
	 */
	protected Rectangle2D dealIntersectsBounds(Rectangle2D axisBounds, GeneralPath markPath, Rectangle2D resultBounds) {
		//检查是否第一次添加
		boolean checkBoundFirst = checkPathBoundsFirstAddBounds(markPath);

		// 这里不一定可以退避出来，所以需要与坐标轴区域判断是否存在
		while (isNeedMoveResultBounds(axisBounds, markPath, resultBounds, checkBoundFirst)) {
			// Each move shifts the label 4px, upward on vertical axes and leftward otherwise.
			this.moveResultBounds(resultBounds);
		}

		// 这个一定要等到后退结束才能判断是否在坐标轴的显示区域内
		if (!axisBounds.contains(resultBounds)) {
			// This check runs only after the moves finish; a label that still sticks out is
			// dropped and is not added to the path.
			return null;
		}

		// Accepted bounds join the path, so later labels on the same side steer around them.
		markPath.append(resultBounds, false);

		return resultBounds;
	}

	private boolean checkPathBoundsFirstAddBounds(GeneralPath markPath) {
		// An empty path reports 0×0 bounds, which marks the first label for this side.
		Rectangle2D pathBounds = markPath.getBounds();
		return pathBounds.getWidth() == 0 && pathBounds.getHeight() == 0;
	}

	private void moveResultBounds(Rectangle2D resultBounds) {		//左右时Y坐标发生move，否则X坐标发生move
		// Moving against the ascending value order pushes each later label away from the labels
		// already placed.
		if (this.position == LEFT || this.position == RIGHT) {
			resultBounds.setRect(resultBounds.getX(), resultBounds.getY() - 4, resultBounds.getWidth(), resultBounds.getHeight());
		} else {
			resultBounds.setRect(resultBounds.getX() - 4, resultBounds.getY(), resultBounds.getWidth(), resultBounds.getHeight());
		}
	}

	/**
	 * 获取报警线可显示的区域
	 * @return Rectangle2D
	 */
	protected Rectangle2D getAlertBounds(int position) {
		// A non-empty title adds 4px padding; a zero-size title adds nothing.
		double titleWidth = titleDim.getWidth() == 0 ? 0 : titleDim.getWidth() + 4;
		double titleHeight = titleDim.getHeight() == 0 ? 0 : titleDim.getHeight() + 4;

		//标题加最大标签长度
		double markLength = titleWidth + this.getAxisLabelWidth();
		// The same label width is added to both the horizontal and the vertical extent.
		double markHeight = titleHeight + this.getAxisLabelWidth();

		//左
		if (this.position == LEFT) {
			return getAlertBoundsWhenAtLeft(position, markLength);
		}						//上
		else if (this.position == TOP) {
			return getAlertBoundsWhenAtTop(position, markHeight);
		}						//右
		else if (this.position == RIGHT) {
			return getAlertBoundsWhenAtRight(position, markLength);
		}						//其他
		else {
			return getAlertBoundsWhenOther(position, markHeight);
		}
	}

	private Rectangle2D getAlertBoundsWhenAtLeft(int position, double markLength) {
		double tmpAlertBoundY = -PRE_GAP_ALERT;
		// On a left axis, position 2 sits left of the origin past its own width, the gap and the
		// title and labels; other positions sit at the far plot edge. The area starts 20px above
		// the axis and is 20px taller than the bounds.
		double alertBoundX = (position == 2 ? originPoint.getX() - maxLeftAlert - ALERT_LABEL_LINE_GAP - markLength
				: originPoint.getX() + plotZeroBounds.getWidth() - (plotLastBounds.getX() - plotZeroBounds.getX()) - maxRightAlert);
		return new Rectangle2D.Double(alertBoundX, tmpAlertBoundY, position == 2 ? maxLeftAlert : maxRightAlert, bounds.getHeight()
				+ PRE_GAP_ALERT );
	}

	private Rectangle2D getAlertBoundsWhenAtTop(int position, double markHeight) {
		// On a top axis the area spans the full width plus both alert widths, starting at
		// -maxLeftAlert; its height is the width of its own side.
		double tmpAlertBoundY = (position == 2 ? originPoint.getY() : originPoint.getY() - maxRightAlert - ALERT_LABEL_LINE_GAP
				- markHeight);
		return new Rectangle2D.Double(-maxLeftAlert, tmpAlertBoundY, bounds.getWidth() + maxLeftAlert + maxRightAlert,
				position == 2 ? maxLeftAlert : maxRightAlert);
	}

	private Rectangle2D getAlertBoundsWhenAtRight(int position, double markLength) {
		double tmpAlertBoundY = -PRE_GAP_ALERT;
		// On a right axis, position 2 is placed from the plot offsets, and other positions sit
		// outside the labels plus the 2px gap.
		double alertBoundX = position == 2 ? (plotZeroBounds.getX() - plotLastBounds.getX() - plotLastBounds.getWidth()) : originPoint
				.getX()
				+ markLength + ALERT_LABEL_LINE_GAP;
		return new Rectangle2D.Double(alertBoundX, tmpAlertBoundY, position == 2 ? maxLeftAlert : maxRightAlert, bounds.getHeight()
				+ PRE_GAP_ALERT );
	}

	private Rectangle2D getAlertBoundsWhenOther(int position, double markHeight) {
		// For bottom and any other position, position 2 sits below the title and labels; others
		// sit above the grid length plus their width and gap.
		double tmpAlertBoundY = position == 2 ? originPoint.getY() + markHeight + ALERT_LABEL_LINE_GAP : originPoint.getY()
				- this.getAxisGridLength() - maxRightAlert - ALERT_LABEL_LINE_GAP;
		return new Rectangle2D.Double(-maxLeftAlert, tmpAlertBoundY, bounds.getWidth() + maxRightAlert + maxLeftAlert,
				position == 2 ? maxLeftAlert : maxRightAlert);
	}

	/**
	 * Equals.
	 * @param obj the object to be compared.
	 * @return true if equal; false otherwise.
	 */
	public boolean equals(Object obj) {
		// The zero alignment flag joins the parent's comparison, so axes that differ only in that
		// flag are not equal.
		return obj instanceof ValueAxisGlyph && super.equals(obj) && ((ValueAxisGlyph) obj).alignZeroValue == this.alignZeroValue;
	}

	/**
	 * 转化成JSONObject,
	 */
	public JSONObject toJSONObject() throws JSONException {

		JSONObject jo = super.toJSONObject();

		// The zero alignment flag is added to the parent's JSON under the key "alignZeroValue".
		jo.put("alignZeroValue", this.alignZeroValue);

		return jo;
	}

	@Override
	public String getJSAxisType() {
		// Returns the class's simple name as the axis type string.
		return "ValueAxisGlyph";
	}
}
