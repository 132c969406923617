/*
 * Builds the plot for a meter (gauge) chart. createPlotGlyph makes a MeterPlotGlyph, runs the
 * shared install from Plot, then gives the glyph this plot's meterStyle. The addSeries2PlotGlyph
 * hook turns the chart data into MeterChartData and fills one series with one point per category.
 * The meterStyle field is this class's own state, and XML output, XML input, equals, clone and the
 * three formula passes all hand it on after the superclass has done its part. Each of those steps
 * skips meterStyle when it is null.
 */
package com.fr.chart.chartattr;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Utils;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.MeterCustomStyle;
import com.fr.chart.chartglyph.MeterPlotGlyph;
import com.fr.chart.chartglyph.MeterStyle;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 *仪表盘
 */
public class MeterPlot extends Plot{
	
	private static final long serialVersionUID = 1L;
	public static String XML_TAG = "MeterPlot";
	/**
	 * Holds two labels, looked up by key once when the class loads.
	 */
	public static final String[] METERTYPE = {
		                                                                 Inter.getLocText("Meter_Single"),
		                                                                 Inter.getLocText("Meter_More")};
	/**
	 * Starts non-null, but setMeterStyle and readXML can replace it and the setter accepts null,
	 * which is why later methods check for null.
	 */
	protected MeterStyle meterStyle = new MeterStyle();

	/**
	 * A single shared instance with one category label and the value "100". defaultChartData
	 * returns it to every MeterPlot, so any change made to it is seen by all of them.
	 */
	private static final MeterChartData METERDATA = new MeterChartData(new String[]{Inter.getLocText("ChartF-Meter")}, new String[]{"100"});
	
	public MeterPlot() {
		// Called again by clearConditionAttrAndRenewLegend, so a new plot and a cleared plot start
		// from the same legend state.
		resetNullLegendAttr();
	}
	
	/**
	 * 设置仪表样式
	 * @param meterStyle 仪表样式
	 */

	public void setMeterStyle(MeterStyle meterStyle) {
		this.meterStyle = meterStyle;
	}
	
	/**
	 * 获取仪表样式
	 * @return 仪表样式
	 */
	
	public MeterStyle getMeterStyle(){
		return this.meterStyle;
	}

	/**
	 * 创建PlotGlyph
	 * @param data 图表数据
	 * @return PlotGlyph
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		MeterPlotGlyph plotGlyph = new MeterPlotGlyph();
		
		this.install4PlotGlyph(plotGlyph, data);
		
		return plotGlyph;
	}
	
	
	/**
	 * 安装PlotGlyph
	 * @param plotGlyph MeterPlotGlyph
	 * @param data 图表数据
	 */
	public void install4PlotGlyph(MeterPlotGlyph plotGlyph, ChartData data){
		super.install4PlotGlyph(plotGlyph, data);
        // Runs after the superclass install and passes this plot's meterStyle, even when it is
        // null.
        plotGlyph.setMeterStyle(this.meterStyle);
	}
	
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data){
		// ChartXMLUtils.chartData4Meter converts the generic data into MeterChartData before the
		// points are built.
		this.addSeriesByIndex(plotGlyph, ChartXMLUtils.chartData4Meter(data));
	}
	
	
	/**
	 * Builds exactly one series, index 0 and named "1", with one DataPoint per category label. If
	 * the values are [30, null], the points get 30 and 0, and the second is flagged with
	 * setValueIsNull(true), so a missing value still takes a category slot.
	 */
	protected void addSeriesByIndex(PlotGlyph plotGlyph, MeterChartData chartData){
		int labelCount = chartData.getCategoryLabelCount();
		
		DataSeries ds = this.createDataSeries(0);
		ds.setSeriesName("1");
		plotGlyph.addSeries(ds);
		for (int i = 0; i < labelCount; i++) {
			DataPoint dp = this.createDataPoint();
			dp.setCategoryIndex(i);
			dp.setSeriesIndex(0);

			Number tempValue = chartData.getValue(i);
			double doubleValue = 0;
			if(tempValue != null){
				doubleValue = tempValue.doubleValue();
			} else {
				dp.setValueIsNull(true);
			}
			dp.setValue(doubleValue);
			if (i < chartData.getCategoryLabelCount()) {
				dp.setCategoryName(Utils.objectToString(chartData.getCategoryPresentLabel(i)));
				dp.setCategoryOriginalName(Utils.objectToString(chartData.getCategoryOriginalLabel(i)));
			}
			dp.setSeriesName("1");
			dp.setSeriesOriginalName("1");
			
			ds.addDataPoint(dp);
		}
					
		// Runs only after every point has been added, so the labels are built for the complete
		// series.
		this.createDataPointLabel(plotGlyph);
	}
	
	/**
	 * 判断是否与PlotType匹配
	 * @param plotType 判断参数
	 * @return 与PlotType匹配
	 */
	
	public boolean matchPlotType(Plot plotType){
		return plotType instanceof MeterPlot;
	}
	
	/**
	 * 创建相应的ChartData
	 * @return 图表属性
	 */
	public ChartData defaultChartData(){
		// Returns the shared METERDATA instance itself.
		return METERDATA;
	}
	
	/**
	 * 清空条件属性, 并且重置legend
	 */
	public void clearConditionAttrAndRenewLegend(Plot newPlot){
		super.clearConditionAttrAndRenewLegend(newPlot);
		
		// After the superclass clears the condition attributes, the legend attributes are reset
		// the same way the constructor does it.
		this.resetNullLegendAttr();
	}
	
	/**
	 * 返回绘图数据列名，如饼图需要分类名称和序列名称两个角度
	 */
	public String getPlotDataPaneName() {
		return XML_TAG;
	}

    	/**
	 * 输出XML
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		
		// Writes the superclass content and then the style inside one MeterPlot element. readXML
		// reads the style back as a child tag of that element.
		writer.startTAG(XML_TAG);
		
		super.writeXML(writer);
		
		if(this.meterStyle != null){
			this.meterStyle.writeXML(writer);
		}
		
		writer.end();
	}
	
	/**
	 * 读取xml
	 * @param reader 读取流
	 */
	public void readXML(XMLableReader reader){
		super.readXML(reader);
		
		// The superclass reads first. The two style tags then select which class to build: a
		// MeterCustomStyle is stored through the MeterStyle field. Any other tag is left to the
		// superclass.
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if("MeterStyle".equals(tagName)){
				this.meterStyle = (MeterStyle)reader.readXMLObject(new MeterStyle());
			} else if("MeterCustomStyle".equals(tagName)){
				this.meterStyle = (MeterStyle)reader.readXMLObject(new MeterCustomStyle());
			}
		}
	}
	
	/**
	 * 判断是否相等
	 * @param obj 对象
	 * @return 如果相等返回true, 否则返回false
	 */
	
	public boolean equals(Object obj){
		if(!(obj instanceof MeterPlot)){
			return false;
		}
		
		// Requires the other object to be a MeterPlot, the superclass fields to match, and the two
		// meter styles to match through ComparatorUtils.
		return super.equals(obj) && ComparatorUtils.equals(((MeterPlot)obj).getMeterStyle(), this.meterStyle);
	}
	
	/**
	 * 克隆
	 * @throws CloneNotSupportedException 不支持克隆异常
	 * @return 克隆的对象
	 */
	
	public Object clone() throws CloneNotSupportedException{
		// Replaces the style copied by super.clone with a clone of its own, so later changes to
		// the style of either plot do not reach the other.
		MeterPlot mps = (MeterPlot)super.clone();
		
		if(this.meterStyle != null){
			mps.setMeterStyle((MeterStyle)this.meterStyle.clone());	
		}
		
		return mps;
	}
	
	/**
	 * 设计器处理公式
	 * @param calculator
	 */
	public void dealFormula(Calculator calculator) {
		// Formula handling runs on the superclass first and then on the style.
		// buidExecuteSequenceList and modFormulaString follow the same order.
		super.dealFormula(calculator);
		if (this.meterStyle != null) {
			this.meterStyle.dealFormula(calculator);
		}
	}

	public void buidExecuteSequenceList(List paintSequenceList, Calculator calculator) {
		super.buidExecuteSequenceList(paintSequenceList, calculator);
		if (this.meterStyle != null) {
			this.meterStyle.buidExecuteSequenceList(paintSequenceList, calculator);
		}
	}
	
	public void modFormulaString(MOD_COLUMN_ROW mod){
		super.modFormulaString(mod);
		if (this.meterStyle != null) {
			this.meterStyle.modFormulaString(mod);
		}
	}

	/**
	 * The meter plot turns off data-series conditions, tooltips in the interactive pane and axes,
	 * because each of these three methods returns false.
	 */
	public boolean isSurpportDataSeriesCondition() {
		return false;
	}

	public boolean isSurpportTooltipInInteractivePane(){
		return false;
	}
	
	public boolean isHaveAxis(){
		return false;
	}

    public ChartData createNullChartData() {
        // Differs from defaultChartData: it builds a new object each call, with one empty label
        // and the value "0".
        return new MeterChartData(new String[]{""}, new String[]{"0"});
    }
}
