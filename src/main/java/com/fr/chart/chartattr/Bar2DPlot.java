/*
 * Describes a two-dimensional bar chart on a category x axis and a value y axis. createPlotGlyph
 * feeds plot and axis settings into a Bar2DPlotGlyph, and the legend is built only when the glyph
 * has other than one series. The one extra setting, a simulated-3D flag, is stored in a Bar2DAttr
 * element nested inside the CategoryPlot element, and it also takes part in equals.
 */
package com.fr.chart.chartattr;

import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 二维柱形图。
 */
public class Bar2DPlot extends BarPlot {
	
	private static final long serialVersionUID = 7944953095383884004L;

	//默认序列名称
    private static final Object[] BAR_SERIES_NAME = 
		{	Inter.getLocText("ChartF-Series") + "1", 
			Inter.getLocText("ChartF-Series") + "2", 
			Inter.getLocText("ChartF-Series") + "3"
		};

    //默认值
	public static final Object[][] BAR_2D_VALUES = 
		{	{"40", "50", "30" }, 
			{"35", "25", "15" }, 
			{"25", "45", "55" }
		};
	
	/**
	 * Persisted as the isSimulation3D attribute of Bar2DAttr and compared in equals.
	 */
	private boolean isSimulation3D = false;

    /**
     * 默认构造函数,使用分类轴与值轴。
     */
    public Bar2DPlot() {
        // defaultChartData casts the x axis to CategoryAxis, so the x axis set here must stay a
        // CategoryAxis.
        setxAxis(new CategoryAxis());
        setyAxis(new ValueAxis());
    }

    /**
     * A stacked plot gets a series overlap percent of 1 instead of the default 0. This constructor
     * sets no axes itself.
     */
    public Bar2DPlot(boolean stacked) {
        isStacked = stacked;
        if (stacked) {
            setSeriesOverlapPercent(1);
        }
    }
    
	/**
	 * 返回此图表的特定GUI样式是否支持趋势线
	 * @return 此图表的特定GUI样式是否支持趋势线 
	 */
	public boolean isSupportTrendLine() {
		// Trend lines need both conditions. A stacked plot or a horizontal plot returns false.
		return !isStacked() && !isHorizontal();
	}
	
	/**
	 * 返回此图表的特定GUI样式是否支持分类轴缩放
	 * @return 此图表的特定GUI样式是否支持分类轴缩放 
	 */
	public boolean isSurpportZoomCategoryAxis() {
		return !isHorizontal();
	}

    /**
     * 建立图表画布对象。
     * 在图表元素对象的基础上建立图表画布对象。
     * @param data 数据集
     * @return 图表画布对象
     */
    public PlotGlyph createPlotGlyph(ChartData data) {
        // Plot settings are installed before the axis glyphs, and the x axis glyph is fetched only
        // after installAxisGlyph has run.
        Bar2DPlotGlyph pGlyph = new Bar2DPlotGlyph();
        install4PlotGlyph(pGlyph, data);
        installAxisGlyph(pGlyph, data);
        pGlyph.getxAxisGlyph().setDrawBetweenTick(true);
        return pGlyph;
    }

    protected void changeSeriesNameWhenBarCountNeed(
    		int seriesIndex, DataPoint sp) {
        // Only the series at index 1 shows its tip. For example, indexes 0 and 2 give false and
        // index 1 gives true.
        sp.setShowSeriesTip(seriesIndex == 1);       
    }

    public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
    	// A null glyph or a glyph with exactly one series gets no legend. Three series defer to
    	// the superclass legend.
    	if(plotGlyph != null && plotGlyph.getSeriesSize() != 1) {
    		return super.createLegendGlyph(plotGlyph);
    	}
    	return null;
    }
    
    /**
     * 设置此图表画布是否在前台(客户端)中看起来是3D的。
     * @param isSimulation3D 图表画布是否在前台(客户端)中看起来是3D的
     */
    public void setSimulation3D(boolean isSimulation3D) {
        this.isSimulation3D = isSimulation3D;
    }
    
    /**
     * 返回此图表画布是否在前台(客户端)中看起来是3D的。
     * @return 图表画布是否在前台(客户端)中看起来是3D的
     */
    public boolean isSimulation3D() {
        return this.isSimulation3D;
    }

    /**
     * 初始化默认的ChartData。<br>
     * @return 默认ChartData对象
     */
    public ChartData defaultChartData() {
    	// Both branches use the same three sample series and values. Only the category kind
    	// changes, to dates when the x axis is a date axis.
    	return ((CategoryAxis)getxAxis()).isDate() ?
    			new NormalChartData(ChartUtils.CATEGORY_DATE,
    	                BAR_SERIES_NAME, BAR_2D_VALUES) :
    	    new NormalChartData(ChartUtils.CATEGORY_STRING,
    	                BAR_SERIES_NAME, BAR_2D_VALUES);
    }

    /**
     * 从reader中读取BarPlot。<br>
     * @param reader 操作流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // After the superclass has read, the flag is set from whichever child node the reader is
        // on, without checking its tag name. An absent attribute reads as true, unlike the field
        // default of false.
        if (reader.isChildNode()) {
            this.setSimulation3D(reader.getAttrAsBoolean("isSimulation3D", true));
        }
    }

    /**
     * 把Bar2DPlot写入到repository中。<br>
     * @param writer 目标对象
     */
    public void writeXML(XMLPrintWriter writer) {
    	// The superclass output and Bar2DAttr are both written inside one CategoryPlot element,
    	// which the final end closes.
    	writer.startTAG("CategoryPlot");
        super.writeXML(writer);
        writer.startTAG("Bar2DAttr")
		        .attr("isSimulation3D", isSimulation3D)
		        .end();
    	writer.end();
    }

    /**
     * 重写equals方法
     * @param o 对象
     * @return 相等则返回true
     */
    public boolean equals(Object o) {
        // Equal only when the superclass fields match and both plots have the same simulated-3D
        // flag.
        return o instanceof Bar2DPlot
                && super.equals(o)
                && ((Bar2DPlot) o).isSimulation3D() == this.isSimulation3D;
    }

}
