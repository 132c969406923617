/*
 * Lays out and paints the axes of a radar chart: one spoke per category radiating from the centre
 * of the bounds, with category 0 pointing straight up and later categories placed
 * counter-clockwise at equal angles. init fixes the centre, the angular step and the spoke length,
 * after which getPoint2D maps a value on a category to a screen point by scaling it between that
 * category's minimum and maximum. Spokes, grid rings, interval bands, tick marks and label
 * placement are all built from that mapping. Per-category ranges come from radarMax and radarMin,
 * falling back to the shared axis range when an index has no entry. When isAllMaxMin is true,
 * grids and bands are drawn and ticks and value labels appear on spoke 0 alone; otherwise there is
 * no grid and every spoke gets its own ticks.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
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
 * 雷达坐标轴
 */
public class RadarAxisGlyph extends NumberAxisGlyph {

	private static final long serialVersionUID = -2702639014404531055L;
	/** 直径 */
	private double diameter = 0;
	/** 弧度 */
	private double radian = 0;
	/** 分类的数目 */
	private int categoryCount;
	/** 分类名列表 */
	private List labelList = new ArrayList();
	/** 网格是否和指标列坐标轴有关。连接度影响到网格的绘制 */
	private boolean isAllMaxMin = true;
	/** 指标列最大值 */
	private double[] radarMax = new double[] { 100 };
	/** 指标列最小值 */
	private double[] radarMin = new double[0];

	public RadarAxisGlyph() {
	}

	public String getJSAxisType() {
		return "RadarAxisGlyph";
	}
	
	public void setRadarMax(double[] radarMax) {
		this.radarMax = radarMax;
	}

	public void setRadarMin(double[] radarMin) {
		this.radarMin = radarMin;
	}

	public void setAllMaxMin(boolean isAllMaxMin) {
		this.isAllMaxMin = isAllMaxMin;
	}
	
	public void setCategoryCount(int categoryCount) {
		this.categoryCount = categoryCount;
	}

	public void setD(double diameter) {
		this.diameter = diameter;
	}

	public void setRadian(double radian) {
		this.radian = radian;
	}

	/**
	 * 得到坐标轴区域
	 */
	public Shape getShape() {
		// The spokes are appended unconnected, so the shape is the set of category axes and
		// encloses no area.
		GeneralPath generalPath = new GeneralPath();
		Line2D[] lines = getAxisLines();
		for (int i = 0; i < lines.length; i++) {
			generalPath.append(lines[i], false);
		}
		return generalPath;
	}

	/**
	 * 默认与另一个坐标轴交点在最小值处
	 */
	@Override
	public double getCrossValue() {
		return minValue;
	}

	/**
	 * 默认箭头在最大值处
	 */
	@Override
	public double getArrowValue() {
		return maxValue;
	}

	/**
	 * 增加分类名
	 * @param object
	 */
	public void addCategoryLabel(Object object) {
		// Labels are read back by category index in drawCateLabel, so one must be added per
		// category, in spoke order, before drawing.
		labelList.add(object);
	}

	/**
	 * 初始化坐标轴
	 * @param re
	 */
	public void init(Rectangle2D re) {
		this.setBounds(re);
		// Axis coordinates are relative to the given rectangle: a 400 by 280 rectangle at 0,0
		// gives origin (200, 140), diameter 280 and a spoke length of 140.
		this.setOrigin(new Point2D.Double(re.getCenterX(), re.getCenterY()));
		this.setD(Math.min(re.getWidth(), re.getHeight()));
		// The full circle is split evenly among the spokes: 6 categories give 60°. categoryCount
		// must be set beforehand and be non-zero.
		this.setRadian(Math.toRadians(360.0 / categoryCount));
		this.setAxisLength(diameter / 2);
	}

	/**
	 * 根据坐标轴标签处理坐标范围。
	 */
	public void dealPlotBoundsWithAxisLabel(Rectangle2D re, int resolution) {
		// 计算分类名宽度(标题)
		Dimension2D d = null;
		// The widest category label sets the reserved side margin, never less than 8 here and
		// raised to at least 12 below.
		double origWidth = 8;
		for (int i = 0; i < labelList.size(); i++) {
			d = GlyphUtils.calculateTextDimensionWithRotation(labelList.get(i)
					.toString(), getTextAttr(), resolution);
			origWidth = Math.max(d.getWidth(), origWidth);
		}
		// 计算坐标轴标签高度(标签)
		double b = getMaxLabelWidthAndInitStartEndLabelDim(resolution);
		double top = 12.0;
		double right = Math.max(origWidth, top);
		// 存储最大宽度
		setAxisLabelWidth(right);
		// 标签按高度计算时，坐标范围相应缩小
		if (getTextAttr().getAlignText() == 1) {
			// With alignment 1 the rectangle passed in is shrunk in place, moved right and down by
			// the reserved margins, so the caller sees the narrower area.
			top = Math.max(top, b);
			re.setRect(re.getX() + right, re.getY() + top, re.getWidth()
					- right, re.getHeight() - top);
		} else if (!isAllMaxMin) {
			right = Math.max(origWidth, b);
		}
	}

	/**
	 * 计算网格线所占用的空间
	 */
	public void calculateAxisLengthUnit() {
		// Needs axisLength from init; a length of 140 over a range of 0 to 70 gives 2 pixels per
		// unit.
		unitLength = axisLength / (getMaxValue() - getMinValue());
	}

	/**
	 * 获取某指标的数据范围内最小值
	 * @param cate
	 * @return
	 */
	private double getCateMin(int cate) {
		// A negative index, a null array or an index past the end of radarMin falls back to the
		// shared minimum through getCrossValue.
		if (cate >= 0 && radarMin != null && radarMin.length > cate) {
			return radarMin[cate];
		}
		return getCrossValue();
	}

	/**
	 * 获取数据范围内某指标最大值
	 * @param cate
	 * @return
	 */
	private double getCateMax(int cate) {
		// Same fallback to getMaxValue(); with the default radarMax only category 0 has its own
		// maximum, 100.
		if (cate >= 0 && radarMax.length > cate) {
			return radarMax[cate];
		}
		return getMaxValue();
	}

	/**
	 * 得到最大坐标轴标签的宽度，并且初始化起始坐标轴数字标签的边界
	 * @param resolution
	 * @return
	 */
	protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
		// Returns 0 when value labels are hidden, otherwise the widest value label over all
		// categories, at least 8.
		if (!isShowAxisLabel) {
			return 0;
		}
		double axisLabelHeight = 8;
		double cateMax = 0;
		double cateMin = 0;
		for (int i = 0; i < categoryCount; i++) {
			cateMin = getCateMin(i);
			cateMax = getCateMax(i);
			// Skipping a non-positive step also keeps the while loop below from never ending.
			BigDecimal inc = AxisHelper.calculateIncrement(cateMin, cateMax);
			if (inc.doubleValue() <= 0) {
				continue;
			}
			// Label values are stepped in BigDecimal seeded from the decimal string, so repeated
			// adds carry no binary drift into the text; the double startValue only counts
			// iterations.
			BigDecimal cur = new BigDecimal(Double.toString(cateMin));
			BigDecimal bigDecimal_inc = inc;
			double startValue = cateMin;
			String labelString = null;
			double labelWidth = 0;
			// cur is advanced before it is formatted, so a range of 0 to 100 with step 20 measures
			// the labels 20, 40 and so on up to 120.
			while (startValue <= cateMax) {
				// 根据主刻度间距计算显示的标签长度
				cur = cur.add(bigDecimal_inc);
				labelString = value2String(cur.doubleValue());
				labelWidth = getAxisLabelWidth(labelString, resolution);
				axisLabelHeight = labelWidth < axisLabelHeight ? axisLabelHeight
						: labelWidth;
				startValue += inc.doubleValue();
			}
		}
		return axisLabelHeight;
	}

	/**
	 * 支持：坐标轴Label是否应高度计算。
	 * @return 应高度计算则返回true。
	 */
	protected boolean shouldBeHeight() {
		// A missing text attribute counts as not height-based.
		TextAttr textAttr = getTextAttr();
		if (textAttr == null) {
			return false;
		}
		return textAttr.getAlignText() == 1;
	}

	/**
	 * 获取某指标的值在边界内的对应点
	 * @param cate
	 * @param value
	 * @return
	 */
	public Point2D getPointInBounds(int cate, double value) {
		// Values outside the category's range are clamped to its ends; 130 on a 0 to 100 spoke
		// maps to the tip.
		double cate_min_value = getCateMin(cate);
		double cate_max_value = getCateMax(cate);
		if (value < cate_min_value) {
			value = cate_min_value;
		}
		if (value > cate_max_value) {
			value = cate_max_value;
		}
		return getPoint2D(cate, value);
	}

	/**
	 * 获取某指标的值对应的点
	 * @param cate
	 * @param value
	 * @return
	 */
	private Point2D getPoint2D(int cate, double value) {
		// The category minimum maps to the origin and the maximum to axisLength. The angle
		// radian*cate + PI/2 starts category 0 straight up and y is subtracted because screen y
		// grows downward: with axisLength 100, range 0 to 100 and 4 categories, value 50 lands 50
		// pixels above the centre on category 0 and 50 pixels left of it on category 1.
		double cate_min_value = getCateMin(cate);
		double cate_max_value = getCateMax(cate);
		// minValue, 即网格有效起始值。
		double x = value - cate_min_value;
		double unit = axisLength / (cate_max_value - cate_min_value);
		return new Point2D.Double(originPoint.getX() + Math.cos(radian * cate + Math.PI / 2) * x * unit,
				originPoint.getY() - Math.sin(radian * cate + Math.PI / 2) * x * unit);
	}

	/**
	 * 画网格
	 */
	public void drawAxisGrid(Graphics g) {
		if (!isAllMaxMin) {
			// 指标列自动最大最小，没有网格。
			return;
		}
		Graphics2D g2d = ((Graphics2D) g);
		// The negated comparison also rejects a NaN unit.
		if ((getMainGridStyle() == 0)
				|| !(getMainUnit() > 0.0)) {
			// 不显示网格，或自定义的网格值必须大于0，小于0时不画网格。
			return;
		}
		if (getMainGridColor() == null) {
			// 网格线颜色为 null 时不画网格。
			return;
		}
		// Paint and stroke are restored afterwards so the grid style does not carry over into
		// later drawing on the same Graphics.
		Stroke oldStroke = g2d.getStroke();
		Paint old = g2d.getPaint();
		g2d.setPaint(getMainGridColor());
		g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));
		// One ring per main unit: 0 to 100 by 20 draws six rings, the first collapsing onto the
		// centre when the category minima are 0.
		for (double i = getCrossValue(); i <= getMaxValue(); i += getMainUnit()) {
			Line2D[] lines = getGridLine(i);
			for (int j = 0; j < lines.length; j++) {
				g2d.draw(lines[j]);
			}
		}
		g2d.setPaint(old);
		g2d.setStroke(oldStroke);
	}

	/**
	 * 画有主刻度单位的间隔背景色渲染
	 * @param g
	 * @param intervalColor
	 */
	public void paintRadarBackground(Graphics g, Color intervalColor) {
		if (!isAllMaxMin) {
			// 指标列自动最大最小，没有网格。
			return;
		}
		Graphics2D g2d = ((Graphics2D) g);
		if (!(getMainUnit() > 0.0) || intervalColor == null) {
			// 网格值必须大于0，颜色为空时也不画。
			return;
		}
		Paint old = g2d.getPaint();
		g2d.setPaint(intervalColor);
		// Each fill covers [i, i + unit] and i then skips a unit, so 0 to 100 by 20 fills 0-20,
		// 40-60 and 80-100 only.
		for (double i = getCrossValue(); i <= getMaxValue() - getMainUnit(); i += 2 * getMainUnit()) {
			g2d.fill(getRadarPath(i, getMainUnit()));
		}
		g2d.setPaint(old);
	}

	/**
	 * 得到指定刻度值上的网格线。
	 * @param dtick
	 * @return 网格线集。
	 */
	protected Line2D[] getGridLine(double dtick) {
		// Each edge joins neighbouring spokes at the same value and the last wraps back to
		// category 0, giving categoryCount edges.
		Line2D[] lines = new Line2D[categoryCount];
		for (int i = 0; i < categoryCount; i++) {
			if (i == categoryCount - 1) {
				lines[i] = new Line2D.Double(getPoint2D(i, dtick),
						getPoint2D(0, dtick));
				continue;
			}
			lines[i] = new Line2D.Double(getPoint2D(i, dtick), getPoint2D(i + 1,
					dtick));
		}
		return lines;
	}

	/**
	 * 获得某刻度到步长位置对应的多边形
	 * @param dtick
	 * @param step
	 * @return
	 */
	private GeneralPath getRadarPath(double dtick, double step) {
		// The inner ring at dtick and the outer ring at dtick + step form one subpath joined at
		// category 0; under the even-odd rule the inner polygon is crossed twice and stays
		// unfilled, so only the band between them is painted.
		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		for (int i = 0; i < categoryCount; i++) {
			if (i == 0) {
				path.moveTo((float) getPoint2D(i, dtick).getX(),
						(float) getPoint2D(i, dtick).getY());
			} else {
				path.lineTo((float) (getPoint2D(i, dtick).getX()),
						(float) getPoint2D(i, dtick).getY());
			}
			if (i == categoryCount - 1) {
				path.lineTo((float) getPoint2D(0, dtick).getX(),
						(float) getPoint2D(0, dtick).getY());
			}
		}
		for (int i = 0; i < categoryCount; i++) {
			path.lineTo((float) getPoint2D(i, dtick + step).getX(),
					(float) getPoint2D(i, dtick + step).getY());
			if (i == categoryCount - 1) {
				path.lineTo(
						(float) getPoint2D(0, dtick + step).getX(),
						(float) getPoint2D(0, dtick + step).getY());
			}
		}
		path.closePath();
		return path;
	}

	/**
	 * 画坐标轴线
	 */
	protected void drawAxisLine(Graphics g, int resolution) {
		// Without a line color no spokes, arrows, category labels or ticks are drawn.
		if(getLineColor() == null) {
			return;
		}
		
		Graphics2D g2d = ((Graphics2D) g);
		Paint paint = g2d.getPaint();
		Stroke stroke = g2d.getStroke();
		Line2D[] line2Ds = getAxisLines();
		for (int i = 0; i < line2Ds.length; i++) {
			g2d.setPaint(getLineColor());
			g2d.setStroke(GraphHelper.getStroke(getLineStyle()));
			// 画坐标轴
			g2d.draw(line2Ds[i]);
			// 画箭头
			drawArrow(g2d, line2Ds[i].getP1(), line2Ds[i].getP2());
			// 画标签
			if (isArrowShow()) {
				// The category label moves 16 pixels further out along the spoke when an arrow
				// occupies the tip.
				drawCateLabel(g2d, i, line2Ds[i].getP2(), 16, resolution);
			} else {
				drawCateLabel(g2d, i, line2Ds[i].getP2(), 0, resolution);
			}
		}
		drawTicks(g2d, resolution);
		g2d.setStroke(stroke);
		g2d.setPaint(paint);
	}

	/**
	 * 画出主副刻度线
	 * @param g
	 */
	protected void drawTicks(Graphics g, int resolution) {
		Graphics2D g2d = ((Graphics2D) g);
		Paint paint = g2d.getPaint();
		g2d.setPaint(lineColor);
		BasicStroke basicStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_MITER);
		// Holds the bounds of value labels drawn across all categories, so drawFirstAxisLabel can
		// drop ones that would overlap.
		GeneralPath generalPath = new GeneralPath();
		for (int i = 0; i < categoryCount; i++) {
			double nextTickPos = 0;
			// 根据主刻度间距计算显示的标签长度
			int labelNumber = 0;
			// Major ticks and labels are spaced labelNumber main units apart; a non-positive
			// setting falls back to 1.
			if (getLabelNumber() > 0) {
				labelNumber = getLabelNumber();
			} else {
				labelNumber = 1;
			}
			double cateMin = getCateMin(i);
			double cateMax = getCateMax(i);
			BigDecimal inc = null;
			if (isCustomMainUnit()) {
				inc = getBigDecimalMainUnit();
			} else {
				inc = AxisHelper.calculateIncrement(cateMin, cateMax);
			}
			double subUnit = 0.0;
			if (isCustomSecUnit()) {
				subUnit = getSecUnit();
			} else {
				// Without a custom minor unit there are five minor intervals per main unit: step
				// 20 gives minor ticks every 4.
				subUnit = inc.doubleValue() / 5;
			}
			BigDecimal cur = new BigDecimal(Double.toString(cateMin));
			BigDecimal bigDecimal_inc = inc;
			BigDecimal labelNumberBD = new BigDecimal(Double.toString(labelNumber));
			double divideUnit = 1;
			String showUnit = getShowUnit();
			if (showUnit != null) {
				divideUnit = AxisHelper.getDivideUnit(showUnit);// 单位比率
				// 单位显示
				RotatedTextGlyph rotatedTextGlyph = new RotatedTextGlyph(Inter
						.getLocText("Unit")
						+ ":" + showUnit, null);
				Rectangle rectangle = new Rectangle(0, 0, 80, 20);
				rotatedTextGlyph.setBounds(rectangle);
				rotatedTextGlyph.draw(g2d, resolution);
			}
			nextTickPos = cateMin;
			// The inc > 0 guard stops a zero step from looping forever. Range 0 to 100, step 20
			// and label number 2 put major ticks and labels at 0, 40 and 80.
			while (inc.doubleValue() > 0 && nextTickPos <= cateMax) {
				// Under a shared scale every spoke carries the same values, so only category 0 is
				// ticked and labelled.
				if ((i == 0) || !isAllMaxMin) {
					// 画主刻度
					drawTickLine(g2d, getTickLine(i, nextTickPos, 5,
							getTickMarkType()), basicStroke);
					// 画坐标轴标签
					drawFirstAxisLabel(g, i, cur.doubleValue(), divideUnit,
							generalPath, resolution);
				}
				cur = cur.add(bigDecimal_inc.multiply(labelNumberBD));
				nextTickPos += inc.doubleValue() * labelNumber;
			}
			// Minor ticks start one minor unit above the minimum, so the minimum itself gets none.
			nextTickPos = cateMin + subUnit;
			while (subUnit > 0 && nextTickPos <= cateMax) {
				if (i == 0 || !isAllMaxMin) {
					// 画副刻度线
					drawTickLine(g2d, getTickLine(i, nextTickPos, 3,
							getSecTickMarkType()), basicStroke);
				}
				nextTickPos += subUnit;
			}
		}
		g2d.setPaint(paint);
	}

	/**
	 * 画分类轴标签。
	 * @param g
	 * @param i
	 * @param point2d
	 * @param gap
	 * @param resolution
	 */
	private void drawCateLabel(Graphics g, int i, Point2D point2d, double gap,
			int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		// labelList must hold an entry for index i.
		String cateLabel = labelList.get(i).toString();
		// 标签坐标
		Point2D p1 = new Point2D.Double(point2d.getX()
				+ Math.cos(radian * i + Math.PI / 2) * gap, point2d.getY()
				- Math.sin(radian * i + Math.PI / 2) * gap);
		// 标签尺寸
		Dimension2D d = GlyphUtils.calculateTextDimensionWithRotation(
				cateLabel, textAttr, resolution);
		// 坐标标签所在象限角度
		double area = (i * 360.0 / categoryCount + 90) % 360;
		// 分类标签边框
		double x = p1.getY();
		// x carries the vertical and y the horizontal coordinate of the label box corner.
		double y = p1.getX();
		// Spokes pointing into the left half, strictly between 90 and 270 degrees, put the label
		// left of the tip; with 4 categories, category 1 at 180 degrees shifts left by the label
		// width.
		if (area > 90 && area < 270) {
			y = y - d.getWidth();
		}
		// Spokes pointing into the upper half put the label above the tip: category 0 at 90
		// degrees is raised but not shifted sideways, while category 3 at 0 degrees is moved
		// neither way and sits right of and below the tip.
		if (area > 0 && area < 180) {
			x = x - d.getHeight();
		}
		Rectangle2D.Double labelBounds = new Rectangle2D.Double(y, x,
				d.getWidth(), d.getHeight());
		GlyphUtils.drawLabelWithRotation(g2d, cateLabel, textAttr, labelBounds,
				resolution);
	}

	/**
	 * 返回主副刻度线
	 * @param cate
	 * @param dtick
	 * @param height
	 * @param tick_mark_type
	 * @return 刻度线
	 */
	private Line2D getTickLine(int cate, double dtick, int height,
			int tick_mark_type) {
		// The direction (cos(cate*radian), -sin(cate*radian)) is perpendicular to the spoke; for
		// category 0 and height 5 the tick runs from 2.5 pixels left to 2.5 pixels right of the
		// point.
		Point2D origin = getPoint2D(cate, dtick);
		Point2D.Double point1 = new Point2D.Double(origin.getX()
				- (height / 2.0) * Math.cos(cate * radian), origin.getY()
				+ (height / 2.0) * Math.sin(cate * radian));
		Point2D.Double point2 = new Point2D.Double(origin.getX()
				+ (height / 2.0) * Math.cos(cate * radian), origin.getY()
				- (height / 2.0) * Math.sin(cate * radian));
		Line2D tickline;

		// Type 3 spans both sides of the spoke, 1 and 2 one half each, and any other type gives a
		// zero-length line.
		if (tick_mark_type == 3) {
			tickline = new Line2D.Double(point1, point2);
		} else if (tick_mark_type == 1) {
			tickline = new Line2D.Double(point1, origin);
		} else if (tick_mark_type == 2) {
			tickline = new Line2D.Double(origin, point2);
		} else {
			// 不画
			tickline = new Line2D.Double(origin, origin);
		}
		return tickline;
	}

	/**
	 * 画第一个数字坐标轴标签.
	 * @param g
	 * @param cate
	 * @param tick_range
	 * @param divideUnit
	 * @param generalPath
	 * @param resolution
	 */
	protected void drawFirstAxisLabel(Graphics g, int cate, double tick_range,
			double divideUnit, GeneralPath generalPath, int resolution) {
		if (!isShowAxisLabel()) {
			return;
		}
		Point2D point2d = getPoint2D(cate, tick_range);
		// 计算没有单位时的标签
		String label = value2String(tick_range / divideUnit);
		TextAttr textAttr = getTextAttr();
		if (textAttr == null) {
			textAttr = new TextAttr();
		}
		Dimension2D d = GlyphUtils.calculateTextDimensionWithRotation(label,
				textAttr, resolution);
		// The box sits 4 pixels left of the point, vertically centred on it.
		Rectangle2D.Double labelBounds = new Rectangle2D.Double(point2d.getX()
				- d.getWidth() - 4, point2d.getY() - d.getHeight() / 2.0,
				d.getWidth(), d.getHeight());
		// A nonzero label number draws every label; with 0, a label that hits one already recorded
		// in generalPath is dropped, and each drawn label is recorded.
		if (getLabelNumber() != 0) {
			GlyphUtils.drawLabelWithRotation(g, label, textAttr, labelBounds,
					resolution);
		} else {
			if (!generalPath.intersects(labelBounds)) {
				generalPath.append(labelBounds, false);
				GlyphUtils.drawLabelWithRotation(g, label, textAttr,
						labelBounds, resolution);
			}
		}
	}

	/**
	 * 获取坐标轴线
	 * @return
	 */
	private Line2D[] getAxisLines() {
		Line2D[] line2Ds = new Line2D[categoryCount];
		for (int i = 0; i < categoryCount; i++) {
			// Each spoke runs from the centre, where the category minimum maps, out to the
			// category maximum at axisLength.
			line2Ds[i] = new Line2D.Double(getPoint2D(i, getCateMin(i)),
					getPoint2D(i, getCateMax(i)));
		}
		return line2Ds;
	}

	/**
	 * 不画坐标轴标题
	 */
	protected void drawAxisTitle(Graphics g, int resolution) {
		return;
	}

	public boolean equals(Object obj) {
		return obj instanceof RadarAxisGlyph
				&& super.equals(obj)
				&& ((RadarAxisGlyph) obj).diameter == diameter
				&& ((RadarAxisGlyph) obj).radian == radian
				&& ((RadarAxisGlyph) obj).categoryCount == categoryCount
				&& ((RadarAxisGlyph) obj).isAllMaxMin == isAllMaxMin
				&& ComparatorUtils.equals(((RadarAxisGlyph) obj).labelList,
						labelList);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		// The diameter goes under the key D, and labelList is written only when it has entries.
		jo.put("D", this.diameter)
		  .put("radian", this.radian)
		  .put("categoryCount", this.categoryCount);
		if (labelList != null && this.labelList.size() > 0) {
			jo.put("labelList", this.labelList.toArray());
		}
		jo.put("radarMax", this.radarMax).put("radarMin", this.radarMin)
				.put("isAllMaxMin", isAllMaxMin);
		return jo;
	}

	/**
	 * 获取数据表格的左侧宽度
	 *
	 * @param res 分辨率
	 * @return 数据表格的左侧宽度
	 */
	@Override
	public double getPreLeftWidth4DataSheet(int res) {
		return 0;
	}
}
