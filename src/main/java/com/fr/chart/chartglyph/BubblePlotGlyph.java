/*
 * Lays out a bubble chart: each non-null data point becomes a Bubble, placed by the x axis and its
 * series axis. Each bubble is sized from its size value against the largest size across all
 * series. layoutDataSeriesGlyph runs the pass per series, collects bubble centers for trend line
 * fitting, then places labels. getMaxSize and getRadius turn size values into pixels using
 * maxBubblePixel and the width-or-area setting. Negative sizes are either dropped or drawn gray at
 * their absolute size.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrColor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

public class BubblePlotGlyph extends RectanglePlotGlyph {

    private double maxBubblePixel = 30;
    /**
     * The value 8 makes the getRadius result grow linearly with size; any other value scales it by
     * a square root, so area follows size.
     */
    private int seriesEqualsBubbleInWidthOrArea = 8;
    private boolean isShowNegativeBubble = true;

	private static final long serialVersionUID = 1884959072935648888L;
	
	//最大气泡像素
    public void setMaxBubblePixel(double bubbleSize) {
        this.maxBubblePixel = bubbleSize;
    }

    public void setShowNegativeBubble(boolean showNegativeBubble) {
        this.isShowNegativeBubble = showNegativeBubble;
    }

    public void setSeriesEqualsBubbleType(int seriesEqualsBubbleType) {
        this.seriesEqualsBubbleInWidthOrArea = seriesEqualsBubbleType;
    }


    public void layoutDataSeriesGlyph(int index) {
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries ds = getSeries(i);
            // The arrays are sized by the non-null points and filled through k, which advances
            // only for points that produce a bubble.
            int lineDataCount = calculateLineDataCount(ds);
            double xValue[] = new double[lineDataCount];
            double yValue[] = new double[lineDataCount];
            int k = 0;
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint4Bubble dp = (DataPoint4Bubble) ds.getDataPoint(j);
                if (dp.isValueIsNull()) {
                    continue;
                }
                double value = dp.getSizeValue();
                boolean negative = false;
                // Negative sizes are dropped when hidden. Otherwise they go on and are flagged for
                // gray coloring.
                if (value < 0) {
                    if (!this.isShowNegativeBubble) {
                        continue;
                    }
                    value = Math.abs(value);
                    negative = true;
                }
                this.dealWithEveryDataPoint(ds, dp, xValue, yValue, index, negative, k++);

            }
            trendLineFitting(xValue, yValue, i);
        }
        dealLabelBoundsInOrder();
    }

    private int calculateLineDataCount(DataSeries ds) {
        int lineDataCount = 0;
        for (int i = 0; i < ds.getDataPointCount(); i++) {
            DataPoint dp = ds.getDataPoint(i);
            if (!dp.isValueIsNull()) {
                lineDataCount++;
            }
        }
        return lineDataCount;
    }

    private void dealWithEveryDataPoint(DataSeries ds, DataPoint4Bubble dp, double[] xValue, double[] yValue, int i, boolean bubbleIsNegative, int count) {
        SpecialGlyph drawImpl = null;
        double size = dp.getSizeValue();
        double xPosition, yPosition;

        xPosition = this.getxAxisGlyph().getPoint2D(dp.getX()).getX();

        yPosition = getStartY(dp);

        // getRadius yields a full extent, so halving it makes maxBubblePixel the diameter of the
        // largest bubble: 30 gives radius 15.
        drawImpl = new Bubble(xPosition, yPosition, this.getRadius(size, this.getMaxSize(ds)) / 2);
        //设置
        dp.setDrawImpl(drawImpl);
        // Conditional styling fills the bubble's color info from the series colors first, so the
        // gray override for negatives wins.
        this.getConditionCollection().changeStyleConditionWithInfo(((Bubble) drawImpl).getColorInfo(), dp, this.createColors4Series());
        if (bubbleIsNegative) {
            ((Bubble) drawImpl).getColorInfo().setSeriesAttrColor(new AttrColor(Color.GRAY));
        }
        xValue[count] = xPosition;
        yValue[count] = yPosition;
        //在每个点上面添加相关的label
        dealDataPointLabel(dp, i);
    }

    protected double getStartY(DataPoint dp) {
        return getSeriesAxisGlyph(dp.getSeriesIndex()).getBounds().getY() + getSeriesAxisGlyph(dp.getSeriesIndex()).getPoint2D(dp.getValue()).getY();
    }

    /**
     * Centers the label horizontally on the bubble. Position 6 puts it 3 pixels above; anything
     * else centers it vertically. Example: bubble (10, 20, 40, 40) with a 20 by 10 label gives x
     * 20, and y 7 for position 6 or y 35 otherwise.
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D d, Rectangle2D bound, int position) {
        double width = d.getWidth();
        double height = d.getHeight();
        double x = bound.getX() + bound.getWidth() / 2 - width / 2;
        double y;
        double g = 3d;      //间隔
        if (position == 6) {
            y = bound.getY() - height - g;
        } else {
            y = bound.getY() + bound.getHeight() / 2 - height / 2;
        }
        return new Rectangle2D.Double(x, y, width, height);

    }

    /**
     * Ignores the passed series and scans every point of every series. Negatives count by absolute
     * value only when they are shown, and the result never drops below 0.
     */
    private double getMaxSize(DataSeries ds) {
        double max = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            ds = getSeries(i);
            for (int j = 0; ds != null && j < ds.getDataPointCount(); j++) {
                double sizeValue = ((DataPoint4Bubble) ds.getDataPoint(j)).getSizeValue();
                if (isShowNegativeBubble) {
                    max = Math.max(max, Math.abs(sizeValue));
                } else {
                    max = Math.max(max, sizeValue);
                }
            }
        }
        return max;
    }

    /**
     * Example with maxBubblePixel 30 and max 100: size 25 gives 7.5 in linear mode (type 8) and
     * sqrt(900 × 0.25) = 15 otherwise; size 100 gives 30 either way. A max of 0 or less returns 0,
     * and Bubble.draw then paints nothing.
     */
    private double getRadius(double v, double max) {
        // 防止分母小于等于0造成的异常
        if (max <= 0) {
            return 0;
        }

        double result = 0;
        if (seriesEqualsBubbleInWidthOrArea == 8) {
            result = (maxBubblePixel * Math.abs(v)) / max;
        } else {
            result = Math.sqrt((maxBubblePixel * maxBubblePixel * Math.abs(v)) / max);
        }
        return result;
    }

    public boolean equals(Object obj) {
        return obj instanceof BubblePlotGlyph && super.equals(obj) && ((BubblePlotGlyph) obj).maxBubblePixel == this.maxBubblePixel
                && ((BubblePlotGlyph) obj).isShowNegativeBubble == this.isShowNegativeBubble
                && ((BubblePlotGlyph) obj).seriesEqualsBubbleInWidthOrArea == this.seriesEqualsBubbleInWidthOrArea;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (BubblePlotGlyph) super.clone();
    }

    /**
     * Adds the three bubble settings under their field names on top of the superclass JSON.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("maxBubblePixel", this.maxBubblePixel);
        jo.put("seriesEqualsBubbleInWidthOrArea", seriesEqualsBubbleInWidthOrArea);
        jo.put("isShowNegativeBubble", isShowNegativeBubble);
        return jo;
    }

    public String getPlotGlyphType() {
        return "BubblePlotGlyph";
    }

}
