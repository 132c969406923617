/*
 * Holds the layout math for category bar plots, turning a series, a category index and the axis
 * glyphs into the pixel rectangle of one bar. The width along the category axis comes from
 * getBarPercent and the overlap and interval settings. The position and length along the value
 * axis come from stacked sums, or from the value axis cross value when bars are not stacked.
 * isHorizontal swaps which rectangle coordinate each axis supplies, and a separate method sizes
 * Gantt bars from two date values.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Rectangle2D;

/**
 * 柱状图PlotGlyph
 *
 * 棒状图包含2部分，坐标轴和数据系列组
 */
public abstract class BarPlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = 6835951801934449612L;
    /**
     * False means the category axis supplies x and the value axis supplies y of each bar
     * rectangle.
     */
    protected boolean isHorizontal = false;
    /**
     * Fraction of a bar width that neighbouring bars in a category share; the negative default
     * leaves a gap of 0.2 bar widths between them.
     */
    protected double seriesOverlapPercent = -0.2;
    /**
     * Space left in each category, measured in bar widths, split into half before the first bar
     * and half after the last.
     */
    protected double categoryIntervalPercent = 2;

    public BarPlotGlyph() {
        super();
    }

    public void setHorizontal(boolean isHor) {
        this.isHorizontal = isHor;
    }

    public boolean isHorizontal() {
        return this.isHorizontal;
    }

    //系列重叠
    public void setSeriesOverlapPercent(double seriesIntervalPercent) {
        this.seriesOverlapPercent = seriesIntervalPercent;
    }

    //分类间距
    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /**
     * Needs the axis glyphs to be laid out already, because every coordinate is read from their
     * getPointInBounds and unit length.
     */
    protected Rectangle2D getBarShape(DataSeries ds, int cateIndex, BarDataWithAxisGlyph axisWithGlyph) {
        //根据分类宽度计算柱子宽度
        double unitPercent = getBarPercent(axisWithGlyph.barNumber);
        // 柱子宽度按比例分布在一个分类宽度内,其中有barNumber-1个重叠区域
        double plotBasePercent = unitPercent * (1 - this.seriesOverlapPercent) * axisWithGlyph.barIndex
                + 0.5 * categoryIntervalPercent * unitPercent
                + axisWithGlyph.xAxisGlyph.getTickIndex4Value(cateIndex);
        double value = getDataPointPercentValue(ds.getSeriesIndex(), cateIndex);
        double adjustY = axisWithGlyph.yAxisGlyph.getCrossValueInPlot();

        double barWidth = axisWithGlyph.xAxisGlyph.getUnitLen() * unitPercent;
        double cateStart = calculateCateStart(axisWithGlyph, unitPercent, plotBasePercent);
        // [0]为数值方向起点, [1]为数值方向长度
        double[] valueStartAndLength = calculateValueStartAndLength(ds, axisWithGlyph, value, adjustY, cateIndex);
        //高亮的宽度调整值
        double adjustWidth = 0.13;
        // The rectangle grows by 0.13 on every side, which adds 0.26 in each dimension.
        double doubleAdjustWidth = adjustWidth * 2;
        if (isHorizontal()) {
            return new Rectangle2D.Double(valueStartAndLength[0] - adjustWidth, cateStart - adjustWidth, valueStartAndLength[1] + doubleAdjustWidth, barWidth + doubleAdjustWidth);
        } else {
            return new Rectangle2D.Double(cateStart - adjustWidth, valueStartAndLength[0] - adjustWidth, barWidth + doubleAdjustWidth, valueStartAndLength[1] + doubleAdjustWidth);
        }
    }
    //计算与分类轴起点相对的位置
    private double calculateCateStart(BarDataWithAxisGlyph axisWithGlyph, double unitPercent, double plotBasePercent) {
        // Horizontal bars take the far edge of the bar's slot, plotBasePercent + unitPercent, as
        // the rectangle's y.
        if (isHorizontal()) {
            return axisWithGlyph.xAxisGlyph.getPointInBounds(plotBasePercent + unitPercent).getY();
        }
        return axisWithGlyph.xAxisGlyph.getPointInBounds(plotBasePercent).getX();
    }

    private double[] calculateValueStartAndLength(DataSeries ds, BarDataWithAxisGlyph axisWithGlyph, double value, double adjustY, int cateIndex) {
        if (isStacked()) {
            return valueStartAndLength4Stacked(ds, axisWithGlyph, value, cateIndex);
        }
        return valueStartAndLength4Unstacked(ds, axisWithGlyph, value, adjustY, cateIndex);
    }

    /**
     * Stacked bars start from the sum that getPreSum4Bar returns for the earlier points in the
     * category; non-negative values call it with false and negative values with true. For example,
     * a vertical bar with preSum 10 and value 5 has its top at the pixel for 15 and a length
     * spanning 10 to 15.
     */
    private double[] valueStartAndLength4Stacked(DataSeries ds, BarDataWithAxisGlyph axisWithGlyph, double value, int cateIndex) {
        AxisGlyph yAxisGlyph = axisWithGlyph.yAxisGlyph;
        double paintPixelBase;
        double length;
        if (value >= 0) {
            double preSum = getPreSum4Bar(ds.getSeriesIndex(), cateIndex, false);//分类对应的数据点示数之和
            if (isHorizontal()) {
                paintPixelBase = yAxisGlyph.getPointInBounds(preSum).getX();
            } else {
                paintPixelBase = yAxisGlyph.getPointInBounds(preSum + value).getY();
            }
            length = yAxisGlyph.get2ValueLength(preSum, preSum + value);
        } else {
            double preSum = getPreSum4Bar(ds.getSeriesIndex(), cateIndex, true);
            if (isHorizontal()) {
                paintPixelBase = yAxisGlyph.getPointInBounds(preSum + value).getX();
            } else {
                paintPixelBase = yAxisGlyph.getPointInBounds(preSum).getY();
            }
            length = yAxisGlyph.get2ValueLength(preSum + value, preSum);
        }
        return new double[]{paintPixelBase, length};
    }

    /**
     * Bars run between the value and the value axis cross value. The larger end gives the top of a
     * vertical bar, and the smaller end gives the left of a horizontal one. For example, cross 0
     * and value -10 on a vertical bar put the top at the pixel for 0, with the length spanning -10
     * to 0.
     */
    private double[] valueStartAndLength4Unstacked(DataSeries ds, BarDataWithAxisGlyph axisWithGlyph, double value, double adjustY, int cateIndex) {
        AxisGlyph yAxisGlyph = axisWithGlyph.yAxisGlyph;
        double paintPixelBase;
        if (value > adjustY) {
            if (isHorizontal()) {
                paintPixelBase = yAxisGlyph.getPointInBounds(adjustY).getX();
            } else {
                paintPixelBase = yAxisGlyph.getPointInBounds(value).getY();
            }
        } else {
            if (isHorizontal()) {
                paintPixelBase = yAxisGlyph.getPointInBounds(value).getX();
            } else {
                paintPixelBase = yAxisGlyph.getPointInBounds(adjustY).getY();
            }
        }
        double length = yAxisGlyph.get2ValueLength(value, adjustY);
        return new double[]{paintPixelBase, length};
    }

    /**
     * Width of one bar as a fraction of a category: 1 divided by n bars, minus n − 1 overlaps,
     * plus the interval. With the defaults and two bars this is 1 / (2 + 0.2 + 2) ≈ 0.238, and the
     * two bars, one 0.048 gap and two 0.238 margins add up to exactly 1.
     */
    protected double getBarPercent(int barNumber) {
        return 1 / (barNumber - (barNumber - 1) * this.seriesOverlapPercent + this.categoryIntervalPercent);
    }

    //甘特图专用。

    protected Rectangle2D getBarShape4GanttPlot(double dataPointValue1, double dataPointValue2, int cateIndex, AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, int seriesSize, int seriesIndex) {
        double unitPercent = getBarPercent(seriesSize);
        double plotBasePercent = unitPercent * (1 - this.seriesOverlapPercent) * seriesIndex;
        plotBasePercent += xAxisGlyph.getTickIndex4Value(cateIndex);
        plotBasePercent += 0.5 * this.categoryIntervalPercent * unitPercent;

        double startX = ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long)dataPointValue1, ChartConstants.SECOND_TYPE), ((DateAxisGlyph)yAxisGlyph).getMainType());
        double endX = ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long)dataPointValue2, ChartConstants.SECOND_TYPE), ((DateAxisGlyph)yAxisGlyph).getMainType());
        double paintPixelBaseX = yAxisGlyph.getPointInBounds(startX).getX();
        double paintBasePointY = xAxisGlyph.getPointInBounds(plotBasePercent).getY();

        double width = yAxisGlyph.getPointInBounds(endX).getX() - paintPixelBaseX;
        double height = xAxisGlyph.getUnitLen() * unitPercent;
        // 柱子与分类边界之间保留的间距
        double os = 3;

        double cateStartY = xAxisGlyph.getPointInBounds(cateIndex).getY();
        double cateEndY = cateStartY + xAxisGlyph.getUnitLen();
        // Each clamp shrinks the bar by twice the overshoot, so its center stays put. For example,
        // a slot starting at 100 with y 101 and height 30 becomes y 103 and height 26, with the
        // center still at 116.
        if (paintBasePointY < cateStartY + os) {
            height -= (cateStartY + os - paintBasePointY) * 2;
            paintBasePointY = cateStartY + os;
        }
        if (paintBasePointY + height > cateEndY - os) {
            height -= (paintBasePointY + height - cateEndY + os) * 2;
            paintBasePointY = cateEndY - os - height;
        }
        // Bars taller than 40 px are cut to 40 around their center, so a height of 60 moves y down
        // by 10.
        double maxHeight = 40;
        if(height > maxHeight){
            paintBasePointY += (height - maxHeight)/2;
            height = maxHeight;
        }
        return new Rectangle2D.Double(paintPixelBaseX, paintBasePointY, width, height);
    }



    /**
     * Compares the three bar settings on top of the superclass checks.
     */
    public boolean equals(Object obj) {
        return obj instanceof BarPlotGlyph
               && super.equals(obj)
               && ((BarPlotGlyph)obj).isHorizontal == isHorizontal
               && ((BarPlotGlyph)obj).seriesOverlapPercent == seriesOverlapPercent
               && ((BarPlotGlyph)obj).categoryIntervalPercent == categoryIntervalPercent;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = super.toJSONObject();

        jsonObject.put("seriesOverlapPercent",seriesOverlapPercent);
        jsonObject.put("isHorizontal",isHorizontal);
        jsonObject.put("categoryIntervalPercent", categoryIntervalPercent);

        return jsonObject;
    }
}
