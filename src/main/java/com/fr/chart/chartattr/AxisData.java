/*
 * Holds the display settings of one chart axis: grid style and color, tick mark types, optional
 * custom minimum, maximum and unit formulas, label format and interval, label visibility, title
 * and text attributes. The fields are public and are read and written directly. clone gives each
 * copy its own title, text attributes, format and formulas, so editing them on the copy leaves
 * this instance unchanged.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.chart.base.TextAttr;
import com.fr.stable.FCloneable;

import java.awt.Color;
import java.io.Serializable;
import java.text.Format;

public class AxisData implements Serializable, FCloneable {

	private static final long serialVersionUID = 5139415247239018955L;

	public int mainGridStyle = 0;
	public Color mainGridColor = null;

	public int tickMarkType = 2;
	public int secTickMarkType = 0;
	
	/**
	 * Each isCustom flag defaults to false and sits beside a Formula that starts as "0", so an
	 * unedited axis has all four flag-and-formula pairs in the same state.
	 */
	public boolean isCustomMinValue = false;
	public Formula minValue = new Formula("0");
	public boolean isCustomMaxValue = false;
	public Formula maxValue = new Formula("0");
	public boolean isCustomMainUnit = false;
    public Formula mainUnit = new Formula("0");
	public boolean isCustomSecUnit = false;
    public Formula secUnit = new Formula("0");
	public Format format;
	public Formula labelIntervalNumber = new Formula("0");
	
	public boolean isShowAxisLabel = true;
	public Title title;
	public TextAttr textAttr = new TextAttr();

    /**
     * 默认构造函数。
     */
    public AxisData() {
    }

    /**
     * Stores the grid style and color, both tick mark types and the title. Every other field keeps
     * its declared default.
     */
    public AxisData(int mainGridStyle,
    		Color mainGridColor, int secGridStyle,
    		Color secGridColor, int tickMarkType, int secTickMarkType,
    		Title title) {
    	this.mainGridStyle = mainGridStyle;
    	this.mainGridColor = mainGridColor;     	
    	this.tickMarkType = tickMarkType;
    	this.secTickMarkType = secTickMarkType;
    	this.title = title;	
    }

	/**
	 * 复制AxisData
	 * 
	 * @return 复制的对象
	 */
    public Object clone() throws CloneNotSupportedException {
    	// super.clone copies primitives and references shallowly. The steps below replace each
    	// non-null nested object with its own clone so the copy shares none of them. mainGridColor
    	// stays shared.
    	AxisData axisData = (AxisData)super.clone();
    	if(this.title != null) {
    		axisData.title = (Title)this.title.clone();
    	}
    	if(this.textAttr != null) {
    		axisData.textAttr = (TextAttr)this.textAttr.clone();
    	}
    	
    	if(this.format != null) {
    		axisData.format = (Format) this.format.clone();
    	}
    	
    	if(this.maxValue != null) {
    		axisData.maxValue = (Formula)this.maxValue.clone();    		
    	}
    	if(this.minValue != null) {
    		axisData.minValue = (Formula)this.minValue.clone();    		
    	}
    	if(this.labelIntervalNumber != null) {
    		axisData.labelIntervalNumber = (Formula)this.labelIntervalNumber.clone();
    	}
    	if(this.mainUnit != null) {
    		axisData.mainUnit = (Formula)this.mainUnit.clone();
    	}
    	if(this.secUnit != null) {
    		axisData.secUnit = (Formula)this.secUnit.clone();
    	}
    	return axisData;
    }
}
