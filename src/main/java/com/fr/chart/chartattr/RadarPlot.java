/*
 * Radar chart settings that build a RadarPlotGlyph. createPlotGlyph lets the base class fill the
 * glyph and copies the fill flag and interval color. It then builds a RadarAxisGlyph whose
 * per-category ranges come from the data. The plot owns one RadarAxis, which serves as its x axis,
 * is deep-copied by clone and takes part in formula handling, equality and the XML round trip,
 * nested inside the Plot element; the y axis setter does nothing.
 */
package com.fr.chart.chartattr;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.NullMarker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RadarAxisGlyph;
import com.fr.chart.chartglyph.RadarPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 雷达图绘图区
 * 
 */
public class RadarPlot extends Plot {
	
	private static final long serialVersionUID = 224372350182474023L;
	private static final String[] CATENAME = new String[]{"1", "2", "3", "4", "5", "6", "7"};	
    private static final Object[] SERIESNAME = new Object[]{"NA"};
    private static final Object[][] VALUE = new Object[][]{{"35", "35", "35", "35", "40", "50", "40"}};
    /**
     * Sample data for defaultChartData: one series over seven categories.
     */
    private static final NormalChartData RADARDATA = new NormalChartData(CATENAME, SERIESNAME, VALUE);
	
	private RadarAxis radarAxis = new RadarAxis();
	private boolean isFilled = false;  // 多边形背景或图线内部是否填充
	/**
	 * Null means no interval color: writeXML then omits the attribute and readXML restores null.
	 */
	private Color intervalColor = null;  // 设置内部颜色

	protected LineMarkerIcon getLegendMarkerIcon(DataSeries ds, Color[] color){
		// The legend uses the line-style marker icon.
		return super.getLegendMarkerIcon4Line(ds, color);
	}
	
	public PlotGlyph createPlotGlyph(ChartData data) {
		RadarPlotGlyph rpg = new RadarPlotGlyph();
		install4PlotGlyph(rpg, data);
		// The axis glyph is built after the glyph is filled, and uses the same data for its ranges
		// and labels.
		createAxisGlyph(rpg, data);
		return rpg;
	}
	
	/**
	 * 是只有区间背景色
	 */
	public boolean isOnlyIntervalBackground() {
		return true;
	}
	
	public void install4PlotGlyph(RadarPlotGlyph rpg, ChartData data) {
		super.install4PlotGlyph(rpg, data);
		rpg.setFilled(isFilled);
		rpg.setIntervalColor(intervalColor);
	}

	private void createAxisGlyph(RadarPlotGlyph rpg, ChartData data) {
		RadarAxisGlyph rAxis = (RadarAxisGlyph) radarAxis.createAxisGlyph(data);
		rAxis.setAxisType("xAxis");
		rAxis.setCategoryCount(data.getCategoryLabelCount());
		// The overall range of the whole data is set first, so the shared case below can copy the
		// glyph's min and max.
		rAxis.initMinMaxValue(getMinValueFromData(data, rAxis.isLog(), "LEFT"),
				getMaxValueFromData(data, "LEFT"));
		double[] radarMax = new double[data.getCategoryLabelCount()];
		double[] radarMin = new double[data.getCategoryLabelCount()];
		// Shared mode gives every category axis that one range; otherwise each category gets its
		// own min and max from its column. Example: a column with 4 and 7 gives min 0, because the
		// minimum starts at 0, and max 7 unless 7 equals the whole data's minimum. A column of
		// zeros ends with max 10.
		if (this.radarAxis.isAllMaxMin()) {
			for (int i = 0; i < data.getCategoryLabelCount(); i++) {
				radarMax[i] = rAxis.getMaxValue();
				radarMin[i] = rAxis.getMinValue();
			}
		} else {
			for (int i = 0; i < data.getCategoryLabelCount(); i++) {
				radarMin[i] = getMinValueFromaCateData(data, i);
				radarMax[i] = getMaxValueFromCateData(data, i, "LEFT");
				// Keeps every per-category range non-empty by widening it by 10.
				if (radarMax[i] <= radarMin[i]) {
					radarMax[i] += 10;
				}
			}
		}
		rAxis.setRadarMax(radarMax);
		rAxis.setRadarMin(radarMin);

		int categoryNameSize = data.getCategoryLabelCount();

		for (int i = 0; i < categoryNameSize; i++) {
			// Null labels become empty strings so each category still has a label.
			rAxis.addCategoryLabel(data.getCategoryPresentLabel(i) == null ? ""
							: data.getCategoryPresentLabel(i));
		}
		rpg.setRadarAxisGlyph(rAxis);
	}
	
	/**
	 * 取得雷达图某个点的最大值
	 * @param cIndex 种类的index
	 * @return 数值
	 */
	public double getMaxValueFromCateData(ChartData data, int cIndex,String position) {
		// Returns the largest non-null value in column cIndex across all series. The first series
		// sets the start value; if that value is null the start stays 0, so the result is then at
		// least 0. Throws ClassCastException unless data is a NormalChartData.
		double max = 0;
		NormalChartData normalData = (NormalChartData) data;
		Number dataNum;
		for (int i = 0; i < normalData.getSeriesCount(); i++) {
			if ((dataNum = normalData.getValueAt(i, cIndex)) != null) {
				if (i == 0) {
					max = dataNum.doubleValue();
				} else {
					max = dataNum.doubleValue() > max ? dataNum.doubleValue()
							: max;
				}
			}
		}
		// 最大值等于最小值时，Max不可以等于Min
		if(max == getMinValueFromData(normalData, false, position)){
			max = max + 10;
		}
		return max;
	}

	private double getMinValueFromaCateData(ChartData data, int cIndex) {
		// Starting at 0 means the result is never above 0, so a column of only positive values
		// yields 0.
		double min = 0;
		NormalData normalData = (NormalData) data;
		Number dataNum;
		for (int i = 0; i < normalData.getSeriesCount(); i++) {
			if ((dataNum = normalData.getValueAt(i, cIndex)) != null) {
				min = dataNum.doubleValue() < min ? dataNum.doubleValue() : min;
			}
		}
		return min;
	}
	
	/**
	 * 是否填充。
	 * @return 填充与否。
	 */
	public boolean isFilled() {
		return isFilled;
	}

	/**
	 * 设置是否填充。
	 * @param isFilled 填充与否。
	 */
	public void setIsFilled(boolean isFilled) {
		this.isFilled = isFilled;
	}
	
	/**
	 * 设置内部填充颜色， 默认特殊处理为null。
	 * @param c 颜色。 
	 */
	public void setIntervalColor(Color c) {
		this.intervalColor = c;
	}
	
	/**
	 * 返回内部填充颜色。
	 * @return 主颜色。
	 */
	public Color getIntervalColor() {
		return intervalColor;
	}

	public boolean match4GUI(Plot plot) {
		if(plot == null) return false;
	    DataSeriesCondition condition = plot.exsitMarkerType();
	    DataSeriesCondition radarCondition = exsitMarkerType();
	    // The cast to RadarPlot is reached only when super.match4GUI accepts plot. If this plot
	    // has no marker condition, the other must not carry a NullMarker one; otherwise the two
	    // conditions must be equal.
	    return super.match4GUI(plot) && ((RadarPlot)plot).isFilled == isFilled && (radarCondition == null ? !ComparatorUtils.equals(condition, new NullMarker()) : ComparatorUtils.equals(radarCondition, condition));	
	}
	
	/**
	 *是否和plot是同一类型 
	 */
	public boolean matchPlotType(Plot plot) {
		return (plot instanceof RadarPlot);
	}
	
	/**
	 * 是否支持在区间下显示背景。
	 * @return 支持则返回true，反之，返回false。
	 */
    public boolean isSupportIntervalBackground(){
    	return true;
	}
    
    /**
     * 清除当前已有的条件属性，并根据传入的新的绘图对象进行条件属性和图例的设置
     * @param newPlot 绘图对象
     */
    public void clearConditionAttrAndRenewLegend(Plot newPlot){
    	super.clearConditionAttrAndRenewLegend(newPlot);
    	// The radar default conditions are applied after the base class has cleared and renewed
    	// the attributes.
    	ChartFactory.setDefaultCondition4RadarChart(this);
    }
    
    /**
     * 雷达图不支持的交互面板类型
     */
    public int[] getInteractivePaneArrayThatNotSurpport(){
    	return new int[]{
    		2	
    	};
    }

    public ChartData defaultChartData() {
        return RadarPlot.RADARDATA;
    }
    
	public List getList4InteractivePane() {
		ArrayList list = new ArrayList();
		list.add(new Integer(2));
		return new ArrayList();
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("RadarAttr".equals(tagName)) { //$NON-NLS-1$
				this.setIsFilled(reader.getAttrAsBoolean("isFilled", false)); //$NON-NLS-1$
				this.setIntervalColor(reader.getAttrAsColor("intervalColor", null));
			    boolean markerState = reader.getAttrAsBoolean("showLine", true);
			    // A false showLine or showMarker attribute each triggers changeAttrNone on the
			    // condition collection, with true for the line case and false for the marker case.
			    if(!markerState){	//如果showLine为false的情况下
			    	ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
			    }
			    markerState = reader.getAttrAsBoolean("showMarker", true);
			    if(!markerState){
			    	ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
			    }
			} else if("RadarAxis".equals(tagName)){
                String className = reader.getAttrAsString("class", null);
                // The axis is replaced only when the class attribute names a RadarAxis; otherwise
                // the current axis stays.
                if (className != null && className.endsWith(".RadarAxis")) {
                    this.radarAxis = (RadarAxis) reader.readXMLObject(new RadarAxis());
                }
            }
		}
	} 
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot"); //$NON-NLS-1$
		super.writeXML(writer);
		writer.startTAG("RadarAttr") //$NON-NLS-1$ 
				.attr("isFilled", isFilled);	 //$NON-NLS-1$
		if (intervalColor != null) {
			// The color is stored as the ARGB int from getRGB.
			writer.attr("intervalColor", intervalColor.getRGB());
		}
		writer.end();
		if(radarAxis != null){
			// The axis element is nested inside the Plot element, after RadarAttr.
			radarAxis.writeXML(writer);
		}
		writer.end();
	}
	
	public boolean equals(Object obj) {
		return obj instanceof RadarPlot
				&& super.equals(obj)
				&& ComparatorUtils.equals(((RadarPlot) obj).radarAxis, this.radarAxis)
				&& ((RadarPlot) obj).isFilled() == this.isFilled
				&& ComparatorUtils.equals(((RadarPlot) obj).getIntervalColor(), this.intervalColor);
		}
	
	/**
	 * @param c 脚本解析类
	 */
	public void dealFormula(Calculator c) {
		super.dealFormula(c);
		// Axis formulas are handled after the base ones, and the two methods below keep the same
		// order.
		if(radarAxis!=null){
			radarAxis.dealFormula(c);
		}
	}

    /**
     * 构建执行顺序
     * 
     */
	public void buidExecuteSequenceList(java.util.List list, Calculator c) {
	    super.buidExecuteSequenceList(list, c);
		if(radarAxis!=null){
		    radarAxis.buidExecuteSequenceList(list, c);
		}
	}

    /**
     * 修改Formula
     * 
     */
	public void modFormulaString(MOD_COLUMN_ROW par) {
		super.modFormulaString(par);
		if(radarAxis!=null){
			radarAxis.modFormulaString(par);
		}
	}
	
	public  Object clone() throws CloneNotSupportedException{
		RadarPlot  rp =(RadarPlot) super.clone();
		if(radarAxis != null){
			// The axis is cloned so the copy does not share it, while intervalColor is shared as
			// is.
			rp.radarAxis = (RadarAxis) this.radarAxis.clone();
		}
		return rp;
	}

    /**
     * 获取xAxis
     */
    public Axis getxAxis() {
        return radarAxis;
    }

    /**
     * 放置Axis
     */
    public void setxAxis(Axis xAxis) {
        // Any axis that is not a RadarAxis is ignored.
        if(xAxis instanceof RadarAxis)
        radarAxis = (RadarAxis) xAxis;
    }

    /**
     * 放置Axis
     * 
     * @param yAxis
     *            Y轴
     */
    public void setyAxis(Axis yAxis) {
    }
}
