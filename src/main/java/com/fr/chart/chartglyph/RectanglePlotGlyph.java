/*
 * Lays out, draws and serializes a plot area that holds up to three axes: x, y and a second value
 * axis. Layout runs in stages across all the axes in a fixed order. Each axis first takes the full
 * glyph bounds. Each then adjusts one shared plot rectangle for its labels, and each computes its
 * scale against that rectangle. Last, the second axis is rescaled so its zero lines up with the
 * first axis, and the plot rectangle becomes this glyph's bounds. Drawing paints the border,
 * interval stripes and grid, then the parent content, then the axes, with the axes and grid
 * shifted into plot coordinates.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.IntervalColorBackground;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.iterators.IteratorChain;

/**
 * 带有坐标轴的绘图区.
 */
public abstract class RectanglePlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = 5255907684426431466L;

    /**
     * Fractions of the first axis's length. When its zero lies strictly between 20% and 80% of
     * that length, only the second axis is moved to match it. Otherwise both axes are moved to the
     * midpoint of their two zeros.
     */
    private static final double MIN_SECOND = 0.2d;
    private static final double MAX_SECOND = 0.8d;

    /**
     * The horizontal axis in the usual layout; its position also decides which axis supplies each
     * interval-stripe spacing.
     */
    private AxisGlyph xAxisGlyph;
    private AxisGlyph yAxisGlyph;
    /**
     * Optional right-hand axis, chosen for series whose position condition is "RIGHT". Zero
     * alignment casts it to ValueAxisGlyph.
     */
    private AxisGlyph secondAxisGlyph;

    /**
     * Written to JSON and compared in equals; no drawing code here reads it.
     */
    private boolean interactiveAxisTooltip = false;

    //水平方向间隔背景色
    private Color horizontalIntervalBackgroundColor;
    //垂直方向间隔背景色
    private Color verticalIntervalBackgroundColor = null;

    public void setyAxisGlyph(AxisGlyph yAxisGlyph) {
        this.yAxisGlyph = yAxisGlyph;
    }

    public AxisGlyph getyAxisGlyph() {
        return yAxisGlyph;
    }

    public void setSecondAxisGlyph(AxisGlyph secondAxisGlyph) {
        this.secondAxisGlyph = secondAxisGlyph;
    }

    /**
     * 返回第二条坐标轴
     *
     * @return 第二条坐标轴
     */
    public AxisGlyph getSecondAxisGlyph() {
        return secondAxisGlyph;
    }

    /**
     * 设置水平区间背景
     * <p/>
     *
     * @param color 颜色
     */
    public void setHorizontalIntervalBackgroundColor(Color color) {
        this.horizontalIntervalBackgroundColor = color;
    }

    /**
     * 设置垂直区间背景
     * <p/>
     *
     * @param color 颜色
     */
    public void setVerticalIntervalBackgroundColor(Color color) {
        this.verticalIntervalBackgroundColor = color;
    }

    /**
     * 设置是否交互坐标轴工具提示
     *
     * @param interactiveAxisTooltip 是否交互坐标轴工具提示
     */
    public void setInteractiveAxisTooltip(boolean interactiveAxisTooltip) {
        this.interactiveAxisTooltip = interactiveAxisTooltip;
    }

    /**
     * 重设坐标轴范围，再调整绘图区范围
     *
     * @param dataSheetPosition 数据表的位置
     */
    public void layoutAxisGlyph(int dataSheetPosition) {
        // Runs the full layout on the axes currently held in the fields.
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), dataSheetPosition);
    }

    /**
     * 按照坐标轴特征，布置坐标轴，和绘图区的位置 。
     *
     * @param xAxisGlyph        横坐标轴信息
     * @param yAxisGlyph        纵坐标轴信息
     * @param secondAxisGlyph   第二条坐标轴
     * @param dataSheetPosition 数据表的位置
     */
    protected void layoutDoubleAxisGlyph(AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, AxisGlyph secondAxisGlyph,
                                         int dataSheetPosition) {
        // bounds is the area every axis starts from. plotBounds is passed through the
        // label-adjusting calls and is set as this glyph's bounds at the end.
        Rectangle2D bounds = getBounds();
        Rectangle2D plotBounds = getBounds();		/*绘图区范围，和坐标轴占有位置有关*/

        // Every non-null axis gets the same full rectangle as both its bounds and its zero bounds
        // before any adjusting happens.
        initAxisGlyphBoundsAndZeroBounds(xAxisGlyph, bounds);
        initAxisGlyphBoundsAndZeroBounds(yAxisGlyph, bounds);
        initAxisGlyphBoundsAndZeroBounds(secondAxisGlyph, bounds);

        // All three label passes finish before any axis computes its scale. Each scale therefore
        // sees the rectangle after every axis has taken its label space. Within a pass the order
        // is x, y, second.
        dealPlotBoundsWithAxisGlyph(xAxisGlyph, plotBounds, dataSheetPosition);
        dealPlotBoundsWithAxisGlyph(yAxisGlyph, plotBounds, dataSheetPosition);
        dealPlotBoundsWithAxisGlyph(secondAxisGlyph, plotBounds, dataSheetPosition);

        dealPlotBoundsWidthAxisInHorizontal(xAxisGlyph, plotBounds);
        dealPlotBoundsWidthAxisInHorizontal(yAxisGlyph, plotBounds);
        dealPlotBoundsWidthAxisInHorizontal(secondAxisGlyph, plotBounds);

        // Scale calculation must follow both adjustment passes, because it reads the final
        // plotBounds.
        calculateAxisGlyphAttr(xAxisGlyph, plotBounds);
        calculateAxisGlyphAttr(yAxisGlyph, plotBounds);
        calculateAxisGlyphAttr(secondAxisGlyph, plotBounds);

        // Alignment runs last because it reads zero positions that only exist after
        // calculateAxisGlyph.
        dealSecondAxisGlyphWithZero(yAxisGlyph, secondAxisGlyph);

        setBounds(plotBounds);
    }

    private void initAxisGlyphBoundsAndZeroBounds(AxisGlyph axisGlyph, Rectangle2D bounds) {
        if (axisGlyph != null) {
            axisGlyph.setBounds(bounds);
            axisGlyph.setPlotZeroBounds(bounds);
        }
    }

    private void dealPlotBoundsWithAxisGlyph(AxisGlyph axisGlyph, Rectangle2D plotBounds, int dataSheetPosition) {
        if (axisGlyph != null) {
            axisGlyph.dealPlotBoundsWithAxisLabel(plotBounds, dataSheetPosition);
        }
    }

    private void dealPlotBoundsWidthAxisInHorizontal(AxisGlyph axisGlyph, Rectangle2D plotBounds) {
        if (axisGlyph != null) {
            axisGlyph.dealPlotBoundsWithLabelInHorizontal(plotBounds);
        }
    }

    private void calculateAxisGlyphAttr(AxisGlyph axisGlyph, Rectangle2D plotBounds) {
        if (axisGlyph != null) {
            axisGlyph.calculateAxisGlyph(plotBounds);
        }
    }

    /**
     * 处理第二坐标轴与第一坐标轴的零值对齐.
     *
     * @param axisGlyph       第一坐标轴
     * @param secondAxisGlyph 第二坐标轴
     */
    private void dealSecondAxisGlyphWithZero(AxisGlyph axisGlyph, AxisGlyph secondAxisGlyph) {
        // Returns when there is no second axis or its zero-alignment flag is off. The cast throws
        // ClassCastException if the second axis is not a ValueAxisGlyph.
        if (secondAxisGlyph == null
                || !((ValueAxisGlyph) secondAxisGlyph).isAlignZeroValue()) {
            return;
        }

        // Each zero location is taken within its own axis's bounds, so the two are compared in the
        // same coordinate frame.
        Point2D point2D = axisGlyph.getPointInBounds(0.0d);
        Point2D secondPoint2D = secondAxisGlyph.getPointInBounds(0.0d);

        // 位置为2或4的坐标轴按纵向坐标计算零点
        boolean isHorizontal = axisGlyph.getPosition() == 2
                || axisGlyph.getPosition() == 4;
        // For positions 2 and 4 the axes run vertically, so the Y coordinate and the bounds height
        // are used; otherwise X and width.
        double zeroPoint = isHorizontal ? point2D.getY() : point2D.getX();
        double secondZeroPoint = isHorizontal ? secondPoint2D.getY() : secondPoint2D.getX();

        // Exact equality means the zeros already coincide and neither axis is touched.
        if (zeroPoint == secondZeroPoint) {
            return;
        }

        Rectangle2D rectangle2D = axisGlyph.getBounds();
        double axisLength = isHorizontal ? rectangle2D.getHeight() : rectangle2D.getWidth();

        /*左右坐标轴的逻辑零点与绘图区的比差距小，让左右零点到绘图区的间距重合.*/
        if (zeroPoint > axisLength * MIN_SECOND && zeroPoint < axisLength * MAX_SECOND) {
            // Example: axis length 400 gives the band 80..320. A first-axis zero at 200 moves only
            // the second axis's zero to 200.
            dealAxisGlyphZeroPoint(secondAxisGlyph, isHorizontal, zeroPoint);
        } else {
            // Example: length 400, zeros at 50 and 150. Both fall outside the band case, so each
            // axis is moved to 100.
            dealAxisGlyphZeroPoint(axisGlyph, isHorizontal, (zeroPoint + secondZeroPoint) / 2);
            dealAxisGlyphZeroPoint(secondAxisGlyph, isHorizontal, (zeroPoint + secondZeroPoint) / 2);
        }
    }

    /*把坐标轴进行压缩，使0点能够达到指定位置.*/
    private void dealAxisGlyphZeroPoint(AxisGlyph axisGlyph, boolean isHorizontal, double newZeroPoint) {
        // Compresses one axis so its zero lands at newZeroPoint. A null axis is ignored.
        if (axisGlyph == null) {
            return;
        }
        Rectangle2D rectangle2D = axisGlyph.getBounds();
        double axisLength = isHorizontal ? rectangle2D.getHeight() : rectangle2D.getWidth();
        Point2D zeroPoint2D = axisGlyph.getPointInBounds(0.0d);
        double zeroPoint = isHorizontal ? zeroPoint2D.getY() : zeroPoint2D.getX();

        //axisLengthMul表示坐标轴长度的压缩比例.
        double axisLengthMul = 1d;
        // Zero lies past the target, so the axis is shortened and its origin moved. Example:
        // length 400, zero 300, target 200 gives factor 2/3, and the origin's y becomes 266.67.
        if (zeroPoint > newZeroPoint) {//压缩上方
            axisLengthMul = newZeroPoint / zeroPoint;
            Point2D origin = axisGlyph.getOrigin();
            origin.setLocation(origin.getX(), axisLength * axisLengthMul);
        } else if (zeroPoint < newZeroPoint) {//压缩下方
            // Zero lies before the target, so the far side is shrunk and the origin stays.
            // Example: length 400, zero 100, target 200 gives (400-200)/(400-100) = 2/3.
            axisLengthMul = (axisLength - newZeroPoint) / (axisLength - zeroPoint);
        }

        // Length and unit length are scaled by the same factor, so every value's pixel distance
        // from zero shrinks uniformly.
        axisGlyph.setAxisLength(axisLength * axisLengthMul);
        axisGlyph.setUnitLen(axisGlyph.getUnitLen() * axisLengthMul);
    }

    /**
     * 返回第index个序列对应的坐标轴
     *
     * @param index 序列号
     * @return 坐标轴
     */
    public AxisGlyph getSeriesAxisGlyph(int index) {
        // Looks up the series' axis-position condition, which must not be null since its getter is
        // called directly. "RIGHT" selects the second axis; any other value selects the y axis.
        AttrAxisPosition attr = (AttrAxisPosition) this.getConditionCollection()
                .getDataSeriesCondition(AttrAxisPosition.class, index);
        return ComparatorUtils.equals(attr.getAxisPosition(), "RIGHT")
                ? this.getSecondAxisGlyph() : this.getyAxisGlyph();
    }

    /**
     * 得到数据表左边，或者顶部之前，要绘制的长度
     *
     * @param dataSheetPosition 数据表的位置
     * @return 长度
     */
    public double getPreLeft4DataSheet(int dataSheetPosition) {
        // Sums each axis's leading width before the data sheet. A missing axis counts as 0.
        return (xAxisGlyph == null ? 0 : xAxisGlyph.getPreLeftWidth4DataSheet(dataSheetPosition))
                + (yAxisGlyph == null ? 0 : yAxisGlyph.getPreLeftWidth4DataSheet(dataSheetPosition))
                + (secondAxisGlyph == null ? 0 : secondAxisGlyph.getPreLeftWidth4DataSheet(dataSheetPosition));
    }

    /**
     * 将路径处理为曲线路径
     *
     * @param generalPath      一般线条路径
     * @param curveLinePathori 出自FoldLine里面的那个路径.
     * @param dataSeries       对应的数据序列
     */
    protected void dealCurveLinePath(GeneralPath generalPath, GeneralPath curveLinePathori, DataSeries dataSeries) {
        //是曲线，就先得到曲线路径.
        FoldLine.curveTo(generalPath, curveLinePathori);
        // The curved path is built into generalPath first, then the shared line finishing is
        // applied to it.
        dealLinePath(generalPath, dataSeries);
    }

    /**
     * 处理一般路径
     *
     * @param generalPath 一般线条路径
     * @param dataSeries  对应的数据序列
     */
    protected void dealCommonLinePath(GeneralPath generalPath, DataSeries dataSeries) {
        //一般线,直接画就可以了.
        dealLinePath(generalPath, dataSeries);
    }

    /**
     * 对于折线图，条形图，不要绘制父坐标轴Glyph的特征，比如：左右边框的线条之类。
     *
     * @param dataSheet 数据表
     * @param list      图例列表
     * @return 数据表
     */
    protected DataSheetGlyph createSheetGlyphAndNotShowAxisGlyph(DataSheet dataSheet, LegendItem[] list) {
        // The x axis hides all of its own decorations, because the data sheet takes over that
        // area.
        AxisGlyph xAxis = getxAxisGlyph();
        if (xAxis != null) {
            xAxis.notShowAllAttr();
        }

        //数据表
        DataSheetGlyph sglyph = new DataSheetGlyph(this, list);
        // The sheet takes its font and general settings from the data sheet model.
        sglyph.setFont(dataSheet.getFont());
        sglyph.setGeneralInfo(dataSheet);
        return sglyph;
    }

    /**
     * Wraps the path in a FoldLine, installs it as the series' renderer, then lets the condition
     * collection restyle its line info with the series colors.
     */
    private void dealLinePath(GeneralPath generalPath, DataSeries dataSeries) {
        //完成线条路径
        FoldLine foldLine = new FoldLine(generalPath);
        dataSeries.setDrawImpl(foldLine);
        initCondition(foldLine.getLineStyleInfo(), dataSeries);
    }

    private void initCondition(LineStyleInfo lineStyleInfo, DataSeries dataSeries) {
        this.getConditionCollection().changeStyleConditionWithInfo(lineStyleInfo, dataSeries, createColors4Series());
    }

    /**
     * 设置X轴
     *
     * @param axisGlyph X轴
     */
    public void setxAxisGlyph(AxisGlyph axisGlyph) {
        this.xAxisGlyph = axisGlyph;
    }

    /**
     * 返回X轴
     *
     * @return X轴
     */
    public AxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }

    /**
     * 得到坐标轴顶部单位之前要绘制的前缀的长度.
     *
     * @return 前缀长度.
     */
    public double getPreGap4AxisTopUnit() {
        // A fixed 18-pixel gap is reserved when either vertical axis shows a unit; otherwise 0.
        return (isAxisShowUnit(yAxisGlyph) || isAxisShowUnit(secondAxisGlyph)) ? 18 : 0;
    }

    private boolean isAxisShowUnit(AxisGlyph axis) {
        return axis != null && axis.getShowUnit() != null;
    }

    /**
     * 得到坐标轴右边单位之前要绘制的前缀的长度.
     *
     * @return 前缀长度.
     */
    public double getPreGap4AxisRightUnit() {
        // Same 18-pixel rule, applied to the x axis unit only.
        return (this.xAxisGlyph != null && this.xAxisGlyph.getShowUnit() != null) ? 18 : 0;
    }

    /**
     * 可以选中的子结点.
     *
     * @return 结点列表
     */
    public Iterator selectableChildren() {
        // Non-null axes are collected in x, y, second order. The chain yields the parent's
        // children first, then these axes.
        List list = new ArrayList();
        if (getxAxisGlyph() != null) {
            list.add(getxAxisGlyph());
        }

        if (getyAxisGlyph() != null) {
            list.add(getyAxisGlyph());
        }

        if (getSecondAxisGlyph() != null) {
            list.add(getSecondAxisGlyph());
        }
        return new IteratorChain(new Iterator[]{super.selectableChildren(), list.iterator()});
    }

    /**
     * 绘制图表
     *
     * @param g   画板
     * @param pos 坐标
     */
    public void draw(Graphics g, int pos) {
        // Border, stripes and grid are drawn first, then the parent content, then the axes, so the
        // axes lie on top. Each translation is undone, so the caller's transform is restored.
        Graphics2D g2d = (Graphics2D) g;

        drawInfo(g);

        super.draw(g2d, pos);
        //translate图表与绘图区的距离
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());

        drawAxisGlyph(xAxisGlyph, g, pos);
        drawAxisGlyph(yAxisGlyph, g, pos);
        drawAxisGlyph(secondAxisGlyph, g, pos);

        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
    }

    private void drawAxisGlyph(AxisGlyph axisGlyph, Graphics g, int pos) {
        if (axisGlyph != null) {
            axisGlyph.draw(g, pos);
        }
    }

    /**
     * 绘制图表坐标
     *
     * @param g 画板
     */
    public void drawInfo(Graphics g) {
        /*绘制绘图区的边框*/
        paint(g);
        /*绘制X的区间背景*/
        paintXBackground(g);
        /*绘制Y的区间背景*/
        paintYBackground(g);

        /*绘制背景的网格线*/
        Graphics2D g2d = (Graphics2D) g;
        /*translate图表与绘图区的距离*/
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());
        /*背景网格线:刻度或者分类一般都是线*/
        drawBackgroundGrid(g);
        /*还原translate*/
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
    }


    /**
     * Horizontal stripes use IntervalColorBackground mode 3 and fill this glyph's fill outline.
     * Nothing is painted when no color is set.
     */
    private void paintXBackground(Graphics g) {
        if (horizontalIntervalBackgroundColor != null) {
            IntervalColorBackground ib = new IntervalColorBackground(horizontalIntervalBackgroundColor, 3);
            ib.setIntervalLength(getHorizontalIntervalLength());
            ib.paint(g, getOutline4Fill());
        }
    }

    /**
     * Vertical stripes use mode 2 with the other axis's spacing.
     */
    private void paintYBackground(Graphics g) {
        if (verticalIntervalBackgroundColor != null) {
            IntervalColorBackground ib = new IntervalColorBackground(verticalIntervalBackgroundColor, 2);
            ib.setIntervalLength(getVerticalIntervalLength());
            ib.paint(g, getOutline4Fill());
        }
    }

    /**
     * When the x axis is at position 3 or 1, horizontal spacing is the x axis's unit length times
     * its main unit; otherwise the y axis supplies it. Example: unitLen 20 and mainUnit 5 give
     * stripes 100 wide.
     */
    private double getHorizontalIntervalLength() {
        if (xAxisGlyph.getPosition() == 3 ||
                xAxisGlyph.getPosition() == 1) {
            return xAxisGlyph.getUnitLen() * xAxisGlyph.getMainUnit();
        }
        return yAxisGlyph.getUnitLen() * yAxisGlyph.getMainUnit();
    }

    /**
     * Mirror of the horizontal rule: the axis not used for horizontal spacing supplies the
     * vertical spacing.
     */
    private double getVerticalIntervalLength() {
        if (xAxisGlyph.getPosition() == 3 ||
                xAxisGlyph.getPosition() == 1) {
            return yAxisGlyph.getUnitLen() * yAxisGlyph.getMainUnit();
        }
        return xAxisGlyph.getUnitLen() * xAxisGlyph.getMainUnit();
    }

    /**
     * 绘制背景网格
     *
     * @param g 画布
     */
    public void drawBackgroundGrid(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        // Grids are drawn y, then x, then second, so later grids paint over earlier ones.
        drawAxisGrid(yAxisGlyph, g2d);
        drawAxisGrid(xAxisGlyph, g2d);
        drawAxisGrid(secondAxisGlyph, g2d);
    }

    private void drawAxisGrid(AxisGlyph axisGlyph, Graphics2D g2d) {
        if (axisGlyph == null) {
            return;
        }

        // An axis with no bounds yet draws no grid. Otherwise the grid is drawn relative to the
        // axis's own corner, and the shift is undone afterwards.
        Rectangle2D rec = axisGlyph.getBounds();
        if (rec == null) {
            return;
        }

        g2d.translate(rec.getX(), rec.getY());

        axisGlyph.drawAxisGrid(g2d);

        g2d.translate(-rec.getX(), -rec.getY());
    }

    /**
     * Adds the tooltip flag, the set interval colors as CSS color strings, and for each present
     * axis both its JS type and its JSON.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();

        jo.put("interactiveAxisTooltip", interactiveAxisTooltip);

        if (horizontalIntervalBackgroundColor != null) {
            jo.put("horizontalIntervalBackgroundColor", StableUtils.javaColorToCSSColor(horizontalIntervalBackgroundColor));
        }
        if (verticalIntervalBackgroundColor != null) {
            jo.put("verticalIntervalBackgroundColor", StableUtils.javaColorToCSSColor(verticalIntervalBackgroundColor));
        }

        if (xAxisGlyph != null) {
            jo.put("xAxisGlyphType", xAxisGlyph.getJSAxisType());
            jo.put("xAxisGlyph", xAxisGlyph.toJSONObject());
        }
        if (yAxisGlyph != null) {
            jo.put("yAxisGlyphType", yAxisGlyph.getJSAxisType());
            jo.put("yAxisGlyph", yAxisGlyph.toJSONObject());
        }
        if (secondAxisGlyph != null) {
            jo.put("secondAxisGlyphType", secondAxisGlyph.getJSAxisType());
            jo.put("secondAxisGlyph", secondAxisGlyph.toJSONObject());
        }

        return jo;
    }

    /**
     * 判等
     *
     * @param obj 对象
     * @return 相同返回true
     */
    public boolean equals(Object obj) {
        // Compares the parent state, the three axes, the horizontal stripe color and the tooltip
        // flag.
        return obj instanceof RectanglePlotGlyph
                && super.equals(obj)
                && ComparatorUtils.equals(((RectanglePlotGlyph) obj).xAxisGlyph, xAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) obj).secondAxisGlyph, secondAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) obj).horizontalIntervalBackgroundColor, horizontalIntervalBackgroundColor)
                && ComparatorUtils.equals(((RectanglePlotGlyph) obj).yAxisGlyph, yAxisGlyph)
                && ((RectanglePlotGlyph) obj).interactiveAxisTooltip == interactiveAxisTooltip;
    }
}
