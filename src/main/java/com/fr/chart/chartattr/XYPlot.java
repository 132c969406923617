/*
 * Base for plots whose two axes are both value axes, x at position 3 and y at position 2.
 * installAxisGlyph builds both axis glyphs from the chart data. Subclasses supply the x range and
 * the range of series on the "LEFT" y axis. Each range is padded by a margin that scales with
 * getMarkerSize, and finally the plot glyph may widen the x axis for trend lines. readXML restores
 * both axes as ValueAxis objects and an optional stagger background color.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.stable.xml.XMLableReader;

/**
 * XYPlot
 *
 */
public abstract class XYPlot extends RectanglePlot {

    private static final long serialVersionUID = -7820354209332093183L;
    private static final double MAXBU = 500;
    private static final double MINBU = 300;

    /**
     * 构造函数
     */
    public XYPlot() {
        super();
        this.setxAxis(new ValueAxis(3));
        this.setyAxis(new ValueAxis(2));
    }

    /**
     * 添加轴
     *
     * @param plotGlyph
     * @param chartData
     */
    public void installAxisGlyph(RectanglePlotGlyph plotGlyph, ChartData chartData) {
        //<!-- X-->
        AxisGlyph xAxisGlyph = this.getxAxis().createAxisGlyph(chartData);
        xAxisGlyph.setAxisType("xAxis");
        plotGlyph.setxAxisGlyph(xAxisGlyph);
        double max = this.getMaxValue4XValue(chartData);
        double min = getMinValue4XValue(chartData,
                xAxisGlyph.isLog());
        // Each end of the x range is padded by (max - min) * markerSize / 500. For example, min
        // 10, max 130 and marker size 5 give 120 * 5 / 500 = 1.2, so the axis spans 8.8 to 131.2.
        // The base marker size of 0 gives no padding.
        double maxBu = (max - min) * this.getMarkerSize() / MAXBU;
        xAxisGlyph.initMinMaxValue(min - maxBu, max + maxBu);

        //<!-- Y-->
        AxisGlyph yAxisGlyph = this.getyAxis().createAxisGlyph(chartData);
        yAxisGlyph.setAxisType("yAxis");
        plotGlyph.setyAxisGlyph(yAxisGlyph);
        // Only series whose axis position condition is "LEFT" count toward the y range.
        max = this.getMaxValueFromData(chartData, "LEFT");
        min = this.getMinValueFromData(chartData, yAxisGlyph.isLog(),
                "LEFT");
        
        // The y axis divides by 300 instead of 500, so the same marker size pads it more. For
        // example, y from 3 to 28 with marker size 6 gives 25 * 6 / 300 = 0.5, so the axis spans
        // 2.5 to 28.5.
        double buMax = (max - min) * this.getMarkerSize() / MINBU;
        
        yAxisGlyph.initMinMaxValue(min - buMax, max + buMax);

        // Runs last, so any trend line extension starts from the already padded x range.
        plotGlyph.axisExtendsMaxMinValueWithTrendLine(xAxisGlyph);
    }

    /**
     * 计算觉得合适的Max
     *
     * @param data
     * @return max
     */
    protected abstract double getMaxValue4XValue(ChartData data);

    /**
     * 计算觉得合适的Min
     *
     * @param data
     * @param log
     * @return min
     */
    public abstract double getMinValue4XValue(ChartData data, boolean log);

    protected double getMarkerSize() {
        // Returning 0 makes both padding terms in installAxisGlyph zero unless a subclass
        // overrides this.
        return 0.0;
    }

    /**
     * 读取xml
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("XAxis".equals(tagName)) {
                // Each axis is read into a new ValueAxis and the returned object is cast and
                // installed, replacing the axis set by the constructor.
                this.setxAxis((ValueAxis) reader.readXMLObject(new ValueAxis()));
            } else if ("YAxis".equals(tagName)) {
                this.setyAxis((ValueAxis) reader.readXMLObject(new ValueAxis()));
            } else if (tagName.equals("XYAttr")) {
                // The interval background color is set only when bgStagger is "true" and bgColor
                // is present; otherwise it stays unchanged.
                boolean staggle = false;
                String value = reader.getAttrAsString("bgStagger", null);
                if (value != null) {
                    staggle = Boolean.valueOf(value).booleanValue();
                }
                if (staggle) {
                    String colorValue = reader.getAttrAsString("bgColor", null);
                    if (colorValue != null) {
                        this.setHorizontalIntervalBackgroundColor(reader
                                .getAttrAsColor("bgColor", null));
                    }
                }
            }

        }
    }
}
