/*
 * Lays out a 2D bar chart. Each non-null point gets a ShapeGlyph holding its bar shape, colors
 * from the condition collection, an optional 3D or highlight style, and a label placed by bar
 * orientation. layoutDataSeriesGlyph builds one BarDataWithAxisGlyph per series, then settles
 * label bounds for all series together. The far ends of the bars also feed a per-series trend line
 * when the chart is neither stacked nor horizontal.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

public class Bar2DPlotGlyph extends BarPlotGlyph{
    private static final long serialVersionUID = -5822126857464796926L;

    /**
     * Pixel gap between a label and the bar end in positions 5 and 6.
     */
    private static final double LABEL_BAR_GAP = 3;              //标签距离柱子的间距

    public Bar2DPlotGlyph() {
        super();
    }

    public void layoutDataSeriesGlyph(int position) {
        int size = getSeriesSize();
        for (int i = 0; i < size; i++) {
            dealShape4Bar(getSeries(i), new BarDataWithAxisGlyph(getxAxisGlyph(),
                    getSeriesAxisGlyph(i), getSeriesSize(), i), position);
        }
        dealLabelBoundsInOrder();
    }

    /*
     * 设置柱形图数据序列中每一个点的绘图形状
     */

    public void dealShape4Bar(DataSeries series, BarDataWithAxisGlyph barData, int position) {
        // Counting the non-null points first sizes the fitting arrays exactly, since only those
        // points are written.
        int sizeWithoutNull = 0;
        int size = series.getDataPointCount();
        for (int i = 0; i < size; i++) {
            DataPoint point = series.getDataPoint(i);
            if (point.isValueIsNull()) {
                continue;
            }
            sizeWithoutNull ++;
        }
        dealShape4DataSeries(series, barData, sizeWithoutNull, position);
    }

    private void dealShape4DataSeries(DataSeries series, BarDataWithAxisGlyph barData, int len, int position) {
        double[] xValueForFittingLine = new double[len];    //拟和线的x坐标值
        double[] yValueForFittingLine = new double[len];    //拟和线的y坐标值
        int index = 0;
        for (int i = 0, size = series.getDataPointCount(); i < size; i++) {
            DataPoint point = series.getDataPoint(i);
            if (!point.isValueIsNull()) {
                ShapeGlyph shapeImpl = new ShapeGlyph();
                point.setDrawImpl(shapeImpl);
                // The shape is later cast to Rectangle2D, so getBarShape must return one here.
                Shape rect = getBarShape(series, i, barData);
                shapeImpl.setShape(rect);
                // A single-series chart also gets category colors applied after the series colors.
                if (getSeriesSize() == 1) {
                    shapeImpl.dealCondition(getConditionCollection(), point, createColors4Series());
                    shapeImpl.dealConditionWithSeriesColor(getConditionCollection(), point, createColors4Cate());
                } else {
                    shapeImpl.dealCondition(getConditionCollection(), point, createColors4Series());
                }
                double value = getDataPointPercentValue(series.getSeriesIndex(), i);
                // index advances only for drawn points, matching the count from dealShape4Bar.
                calculateFittingData(value, xValueForFittingLine, yValueForFittingLine, index++, rect);
                addChartStyle4DataPoint(point, shapeImpl, (Rectangle2D) rect);
                dealDataPointLabel(point, position);
            }
        }
        // Fitting uses vertical bar coordinates, so horizontal and stacked bars get no trend line.
        if (!isStacked() && !isHorizontal) {
            trendLineFitting(xValueForFittingLine, yValueForFittingLine, series.getSeriesIndex());
        }

    }

    /**
     * Picks the centre of the bar end away from the axis: positive values use the top edge, zero
     * or negative values the bottom edge; e.g. a bar at y 40 with height 60 gives 40 or 100.
     */
    private void calculateFittingData(double value, double[] xValueForFittingLine,
                                      double[] yValueForFittingLine, int index,
                                      Shape rect) {
        Rectangle2D rectForFit = (Rectangle2D) rect;
        if (value > 0) {
            xValueForFittingLine[index] = rectForFit.getCenterX();
            yValueForFittingLine[index] = rectForFit.getY();
        } else {
            xValueForFittingLine[index] = rectForFit.getCenterX();
            yValueForFittingLine[index] = rectForFit.getY() + rectForFit.getHeight();
        }
    }

    private void addChartStyle4DataPoint(DataPoint point, ShapeGlyph shapeImpl, Rectangle2D rect) {
        // Style 1 is a 3D look and needs a plain color, so bars with another kind of background
        // get no style; style 2 is a highlight; any other value adds no style.
        if (plotStyle == 1) {
            if (shapeImpl.getBackground() instanceof ColorBackground) {
                Color color = ((ColorBackground) shapeImpl.getBackground()).getColor();
                if (isHorizontal) {
                    point.setDataPointStyle(new BarHorizontal3DStyle(color, rect));
                } else {
                    point.setDataPointStyle(new BarVertical3DStyle(color, rect));
                }
            }
        } else if (plotStyle == 2) {
            if (isHorizontal) {
                point.setDataPointStyle(new BarHorizontalHighLightStyle(rect));
            } else {
                point.setDataPointStyle(new BarHighLightStyle(rect));
            }
        }
    }

    /**
     * 获取数据点指定位置对应的标签的位置
     * @param d 标签的尺寸
     * @return 标签的位置
     */

    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D d, Rectangle2D bounds, int position) {
        if (isHorizontal()) {
            return getLabelBoundsInHorizontal(d, bounds, position);
        } else {
            return getLabelBoundsInVertical(d, bounds, position);
        }
    }

    /**
     * For horizontal bars, position 5 puts the label inside the right end, 6 just past it, and
     * anything else centres it; vertically it is always centred. E.g. a bar at x 100 with width 80
     * and a label of width 20 give x 157, 183 or 130.
     */
    private Rectangle2D getLabelBoundsInHorizontal(Dimension2D d, Rectangle2D bounds, int position) {
        double posX = 0;
        switch (position) {
            case 5:
                posX = bounds.getX() + bounds.getWidth() - d.getWidth() - LABEL_BAR_GAP;
                break;
            case 6:
                posX = bounds.getX() + bounds.getWidth() + LABEL_BAR_GAP;
                break;
            default:
                posX = bounds.getX() + (bounds.getWidth() - d.getWidth()) / 2;
                break;
        }
        double posY = bounds.getY() + (bounds.getHeight() - d.getHeight()) / 2;
        return new Rectangle2D.Double(posX, posY, d.getWidth(), d.getHeight());
    }

    /**
     * For vertical bars, position 5 puts the label just inside the top, 6 just above it, and
     * anything else centres it; horizontally it is always centred. E.g. a bar at y 50 with height
     * 100 and a label of height 12 give y 53, 35 or 94.
     */
    private Rectangle2D getLabelBoundsInVertical(Dimension2D d, Rectangle2D bounds, int position) {
        double posY = 0;
        switch (position) {
            case 5:
                posY = bounds.getY() + LABEL_BAR_GAP;
                break;
            case 6:
                posY = bounds.getY() - d.getHeight() - LABEL_BAR_GAP;
                break;
            default:
                posY = bounds.getY() + (bounds.getHeight() - d.getHeight()) / 2;
                break;
        }
        double posX = bounds.getX() + (bounds.getWidth() - d.getWidth()) / 2;
        return new Rectangle2D.Double(posX, posY, d.getWidth(), d.getHeight());
    }

    /**
     * 判断是否相等。
     * @param obj 对象
     * @return 是否相等。
     */
    public boolean equals(Object obj) {
        // Has no fields of its own, so equality is the parent's comparison plus a type check.
        return obj instanceof Bar2DPlotGlyph
                && super.equals(obj);
    }

    public JSONObject toJSONObject() throws JSONException {
        return super.toJSONObject();
    }

    public String getPlotGlyphType() {
        return "Bar2DPlotGlyph";
    }
}
