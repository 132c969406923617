/*
 * Base for category charts that builds the axis glyphs and works out the value-axis ranges from
 * the chart data. The constructor sets a category x axis plus primary and secondary value axes.
 * installAxisGlyph builds their glyphs and gives each value axis the min and max of only the
 * series on its side: LEFT for the primary axis and RIGHT for the second axis. getMaxValueFromData
 * and getMinValueFromData read the data as a series-by-category grid. When isStacked is on they
 * sum positives and negatives per column, and on a percentage y axis they switch to per-column
 * ratios through getMinMaxValue. The isStacked flag is also passed to the plot glyph, compared in
 * match4GUI and equals, and stored in the CateAttr XML node.
 */
package com.fr.chart.chartattr;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public abstract class CategoryPlot extends RectanglePlot{

    private static final long serialVersionUID = 6344220409249871761L;
    
	//类间距
	public static final double GAP_BETWEEN_PLOTS = 1.0d;
	
	public final static String XML_TAG = "CategoryPlot";
	
	//分类轴能设置的区间堆积属性,数据点变大后数据点可能会重叠,用户增加堆积效果美化
	protected boolean isStacked = false;
	
	/**
	 * constructor
	 */
	public CategoryPlot() {
		super();
		// Every category plot starts with these three axes, and installAxisGlyph later asks each
		// of them for its glyph.
		this.setxAxis(new CategoryAxis()); 	//自定义x轴
        this.setyAxis(new ValueAxis());		//y轴
        this.setSecondAxis(new ValueAxis(4));//辅助坐标轴
	}
	
	/**
     * 为绘图模块安装类别图
     * 
     * @param plotGlyph 绘图区域
     */
    public void install4PlotGlyph(CategoryPlotGlyph plotGlyph, ChartData chartData) {
       super.install4PlotGlyph(plotGlyph, chartData);
       // Set after the superclass install so the glyph draws stacked or side by side to match this
       // plot's flag.
       plotGlyph.setStacked(isStacked); 
    }
    
    /**
     * 安装轴和网格
     * 
     * @param plotGlyph 绘图模块
     */
    public void installAxisGlyph(CategoryPlotGlyph plotGlyph, ChartData chartData) {
        // The category axis gets no data-derived range here; only trend lines may widen it.
        AxisGlyph axis = this.getxAxis().createAxisGlyph(chartData);
        plotGlyph.setxAxisGlyph(axis);
        axis.setAxisType("xAxis");
        plotGlyph.axisExtendsMaxMinValueWithTrendLine(axis);
        
        axis = this.getyAxis().createAxisGlyph(chartData);
        plotGlyph.setyAxisGlyph(axis);
        axis.setAxisType("yAxis");
        // The primary axis covers only series whose axis position is LEFT. A log axis passes true
        // so the lower bound is the smallest positive value, not zero or a negative.
        double minV = this.getMinValueFromData(chartData, "LEFT", axis.isLog());
        double maxV = this.getMaxValueFromData(chartData, "LEFT");
        axis.initMinMaxValue(minV, maxV);
        
        // RIGHT series get their own range only when the second axis is on; otherwise no second
        // axis glyph is set.
        if(this.isUseSecondAxis()) {
        	axis = this.getSecondAxis().createAxisGlyph(chartData);
            plotGlyph.setSecondAxisGlyph(axis);
            axis.setAxisType("secondAxis");
            minV = this.getMinValueFromData(chartData, "RIGHT",axis.isLog());
            maxV = this.getMaxValueFromData(chartData, "RIGHT");
            axis.initMinMaxValue(minV, maxV);
        }
        
        // Called last, once the x, y and optional second axis glyphs are already on plotGlyph.
        super.installAxisGlyph(plotGlyph, chartData);
    }
    
    /**
     * 返回堆积图
     * @return 返回堆积图
     */
    public boolean isStacked() {
        return this.isStacked;
    }
    
    /**
     * 设置堆积图参数
     * @param isStacked 是否堆积
     */
    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

    /**
	 * 从数据集中获取最大的一个值的最大值
	 * 
	 * @param chartData GUI的组织结构
     * @param positionStr 方向标识,辅助系列用
     * @return 返回数据集中的最大值
     */
    public double getMaxValueFromData(ChartData chartData, String positionStr) {
        // Starting at 0 means the result is never below 0, even when every value is negative.
        double max = 0.0d; //最大值
        double posSum; //堆积情况的正向和
        
        NormalChartData nData = (NormalChartData)chartData;
        double totalPercent=0d;
        if(isStacked) {
            // Example: a column with LEFT values 3, -2 and 5 gives posSum 8, and max ends as the
            // largest such column sum.
            for(int sColumn = 0; sColumn < nData.getCategoryLabelCount(); sColumn++) {
                posSum = 0.0d;
                
                for(int sRow = 0; sRow < nData.getSeriesCount(); sRow ++) {
                    Number value = nData.getValueAt(sRow, sColumn);

                    //过滤掉上下轴，如果为负数则不加入，返回较大值
                    //条件属性
                    AttrAxisPosition seriesRendererAttr = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, sRow);
                    // Negative values belong to the negative stack in getMinValueFromData; a null
                    // value or a series on the other axis adds nothing.
                    if(value!=null && value.doubleValue() >= 0){
                        if(ComparatorUtils.equals(seriesRendererAttr.getAxisPosition(), positionStr)){
                            posSum = posSum + value.doubleValue();
                        }
                    }
                    
                }
                max = posSum > max ? posSum : max;
                //如果是百分比堆积,计算最大百分比
                if(getyAxis().isPercentage()){
                	// With those values the column's absolute total is 10 across all series, so
                	// the candidate ratio is 8/10 = 0.8; the largest ratio over all columns is
                	// kept.
                	totalPercent= this.getMinMaxValue(totalPercent, sColumn, nData, true, posSum);
                }
            }
            //百分比的最大值只跟column,跟row没有关系,如需修改需重新计算
            if(getyAxis().isPercentage()){
                // Returned before the equal-range check below, so a percentage axis never gets the
                // extra 10.
                return totalPercent;
            }
        } else {  
            for(int sColumn = 0; sColumn < nData.getCategoryLabelCount(); sColumn++) {
                for(int sRow = 0; sRow < nData.getSeriesCount(); sRow ++) {
                    Number value = nData.getValueAt(sRow, sColumn);
                    if(value!=null){
                        //条件属性
                        AttrAxisPosition seriesRendererAttr = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, sRow);
                        // Unstacked, max is the single largest value among series on the requested
                        // side; nulls are skipped.
                        if(value.doubleValue() > max && ComparatorUtils.equals(seriesRendererAttr.getAxisPosition(), positionStr)){
                            max = value.doubleValue();
                        }
                    }
                }
            }
        }
        // 最小值与最大值相等时，设置MaxValue为MinValue+10;
        if(this.getMinValueFromData(nData, positionStr,false) ==max){
        	max +=10;
        }
        return max;
    }
    
	/**
	 * 从数据集中获取最小值
	 * 
	 * @param chartData GUI的组织结构
     * @param positionStr 方向标识,辅助系列用
	 * @param onlyIsPositive 是否只获取正值
     * @return 返回数据集中的最小值
     */
    private double getMinValueFromData(ChartData chartData, String positionStr , boolean onlyIsPositive) {
        // Starting at 0 means that, when positives are not requested, the result is never above 0.
        double min = 0.0d; //最小值
        double negSum; //堆积情况的负值的和
        NormalChartData nData = (NormalChartData)chartData;
        
        double totalPercent = 0d;
        if(onlyIsPositive){
        	// Log axes pass true. Starting at Double.MAX_VALUE lets the first positive value win,
        	// and the check at the end turns an untouched start into 1.
        	min = Double.MAX_VALUE;
        }
        if(isStacked) {
            for(int sColumn = 0; sColumn < nData.getCategoryLabelCount(); sColumn++) {
            	//负值堆积
                negSum = 0.0;
                
                for(int sRow = 0; sRow < nData.getSeriesCount(); sRow ++) {
                    Number value = nData.getValueAt(sRow, sColumn);
                    
                    AttrAxisPosition seriesRendererAttr = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, sRow);
                    //过滤掉上下轴，如果为负数必须得考虑进来，否则和负数情况会返回0
                    if(value!=null && ComparatorUtils.equals(seriesRendererAttr.getAxisPosition(), positionStr)){
                        //判断值的正负,分别加到不同的堆积里去
                        if(value.doubleValue() <= 0) {
                            // Zero and negative values stack downward: for example, -2 and -4 in
                            // one column give negSum -6. A zero never counts as a positive
                            // candidate.
                            negSum = negSum + value.doubleValue();
                        }else if(onlyIsPositive){
                            min = (value.doubleValue() < min)?value.doubleValue():min;
                        }

                    }
                    
                    
                }
                // When only positives are wanted, the negative stack is ignored for min and only
                // feeds the percentage ratio.
                if(!onlyIsPositive){
                    min = negSum < min ? negSum : min;
                }
                
                if(getyAxis().isPercentage()){
                	totalPercent= getMinMaxValue(totalPercent, sColumn, nData, false, negSum);
                }	
            }
            //百分比堆积,返回计算的百分比值
            if(getyAxis().isPercentage()){
            	// The percentage result skips the MAX_VALUE check below. It is the lowest
            	// negSum-to-total ratio over the columns, and it stays at most 0 because
            	// totalPercent starts at 0.
            	min = totalPercent;
             	return min;
            }
        } else {            
        	for(int sColumn = 0; sColumn < nData.getCategoryLabelCount(); sColumn++) {
                for(int sRow = 0; sRow < nData.getSeriesCount(); sRow ++) {
                    Number value = nData.getValueAt(sRow, sColumn);
                    
                    AttrAxisPosition seriesRendererAttr = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, sRow);
                    if(value!=null && ComparatorUtils.equals(seriesRendererAttr.getAxisPosition(), positionStr)){
                        if(onlyIsPositive) {
                            // Keeps the smallest strictly positive value; zero and negatives are
                            // skipped.
                            min = (value.doubleValue() < min && value.doubleValue() > 0d) ? value.doubleValue() : min;
                        } else {
                            min = value.doubleValue() < min ? value.doubleValue() : min;
                        }
                    }
                }
            }
        }
        // 只要没有正值，返回的就不能是一个负值.
        if(min == Double.MAX_VALUE){
        	return 1.0d;
        }
        return min;
    }
    
    
    //百分比堆积时计算最大,最小百分比
    private double getMinMaxValue(double totalPercent, int sColumn, ChartData chartData, boolean maxValue, double sum) {	
    	// totalValue adds the absolute values of every series in the column, whatever axis they
    	// use. Example: values 3, -2 and 5 give 10, so a negSum of -2 yields -0.2. Callers start
    	// totalPercent at 0, so a running max stays at least 0 and a running min at most 0.
    	NormalData normalData= (NormalData)chartData;
    	if(getyAxis().isPercentage()){
    		double totalValue= 0d;
    		for(int sRow = 0; sRow < normalData.getSeriesCount(); sRow ++) {
                Number value = normalData.getValueAt(sRow, sColumn);        
                if(value!=null){  
                	totalValue=totalValue+Math.abs(value.doubleValue());                   	
                }
            }
    		if(maxValue){
    			totalPercent = (sum/totalValue) > totalPercent ? (sum/totalValue) : totalPercent;
    		}else{
    			totalPercent = (sum/totalValue) < totalPercent ? (sum/totalValue) : totalPercent;
    		}     		
    	}
    	return totalPercent;
	}

	/**
     * 和GUI界面的区域模块比较改图区域是否一致
     * @param plot Plot
     * @return 返回是否一致
     */
    public boolean match4GUI(Plot plot) {
        // A plot of another kind never matches; a category plot must also agree on stacking and on
        // the y axis percentage setting, on top of the superclass check.
        if(plot instanceof CategoryPlot) {
        	//百分比比较
        	boolean isPercentage=((CategoryPlot)plot).getyAxis().isPercentage();
            return super.match4GUI(plot) && this.isStacked == ((CategoryPlot)plot).isStacked
            &&(this.getyAxis().isPercentage()==isPercentage);
        }
        return false;
    }
    
    /**
    * 是否是支持数据表的Plot
    * @return 是则返回true
    */
	public boolean isSurpportDataSheet(){
		return true;
	}
    
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Only the CateAttr child is handled here; other children are left to the superclass
            // read above.
            if ("CateAttr".equals(tagName)) {
            	this.setStacked(reader.getAttrAsBoolean("isStacked", false));
            	//条纹色,以前的背景色标志被占用,用bgStagger标志
            	if(reader.getAttrAsBoolean("bgStagger", false)){
            		this.setVerticalIntervalBackgroundColor(reader.getAttrAsColor("bgColor", Color.black));	
            	}
            }
        }
    }
    
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only isStacked is written into CateAttr, which readXML reads back with a default of
        // false.
        writer.startTAG("CateAttr").attr("isStacked", this.isStacked);
        writer.end();
    }
    
    public Object clone() throws CloneNotSupportedException {
        return (CategoryPlot)super.clone();
    }
    
    public boolean equals(Object obj) {
        // Equality adds isStacked to the superclass comparison; unlike match4GUI, the percentage
        // setting is not compared here.
        return obj instanceof CategoryPlot && super.equals(obj) && ((CategoryPlot) obj).isStacked() == isStacked;
    }
}
