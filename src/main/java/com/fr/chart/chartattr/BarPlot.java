/*
 * Abstract base for bar charts that adds orientation, series overlap percent and category interval
 * percent to CategoryPlot. install4PlotGlyph pushes these three values onto a BarPlotGlyph after
 * the superclass setup. Changing the orientation through setHorizontal also moves both axes, and
 * readXML goes through that setter, so loading a plot repositions its axes as well. The values are
 * written as the BarAttr element and take part in GUI matching and equals.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.BarPlotGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 柱形图
 */
public abstract class BarPlot extends CategoryPlot {
    private static final long serialVersionUID = 6388999613764540798L;

    /** 重叠比例  */
    protected double seriesOverlapPercent = 0.00;

    //是否水平
    protected boolean isHorizontal = false;

    //类别间间隔百分比
    protected double categoryIntervalPercent = 1.0;

    /**
     * 构造函数
     */
    public BarPlot() {
    }

    /**
     * 建立图形对象
     *
     * @param pGlyph 图形对象
     * @param data 数据集
     */
    public void install4PlotGlyph(BarPlotGlyph pGlyph, ChartData data) {
        // The superclass install runs before the bar-specific values are applied.
        super.install4PlotGlyph(pGlyph, data);
        pGlyph.setHorizontal(isHorizontal);
        pGlyph.setSeriesOverlapPercent(seriesOverlapPercent);
        pGlyph.setCategoryIntervalPercent(categoryIntervalPercent);
    }


    /**
     * 设置水平
     * @param isHorizontal 水平
     */
    public void setHorizontal(boolean isHorizontal) {
        // Requires both axes to be set. A horizontal plot puts the x axis at position 2 and the y
        // axis at 3, and a vertical plot swaps them. Assigning the field directly would skip this
        // repositioning.
        this.isHorizontal = isHorizontal;
        if(this.isHorizontal){//添加默认的坐标轴位置设置
        	getxAxis().setPosition(2);
        	getyAxis().setPosition(3);
		}else{
			getxAxis().setPosition(3);
			getyAxis().setPosition(2);
		}
    }

    /**
     * 是否水平
     * @return 布尔值
     */
    public boolean isHorizontal() {
        return this.isHorizontal;
    }
    
    /**
     * 返回此图表的特定GUI样式(控件样式)是否支持数据表
     * @return 此图表的特定GUI样式是否支持数据表
     */ 
    public boolean isSurpportDataSheet() {
    	// The data sheet is offered only for vertical bars.
    	return !isHorizontal;
    }

    /**
     * 设置柱形重叠百分比
     * @param seriesOverlapPercent 柱形重叠百分比
     */
    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    /**
     * 得到柱形重叠百分比
     * @return 柱形重叠百分比
     */
    public double getSeriesOverlapPercent() {
        return seriesOverlapPercent;
    }

    /**
     * 设置类别间间隔百分比
     *
     * @param intervalPercent 类别间间隔百分比
     */
    public void setCategoryIntervalPercent(double intervalPercent) {
        this.categoryIntervalPercent = intervalPercent;
    }

    /**
     * 得到类别间间隔百分比
     *
     * @return 类别间间隔百分比
     */
    public double getCategoryIntervalPercent() {
        return categoryIntervalPercent;
    }

    /**
     * 返回此图表是否匹配(控件样式匹配,而非数据匹配)
     * @param plot 图表
     * @return 此图表是否匹配
     */
    public boolean match4GUI(Plot plot) {
        // The cast runs only after the superclass match returns true. Callers pass a BarPlot, as
        // Bar3DPlot checks before delegating.
        return super.match4GUI(plot) &&
               this.isHorizontal == ((BarPlot)plot).isHorizontal;
    }
    
    /**
     * 与另一个图表属性面板风格是否匹配
     * @param plot 另一个图表
     * @return 与另一个图表的属性面板风格是否匹配
     */
    public boolean matchPlotType(Plot plot) {
        // Unlike match4GUI, this skips the superclass check and compares only the type and the
        // orientation.
        return plot instanceof BarPlot &&
               ((BarPlot)plot).isHorizontal == this.isHorizontal;
    }

    /**
     * 写入xml文件
     * @param writer 写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        // BarAttr follows the superclass content. Subclasses wrap both in a CategoryPlot element.
        super.writeXML(writer);
        writer.startTAG("BarAttr")
              .attr("isHorizontal", isHorizontal)
              .attr("overlap", seriesOverlapPercent)
              .attr("interval", categoryIntervalPercent)
              .end();

    }
    
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
	    if (reader.isChildNode()) {
	        final String tagName = reader.getTagName();
	        if ("BarAttr".equals(tagName)) {
	            // Going through setHorizontal means loading a plot also resets the axis positions.
	            this.setHorizontal(reader.getAttrAsBoolean("isHorizontal", false));
	            // A missing overlap reads as -0.15, not the field default of 0. A missing interval
	            // reads as 1, equal to the field default. For example, a BarAttr holding only
	            // isHorizontal yields overlap -0.15 and interval 1.
	            this.setSeriesOverlapPercent(reader.getAttrAsDouble("overlap", -0.15));
	            this.setCategoryIntervalPercent(reader.getAttrAsDouble("interval", 1));
	        }
	    }
	}
    
    /**
     * 重写equals方法
     * @param o 对象
     * @return 相等则返回true
     */
    public boolean equals(Object o) {
        // All three bar values must match exactly, with the doubles compared by ==, in addition to
        // superclass equality.
        return (o instanceof BarPlot) && 
       super.equals(o) &&
       ((BarPlot) o).getCategoryIntervalPercent() == this.categoryIntervalPercent &&
       ((BarPlot) o).getSeriesOverlapPercent() == this.seriesOverlapPercent &&
       ((BarPlot) o).isHorizontal() == this.isHorizontal;
    }
}
