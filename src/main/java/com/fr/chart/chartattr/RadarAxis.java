/*
 * Number axis for radar charts that adds one flag, isAllMaxMin, carried into the RadarAxisGlyph by
 * initAxisGlyph and into XML as a RadarAttr element. RadarPlot reads the flag to decide whether
 * every category axis shares one range or gets its own.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.RadarAxisGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * @chart_attr_Class:雷达图坐标轴<br> 
 */
public class RadarAxis extends NumberAxis {
	
	private static final long serialVersionUID = 1L;
	public static final String XML_TAG = "RadarAxis";
	private boolean isAllMaxMin = true; // 所有的轴是否按最大，最小值等比划分间隔。
	
	/**
	 * 构造雷达的轴
	 */
	public RadarAxis(){
		// Tick mark type and main grid style are set to 0 and 1, and the main grid is drawn light
		// gray.
		super();
		setTickMarkType(0);
		setMainGridStyle(1);
		setMainGridColor(new Color(192, 192, 192));
	}
	
	/**
	 * 雷达上得title无用处
	 * @return Title
	 */
	public Title getTitle() {
		// The axis has no title: the getter returns null and setTitle ignores its argument.
		return null;
	}
	
	/**
	 * 设置标题
	 * @param title Title
	 */
	public void setTitle(Title title) {
	}
	
	 
	/**
	 * 设置所有的轴是否按最大，最小值等比划分间隔
	 * @param isAllMaxMin boolean
	 */
	public void setAllMaxMin(boolean isAllMaxMin ) {
		this.isAllMaxMin = isAllMaxMin;
	}
	
	/**
	 * 所有的轴是否按最大，最小值等比划分间隔
	 * @return boolean
	 */
	public boolean isAllMaxMin() {
		return isAllMaxMin;
	}
	
	public void readXML(XMLableReader reader){
		super.readXML(reader);
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(tagName.equals("RadarAttr")){
				// A missing attribute gives false, while a new axis starts with true.
				this.isAllMaxMin = reader.getAttrAsBoolean("isAllMaxMin", false); //$NON-NLS-1$
			} else if(tagName.equals("MinValue")){
				// A min or max tag without its value attribute leaves the bound and its custom
				// flag as they were.
				String minV = reader.getAttrAsString("minValue", null); //$NON-NLS-1$
				if(minV != null){
					setMinValue(new Formula(minV));
					setCustomMinValue(true);
				}
			} else if(tagName.equals("MaxValue")){
				String maxV = reader.getAttrAsString("maxValue", null); //$NON-NLS-1$
				if(maxV != null){
					setMaxValue(new Formula(maxV));
					setCustomMaxValue(true);
				}
			} 
		}
	}
	
	public void writeXML(XMLPrintWriter writer){
		// The class attribute is what RadarPlot.readXML checks before reading this element back.
		writer.startTAG("RadarAxis").attr("class", this.getClass().getName());//$NON-NLS-1$ //$NON-NLS-2$
		super.writeXML(writer);
		writer.startTAG("RadarAttr") //$NON-NLS-1$
		.attr("isAllMaxMin", isAllMaxMin) //$NON-NLS-1$
		.end();
		writer.end();
	}
	
	public boolean equals(Object obj) {
		return (obj instanceof RadarAxis) 
				&& ((RadarAxis)obj).isAllMaxMin == this.isAllMaxMin
				&& super.equals(obj);
	}
	
	/**
	 * 创建雷达轴的Axis Glyph。
	 * @return axis glyph
	 */
	public AxisGlyph createAxisGlyph(ChartData data){
		// The data argument is not used, and the glyph is set up from this axis alone.
		RadarAxisGlyph rAxis = new RadarAxisGlyph();
		initAxisGlyph(rAxis);
		return rAxis;
	}
	
	public void initAxisGlyph(RadarAxisGlyph axis){
		super.initAxisGlyph(axis);
		axis.setAllMaxMin(this.isAllMaxMin);
	}
}
