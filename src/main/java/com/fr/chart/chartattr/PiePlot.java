/*
 * Pie chart settings that turn chart data into a pie glyph. createPlotGlyph picks a plain or
 * composite glyph by subType, reshapes the data with create65Data4New, then install4PlotGlyph lets
 * the base class fill the glyph and copies isSeparateOut onto it, plus subType and smallPercent
 * for composite glyphs. For the two composite subtypes, addSeriesByIndex appends an extra series
 * that sums the slices below smallPercent. The three fields are what equals, match4GUI and the XML
 * round trip compare and store.
 */
package com.fr.chart.chartattr;

import com.fr.base.CoreDecimalFormat;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.CompositePiePlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Pie;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PiePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/** 
 * @chart_attr_Class:饼图属性类<br> 
 */
public class PiePlot extends Plot {

	private static final long serialVersionUID = -4335570991687277300L;
	private boolean isSeparateOut = true; // 是否分离成两个子图，变为复合饼图。
	/**
	 * Starts at 3, but both constructors overwrite it, the no-argument one with 1.
	 */
	private int subType = 3; // 饼图子类型。
	/**
	 * Compared with each slice's percent value in addNewSeries, where a slice counts as small only
	 * when strictly below it.
	 */
	private double smallPercent = 0.05;// 复合饼图中小额饼图对应单饼图部分,在饼图中所占的百分比。
	
	private static final String[] pieCate = {"Pie1"};
    private static final String[] pieSeries = {"PS1", "PS2", "PS3", "PS4","PS5", "PS6", "PS7"};
    private static final String[][] pieValue = {{"10"}, {"20"}, {"30"}, {"190"},{"110"}, {"120"}, {"125"}};
    /**
     * Sample data returned by defaultChartData: seven series over one category, each with one
     * value.
     */
    private static final NormalChartData pieChartData = new NormalChartData(pieCate, pieSeries, pieValue);
	
	public PiePlot() {
		this.subType = 1;
	}

	public PiePlot(int subType) {
		this.subType = subType;
	}

	public PlotGlyph createPlotGlyph(ChartData data) {
		PiePlotGlyph pg = null;
		if (subType == ChartConstants.PIE_NORMAL)
			pg = new PiePlotGlyph();
		else {
			pg = new CompositePiePlotGlyph();
		}
		// The data is reshaped before the glyph is filled, so whenever the input had more than one
		// category the glyph sees a single category with one value per series.
		data = create65Data4New(data);
		install4PlotGlyph(pg, data);
		return pg;
	}

	protected DataPoint createDataPoint() {
		return new DataPoint4Pie();
	}

	protected ChartData create65Data4New(ChartData data) {
		// Throws ClassCastException unless data is a NormalChartData; the three branches pick by
		// series count and category count.
		NormalChartData normalData = (NormalChartData) data;
		int size = normalData.getSeriesCount();
		int cateSize = normalData.getCategoryLabelCount();
		
		// Example: one series S over categories A, B, C with values 1, 2, 3 becomes one category S
		// and three series A, B, C with rows {1}, {2}, {3}.
		if(size==1  && cateSize>1){
			//如果只有一个系列，则把分类和系列反转
			Object[] categoryArray = new Object[cateSize];
			for(int i=0;i<cateSize;i++){
				categoryArray[i] = normalData.getCategoryPresentLabel(i);
			}
			
			Object[] seriesArray = new Object[size];
			int serieSize = size==1? 0:1;
			for(int i=serieSize;i<size;i++){
				seriesArray[i] = normalData.getSeriesPresentLabel(i);
			}
			//value 为一个数组
			List rowList = new ArrayList();
			List cloumnList = new ArrayList();
			for(int col=0;col<cateSize;col++){
				List columnList = new ArrayList();
				columnList.add(normalData.getValueAt(0,col));
				rowList.add(columnList.toArray());
			}
			Object[][] tempV = (Object[][]) rowList.toArray(new Object[1][]);
			normalData = new NormalChartData(seriesArray,categoryArray, tempV);
		}else if(cateSize>1){
			//多个系列时只保留第一个分类
			Object[] categoryArray = new Object[1];
			// Reached with two or more series, or none, over several categories, and only column 0
			// is kept. Example: series S1, S2 over categories A, B give category A, series S1, S2
			// and rows {v(S1,A)}, {v(S2,A)}.
			for(int i=0;i<1;i++){
				categoryArray[i] = normalData.getCategoryPresentLabel(i);
			}
			
			Object[] seriesArray = new Object[size];
			for(int i=0;i<size;i++){
				seriesArray[i] = normalData.getSeriesPresentLabel(i);
			}
			//value 为一个数组
			List rowList = new ArrayList();
			List cloumnList = new ArrayList();
			for(int row=0;row<size;row++){
				for(int col=0;col<1;col++){
					List columnList = new ArrayList();
					columnList.add(normalData.getValueAt(row,col));
					rowList.add(columnList.toArray());
				}
			}
			Object[][] tempV = (Object[][]) rowList.toArray(new Object[1][]);
			normalData = new NormalChartData(categoryArray,seriesArray, tempV);
		}else{
			// With one category or fewer the data passes through unchanged.
			normalData = (NormalChartData) data; // 原数据模型
		}
		
		return normalData;
	}

	public void install4PlotGlyph(PiePlotGlyph pg, ChartData data) {
		super.install4PlotGlyph(pg, data);
		pg.setSeparateOut(isSeparateOut);
		if (pg instanceof CompositePiePlotGlyph) {
			((CompositePiePlotGlyph) pg).setSubType(subType);
			((CompositePiePlotGlyph) pg).setSmallPercent(smallPercent);
		}
	}

	protected void addSeriesByIndex(int seriesIndex, int categoryIndex,
			PlotGlyph pg, ChartData data) {
		super.addSeriesByIndex(seriesIndex, categoryIndex, pg, data);
		// The small-slice series is appended after the base class has added its series, so its
		// sums read the data points already on the glyph.
		addNewSeries(pg);
	}
	private void addNewSeries(PlotGlyph pg) {
		if (getSubType() == ChartConstants.PIE_PIE
				|| getSubType() == ChartConstants.PIE_BAR) {// 2,3,
			// The new series takes the current getSeriesSize() as its index before it is added,
			// and each of its points gets the same index.
			DataSeries series = new DataSeries(pg.getSeriesSize());// 加在最后
			Format f = new CoreDecimalFormat(new DecimalFormat("0%"), "0%");
			
			// The name shows the threshold as a whole percent, so smallPercent 0.05 gives ≤5%.
			series.setSeriesName("≤" + f.format(new Double(getSmallPercent())));
			for (int categoryIndex = 0; categoryIndex < pg.getCategoryCount(); categoryIndex++) {
				DataPoint4Pie dp4Pie = new DataPoint4Pie();
				dp4Pie.setSeriesIndex(pg.getSeriesSize());
				dp4Pie.setCategoryIndex(categoryIndex);
				double value = 0;
				double percentValue = 0;
				// Only series already on the glyph are scanned, and every point is cast to
				// DataPoint4Pie. Example with threshold 0.05: slices at 0.02, 0.04 and 0.30 give
				// percentValue 0.06 and the sum of the first two values.
				for (int seriesIndex = 0; seriesIndex < pg.getSeriesSize(); seriesIndex++) {
					DataPoint4Pie dp4Star = (DataPoint4Pie) pg.getSeries(
							seriesIndex).getDataPoint(categoryIndex);
					if (dp4Star.getPercentValue() < getSmallPercent()) {
						value += dp4Star.getValue();
						percentValue += dp4Star.getPercentValue();
					}
				}
				dp4Pie.setValue(value);
				dp4Pie.setPercentValue(percentValue);
				createDataLabel4DataPointWithCondition(dp4Pie,  
						this.getConditionCollection());
				series.addDataPoint(dp4Pie);
			}
			pg.addSeries(series);
		}
	}
	
	public boolean match4GUI(Plot plot) {
	    if (!(plot instanceof PiePlot)) {
	        return false;
	    }
	    PiePlot piePlot = (PiePlot) plot;
	    // Besides the base checks, the two plots must share the same subType.
	    return super.match4GUI(plot) && piePlot.getSubType() == this.getSubType();
	}
	
	/**
	 *是否和plot是同一类型 
	 */
	public boolean matchPlotType(Plot plot) {
		return (plot instanceof PiePlot);
	}
	
	public boolean isSupportCategoryFilter() {
		return false;
	}
	
	
	public boolean isHaveAxis() {
		return false;
	}
	
	public ChartData defaultChartData() {
	    
        // Every call returns the same static instance, so callers share one object.
        return PiePlot.pieChartData;
    }
	
	public int[] getInteractivePaneArrayThatNotSurpport(){
		return new int[]{
				2
		};
	}
	
	public void writeXML(XMLPrintWriter writer) {
		// Output is a Plot element holding the base content followed by a PieAttr element with the
		// three pie fields, which readXML reads back.
		writer.startTAG("Plot"); //$NON-NLS-1$
		super.writeXML(writer);
		writer.startTAG("PieAttr") //$NON-NLS-1$
			.attr("subType", subType) //$NON-NLS-1$
			.attr("smallPercent", smallPercent) //$NON-NLS-1$
			.attr("isSeparateOut", this.isSeparateOut) //$NON-NLS-1$
			.end();
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if(reader.isChildNode()) {
			String name = reader.getTagName();
			// Missing attributes fall back to isSeparateOut false, subType 1 and smallPercent
			// 0.15, not to the field initial values.
			if ("PieAttr".equals(name)) { //$NON-NLS-1$
				this.setSeparateOut(reader.getAttrAsBoolean("isSeparateOut", false)); //$NON-NLS-1$
				this.setSubType(reader.getAttrAsInt("subType", 1)); //$NON-NLS-1$
				this.setSmallPercent(reader.getAttrAsDouble("smallPercent", 0.15)); //$NON-NLS-1$
			}
		}
		
	}
	
	public boolean equals(Object obj) {
		// smallPercent is compared with ==, so the values must match exactly.
		return (obj instanceof PiePlot)
				&& super.equals(obj)
				&& ((PiePlot)obj).isSeparateOut() == this.isSeparateOut
				&& ((PiePlot)obj).getSmallPercent() == this.smallPercent
				&& ((PiePlot)obj).getSubType() == this.subType;
	}
	
	 public Object clone() throws CloneNotSupportedException{
		 return (PiePlot) super.clone();
	}
	
	/**
	 * 设置是否分单。
	 * @param isSeparate 是否分单。
	 */
	public void setSeparateOut(boolean isSeparate) {
		this.isSeparateOut = isSeparate;
	}

	/**
	 * 返回是否分单。
	 * @return 返回是否分单。
	 */
	public boolean isSeparateOut() {
		return isSeparateOut;
	}

	/**
	 * 设置饼图的子类型。
	 * @param subType 饼图子类型。
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}
	
	/**
	 * 返回饼图子类型。
	 * @return 饼图子类型。
	 * @see #setSubType(int)
	 */
	public int getSubType() {
		return subType;
	}
	
	/**
	 * 设置小额饼图对应单饼图部分占百分比。
	 * @param percent 百分比。
	 */
	public void setSmallPercent(double percent) {
		this.smallPercent = percent;
	}
	
	/**
	 * 返回小额饼图对应单饼图部分占百分比。
	 * @return 百分比。
	 */
	public double getSmallPercent() {
		return smallPercent;
	}
}
