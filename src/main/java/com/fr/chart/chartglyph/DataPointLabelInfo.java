/*
 * Label settings for data points, all held in one AttrContents object that the accessors read and
 * write: the label template, its position, text style and number format. createLabelText fills the
 * template with a point's parameters to produce the text shown. readXML also accepts older boolean
 * flags and turns them into a template, but writeXML writes only the template, so a read followed
 * by a write converts the old settings. Of the style-change callbacks, only the contents one has
 * any effect.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

public class DataPointLabelInfo implements XMLable, StyleContactWithConditionCollection {


	private static final long serialVersionUID = 1945411573328281811L;

	//内容信息对象
	private AttrContents seriesLabelContents = new AttrContents();
    
    public DataPointLabelInfo() {
    }

    public void setSeriesLabelContents(AttrContents seriesLabelContents) {
    	this.seriesLabelContents = seriesLabelContents;
    }
    
    public AttrContents getSeriesLabelContents(){
    	return this.seriesLabelContents;
    }
    
    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabelContents.setSeriesLabel(seriesLabel);
    }
    
    public String getSeriesLabel() {
        return this.seriesLabelContents.getSeriesLabel();
    }
    
    public void setPosition(int position) {
        this.seriesLabelContents.setPosition(position);
    }

    public int getPosition() {
        return this.seriesLabelContents.getPosition();
    }
    
    /**
     * 设置文字属性
     * Sets the attr text 
     * @param at 文字属性
     */
    public void setTextAttr(TextAttr at){
        this.seriesLabelContents.setTextAttr(at);
    }
    
    public TextAttr getTextAttr(){
        return this.seriesLabelContents.getTextAttr();
    }
    
    public void setFormat(Format format){
        this.seriesLabelContents.setFormat(format);
    }
    
    public Format getFormat(){
        return this.seriesLabelContents.getFormat();
    }
    
    /**
     * 根据DataPoint的值来创建LabelText
     * @param dp 数据点
     */
    public String createLabelText(DataPoint dp) {
        // A null template gives an empty string. Otherwise the template is rendered with a fresh
        // calculator over the parameters the point supplies for these contents. If anything
        // throws, the error is logged and the empty string is returned.
        String value = "";
        if(this.getSeriesLabelContents().getSeriesLabel()==null){
        	return value;
        }
        
        try{
        	Calculator c = Calculator.createCalculator();        
            ParameterProvider[] ps = dp.getParameters4Labels(seriesLabelContents);
                
            value = TemplateUtils.renderTpl(c,
                    		this.getSeriesLabelContents().getSeriesLabel(), 
                    		ParameterMapNameSpace.create(ps));
        }
        catch(Exception e){
        	FRContext.getLogger().error("Error in calculator DataPoint Label",e);
        }
        
        return value;
    }

    public void readXML(XMLableReader reader) {
    	
       
        if(reader.isChildNode()){
        	String tagName = reader.getTagName();
        	if(tagName.equals("Attr")){
        		// Starts from any label already set. A true cateName replaces it with the category
        		// placeholder, and each later true flag appends its own placeholder.
        		String attr = getSeriesLabel();
        		String tmp;
        		// Example: cateName="true", seriesName absent and showValue="true" give
        		// "${CATEGORY}${VALUE}". A flag that is absent or not "true" adds nothing.
        		if((tmp = reader.getAttrAsString("cateName",null))!=null 
            			&& Boolean.valueOf(tmp).booleanValue()){
        			attr= "${CATEGORY}";
            	}
            	if((tmp = reader.getAttrAsString("seriesName",null))!=null 
            			&&Boolean.valueOf(tmp).booleanValue()){
            		if(attr!=null){
            			attr+= "${SERIES}" ;
            			
            		}else{
            			attr="${SERIES}";
            	 	}
            	}
            	if((tmp = reader.getAttrAsString("showValue",null))!=null 
            			&&Boolean.valueOf(tmp).booleanValue()){
            		if(attr!=null){
            			attr+= "${VALUE}" ;
            		}else{
            			attr="${VALUE}";
            		}
            	}
            	if((tmp = reader.getAttrAsString("piePercent",null))!=null 
            			&&Boolean.valueOf(tmp).booleanValue()){
            		if(attr!=null){
            			attr+= "${PERCENT}" ;
            		}else{
            			attr="${PERCENT}";
            		}
            	}
            	setSeriesLabel(attr);
            	
               // Position defaults to 1 when the attribute is missing.
               setPosition(reader.getAttrAsInt("position", 1));
               // An explicit seriesLabel attribute overrides the template built from the flags.
               if(reader.getAttrAsString("seriesLabel", null)!=null){
            	   setSeriesLabel(reader.getAttrAsString("seriesLabel", null));
               }
        	}else if("TextAttr".equals(tagName)){
        		this.seriesLabelContents.setTextAttr( (TextAttr)reader.readXMLObject(new TextAttr()) );
        	}else if("Format".equals(tagName)){
        		this.seriesLabelContents.setFormat( BaseXMLUtils.readFormat(reader) );
        	}
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only position and the template go into Attr; the legacy boolean flags are never written
        // back.
        writer.startTAG("XMLable");
        	writer.startTAG("Attr").attr("position", getPosition());
        		if(getSeriesLabel()!=null){
        			writer.attr("seriesLabel", getSeriesLabel());
        		}
        	writer.end();
        	
        	if(this.getTextAttr()!=null){
            	this.getTextAttr().writeXML(writer);
            }
            
            if(this.getFormat()!=null){
            	BaseXMLUtils.writeFormat(writer, this.getFormat());
            }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The contents are cloned first, and then the text style and format are cloned again and
        // set on the copy, so the copy shares neither of them with the original.
        DataPointLabelInfo labelInfo = (DataPointLabelInfo)super.clone();
        labelInfo.setSeriesLabelContents((AttrContents)this.seriesLabelContents.clone());
        if(this.getTextAttr()!=null){
        	labelInfo.setTextAttr((TextAttr)this.getTextAttr().clone());
        }
        if(this.getFormat()!=null){
        	labelInfo.setFormat((Format)this.getFormat().clone());
        }
        return labelInfo;
    }
    
    /**
     * Compares only template, position, format and text style, each read through the contents
     * object.
     */
    public boolean equals(Object obj){
        return obj instanceof DataPointLabelInfo 
        		&& ComparatorUtils.equals(((DataPointLabelInfo)obj).getSeriesLabel() , this.getSeriesLabel())
                && ((DataPointLabelInfo)obj).getPosition() == getPosition()        
                && ComparatorUtils.equals(((DataPointLabelInfo)obj).getFormat(), this.getFormat())
                && ComparatorUtils.equals(((DataPointLabelInfo)obj).getTextAttr(), this.getTextAttr());
    }

	/**
	 * Alpha, background, border, colour and line-style changes have no effect on label info.
	 */
	public void changeStyleAttrAlpha(AttrAlpha al) {
		
	}

	public void changeStyleAttrBackground(AttrBackground ab) {

		
	}

	public void changeStyleAttrBorder(AttrBorder ab) {

		
	}

	public void changeStyleAttrColor(AttrColor ac) {
		

	}

	/**
	 * Keeps the passed object itself, so later changes made to it show up in these labels.
	 */
	public void changeStyleAttrContents(AttrContents ac) {
		this.setSeriesLabelContents(ac);
		
	}

	public void changeStyleAttrLineStyle(AttrLineStyle al) {


	}

}
