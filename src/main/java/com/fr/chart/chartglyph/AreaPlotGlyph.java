/*
 * Builds the pixel geometry of an area chart: for every series it traces a top outline and a
 * closed fill path through the data points, as straight segments or, when the curve flag is set,
 * as smoothed curves. layoutDataSeriesGlyph lays out the series one by one and then settles the
 * label bounds. Each series gets a ShapeGlyph over its fill path as its draw implementation and a
 * FoldLine over its outline. In curve mode the backArea path is a scratch buffer: it collects
 * vertices until completionCurve turns them into curves and clears it. The stacked setting decides
 * where the fill closes, either along the previous series' top or along the axis baseline.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 面积图的绘图胶体
 */
public class AreaPlotGlyph extends CategoryPlotGlyph {
    public static final String XML_TAG = "AreaPlotGlyph";

    private static final long serialVersionUID = -8812027062679027417L;

    /**
     * When true, vertices are gathered in backArea and emitted as curves instead of being joined
     * by straight lines; equals compares it and toJSONObject writes it.
     */
    private boolean isCurve = false;           //是否为曲线

    /**
     * 是否为曲线
     * @param curve 是否为曲线
     */
    public void setCurve(boolean curve) {
        this.isCurve = curve;
    }

    /**
     * 布局各数据序列。
     */
    public void layoutDataSeriesGlyph(int position) {
        for (int seriesIndex = 0; seriesIndex < getSeriesSize(); seriesIndex++) {
            // Every series is cast to DataSeries4Area, so a series of another type throws
            // ClassCastException here.
            dealAreaShape4PlotGlyph((DataSeries4Area) getSeries(seriesIndex),
                    this, getxAxisGlyph(),
                    getSeriesAxisGlyph(seriesIndex), position);
        }
        // Runs once, after every series has placed its point labels.
        dealLabelBoundsInOrder();
    }
    /*
     * 处理某一数据序列的面积Shape
    */

    public void dealAreaShape4PlotGlyph(DataSeries4Area series,
                                        CategoryPlotGlyph plotGlyph,
                                        AxisGlyph xGlyph, AxisGlyph yGlyph,
                                        int position) {
        // A null series is skipped and gets no draw implementation.
        if (series == null) {
            return;
        }
        GeneralPath polyLine = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        LineStyleInfo lineStyle = new LineStyleInfo();
        // polyLine becomes the series' top FoldLine, styled with a gray outer glow and a gray
        // shadow.
        fillLineStyleInfo(series, polyLine, lineStyle);

        GeneralPath areaPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        GeneralPath backArea = new GeneralPath(GeneralPath.WIND_NON_ZERO);

        ShapeGlyph shapeImpl = new ShapeGlyph(areaPath);
        series.setDrawImpl(shapeImpl);
        // Conditions are applied before dealLineStyle so the outline takes the fill color they
        // set; a background that is not a plain color leaves the outline blue.
        shapeImpl.dealCondition(getConditionCollection(), series, createColors4Series());
        dealLineStyle(shapeImpl, lineStyle);
        // The fill starts on the baseline at the first category, where the y axis crosses at its
        // cross value, so the first lineTo rises from the axis.
        areaPath.moveTo((float) xGlyph.getPoint2D(0.0).getX(),
                (float) yGlyph.getPoint2D(yGlyph.getCrossValueInPlot()).getY());
        dealPath4DataSeriese(series, plotGlyph, xGlyph, yGlyph,
                polyLine, backArea, areaPath, position);
    }

    private void fillLineStyleInfo(DataSeries4Area series, GeneralPath polyLine, LineStyleInfo lineStyle) {
        FoldLine foldLine = new FoldLine(polyLine);
        series.setTopFoldLine(foldLine);
        foldLine.setLineStyleInfo(lineStyle);
        OuterLight outerLight = new OuterLight();
        outerLight.setOuterAlpha(0.4f);
        outerLight.setOutSize(10);
        outerLight.setOuterColor(Color.gray);
        lineStyle.setOuterLight(outerLight);
        Shadow shadow = new Shadow();
        shadow.setShadowAlpha(0.2f);
        shadow.setShadowColor(Color.gray);
        shadow.setShadowSize(4);
        lineStyle.setShadow(shadow);

    }

    private void dealLineStyle(ShapeGlyph shapeImpl, LineStyleInfo lineStyle) {
        Color lineColor = Color.blue;
        Background bg = shapeImpl.getBackground();
        if (bg instanceof ColorBackground) {
            lineColor = ((ColorBackground) bg).getColor();
        }
        lineStyle.setAttrLineColor(new AttrColor(lineColor));
        lineStyle.setAttrLineStyle(new AttrLineStyle(5));
    }

    /**
     * Counts the points with non-null values; this sizes the trend-line arrays, which only
     * non-stacked mode fills.
     */
    private int calculateLineDataCount(DataSeries series) {
        int count = 0;
        for (int j = 0; j < series.getDataPointCount(); j++) {
            DataPoint point = series.getDataPoint(j);
            if (point.isValueIsNull()) {
                continue;
            }
            count++;
        }
        return count;
    }

    private void dealPath4DataSeriese(DataSeries series,
                                      CategoryPlotGlyph plotGlyph,
                                      AxisGlyph xGlyph, AxisGlyph yGlyph,
                                      GeneralPath polyLine, GeneralPath backArea,
                                      GeneralPath path, int position) {
        // lineCount is the next free slot in xsValue and ysValue; it advances only for non-null
        // points in non-stacked mode, so it never exceeds lineDataCount.
        int lineCount = 0;
        int lineDataCount = calculateLineDataCount(series);
        double[] xsValue = new double[lineDataCount];
        double[] ysValue = new double[lineDataCount];
        // ref is the pixel y of the baseline, used to bridge null gaps and to close non-stacked
        // fills.
        float ref = (float) yGlyph.getPoint2D(
                yGlyph.getCrossValueInPlot()).getY();
        // preYs holds, per category, the pixel y of the stacked bottom edge; it is walked
        // backwards later to close the stacked fill.
        double[] preYs = new double[series.getDataPointCount()];
        float x = 0;
        float y = 0;
        for (int k = 0; k < series.getDataPointCount(); k++) {
            DataPoint point = series.getDataPoint(k);
            double interval = plotGlyph.getDataPointPercentValue(
                    series.getSeriesIndex(), k);
            // Stacked mode plots every point, null or not, with its top at preValue plus this
            // value; e.g. earlier series summing to 30 and a value of 20 put the top at 50 and the
            // bottom at 30.
            if (isStacked()) {
                x = (float) xGlyph.getPoint2D(k).getX();
                double preValue = plotGlyph.getPreSum4Area(series.getSeriesIndex(), k);
                y = (float) (yGlyph.getBounds().getY() +
                        (float) yGlyph.getPoint2D(preValue + interval).getY());
                preYs[k] = yGlyph.getBounds().getY() + (float) yGlyph.getPoint2D(preValue).getY();
            } else {
                if (point.isValueIsNull()) {
                    // Without null breaking the point is simply skipped, so the outline joins its
                    // neighbours directly.
                    if (!isNullValueBreak()) {
                        continue;
                    } else {
                        // With null breaking, the pending curve segment is flushed first, then
                        // both paths drop to the baseline across the gap.
                        completionCurve(backArea, polyLine, path);
                        movePathWithXAxisGlyph(series, xGlyph, polyLine, path, k, ref);
                        continue;
                    }
                }
                x = (float) xGlyph.getPoint2D(k).getX();
                y = (float) (yGlyph.getBounds().getY() +
                        (float) yGlyph.getPoint2D(interval).getY());
                xsValue[lineCount] = x;
                ysValue[lineCount++] = y;
            }
            movePathWithEveryDataPoint(backArea, polyLine, path, k, x, y);
            // Each plotted point gets a 6-pixel circle centered on its vertex as its shape.
            point.setShape(new Arc2D.Double(x - 3, y - 3, 6, 6, 0, 360, Arc2D.PIE));
            dealDataPointLabel(point, position);
        }
        // Flushes the last curve segment before the fill is closed.
        completionCurve(backArea, polyLine, path);
        areaAndCurvePathMove(series, backArea, path, xGlyph, preYs, ref);
        // Only non-stacked series get a trend line, fitted to the non-null vertices recorded
        // above.
        if (!isStacked()) {
            trendLineFitting(xsValue, ysValue, series.getSeriesIndex());
        }
    }

    /**
     * Draws both paths along the baseline from the category before k, through k, to the category
     * after, so the fill falls to zero over a null point. At k 0 the outline is still empty, so it
     * starts with moveTo at position -1; the next category is added only when k is not the last.
     */
    private void movePathWithXAxisGlyph(DataSeries series, AxisGlyph xGlyph,
                                        GeneralPath polyLine, GeneralPath path,
                                        int k, float ref) {
        if (k == 0) {
            polyLine.moveTo((float) xGlyph.getPoint2D(k - 1).getX(), ref);
        }
        if (k > 0) {
            polyLine.lineTo((float) xGlyph.getPoint2D(k - 1).getX(), ref);
            path.lineTo((float) xGlyph.getPoint2D(k - 1).getX(), ref);
        }
        polyLine.lineTo((float) xGlyph.getPoint2D(k).getX(), ref);
        path.lineTo((float) xGlyph.getPoint2D(k).getX(), ref);
        if (k < series.getDataPointCount() - 1 && series.getDataPointCount() > 1) {
            path.lineTo((float) xGlyph.getPoint2D(k + 1).getX(), ref);
            polyLine.lineTo((float) xGlyph.getPoint2D(k + 1).getX(), ref);
        }
    }

    /**
     * In curve mode the vertex only goes into the backArea buffer, which it starts with moveTo
     * when empty; in straight mode it extends the outline (moveTo if still empty) and the fill
     * path directly.
     */
    private void movePathWithEveryDataPoint(GeneralPath backArea,
                                            GeneralPath polyLine,
                                            GeneralPath path,
                                            int k, float x, float y) {
        if (isCurve) {
            if (backArea.getCurrentPoint() == null) {
                backArea.moveTo(x, y);
            } else {
                backArea.lineTo(x, y);
            }
        } else {
            if (polyLine.getCurrentPoint() == null) {
                polyLine.moveTo(x, y);
            } else {
                polyLine.lineTo(x, y);
            }
            path.lineTo(x, y);
        }
    }

    /**
     * In curve mode, hands the buffered vertices to FoldLine.curveTo for both outline and fill,
     * then resets the buffer so the next segment starts anew; in straight mode it does nothing.
     */
    private void completionCurve(GeneralPath backArea, GeneralPath polyLine,
                                 GeneralPath path) {
        if (isCurve) {
            FoldLine.curveTo(polyLine, backArea);
            FoldLine.curveTo(path, backArea);
            backArea.reset();
        }
    }

    /**
     * Closes the fill by walking from the last category back to the first: stacked fills trace the
     * preYs bottom edge, others run along the baseline ref.
     */
    private void areaAndCurvePathMove(DataSeries series, GeneralPath backArea,
                                      GeneralPath path, AxisGlyph xGlyph,
                                      double[] ys, float ref) {
        if (isStacked()) {
            pathMoveWithStacked(backArea, path, xGlyph, ys);
        } else {
            for (int k = series.getDataPointCount() - 1; k >= 0; k--) {
                path.lineTo((float) xGlyph.getPoint2D(k).getX(), ref);
            }
        }
    }

    private void pathMoveWithStacked(GeneralPath backArea,
                                     GeneralPath path, AxisGlyph xGlyph,
                                     double[] ys) {
        // In curve mode the bottom edge is smoothed too: its points are buffered from last to
        // first and passed to FoldLine.curveTo.
        if (isCurve) {
            for (int k = ys.length - 1; k >= 0; k--) {
                if (k == ys.length - 1) {
                    backArea.moveTo((float) xGlyph.getPoint2D(k).getX(), (float) ys[k]);
                } else {
                    backArea.lineTo((float) xGlyph.getPoint2D(k).getX(), (float) ys[k]);
                }
            }
            FoldLine.curveTo(path, backArea);
            backArea.reset();
        } else {
            for (int k = ys.length - 1; k >= 0; k--) {
                path.lineTo((float) xGlyph.getPoint2D(k).getX(), (float) ys[k]);
            }
        }
    }

    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D d, Rectangle2D bounds, int position) {
        // Data point labels use the line chart's placement rules.
        return getDataPointLabelBoundsWithPosition4Line(d, bounds, position);
    }

    /**
     * 获得系列的绘图顺序。
     * 优化了非堆积的情形。
     * @return  序列的绘图顺序
     */
    public int[] getDrawSequence() {
        // Stacked charts keep the parent's order.
        if (isStacked()) {
            return super.getDrawSequence();
        }
        // Otherwise the series are ordered by their largest absolute non-null value, descending,
        // and a series with no non-null value keeps -1 and comes last; e.g. maxima 5, 12 and 3
        // give the order 1, 0, 2.
        Integer[] seriesIndex = new Integer[getSeriesSize()];
        final double[] max = new double[getSeriesSize()];
        for (int i = 0; i < getSeriesSize(); i++) {
            seriesIndex[i] = new Integer(i);
            max[i] = -1.0;
            DataSeries series = getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                if (!series.getDataPoint(j).isValueIsNull() &&
                        Math.abs(series.getDataPoint(j).getValue()) > max[i]) {
                    max[i] = Math.abs((series.getDataPoint(j).getValue()));
                }
            }
        }
        // Arrays.sort on objects is stable, so series with equal maxima keep their index order.
        Arrays.sort(seriesIndex, new Comparator() {
            public int compare(Object o, Object o1) {
                Integer value1 = (Integer) o;
                Integer value2 = (Integer) o1;
                return max[value1.intValue()] > max[value2.intValue()]
                        ? -1 : (max[value1.intValue()] < max[value2.intValue()] ? 1 : 0);
            }
        });
        int[] result = new int[seriesIndex.length];
        for (int i = 0; i < seriesIndex.length; i++) {
            result[i] = seriesIndex[i].intValue();
        }
        return result;
    }

    /**
     * 判断是否相等。
     * @param obj 对象
     * @return 是否相等。
     */
    public boolean equals(Object obj) {
        // Equal only when the parent's comparison holds and the curve flags match.
        return obj instanceof AreaPlotGlyph
                && super.equals(obj)
                && (((AreaPlotGlyph) obj).isCurve == isCurve);
    }

    public Object clone()
            throws CloneNotSupportedException {
        return (AreaPlotGlyph) super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // Adds isCurve beside the parent's keys.
        jo.put("isCurve", isCurve);
        return jo;
    }

    public String getPlotGlyphType() {
        return XML_TAG;
    }
}
