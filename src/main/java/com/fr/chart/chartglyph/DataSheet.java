/*
 * Settings for a data sheet shown with a plot: visibility and font, on top of the border and other
 * attributes inherited from GeneralInfo. A glyph is built only when the sheet is visible. XML
 * reading and writing go through the parent before handling the sheet's own Attr and font tags.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class DataSheet extends GeneralInfo implements XMLable { 
	private static final long serialVersionUID = 8831393759200874462L;

	public static final String XML_TAG = "DataSheet";
	
	private boolean isVisible = false;
	
	private FRFont font = null;
	
	 public DataSheet(){
		 // New sheets get a black border; the sheet itself starts hidden and has no font.
		 setBorderColor(Color.black);
		 setBorderStyle(1);
	 }
	
	 public void setVisible(boolean isVisible){
		 this.isVisible = isVisible;
	 }
	 
	 public boolean isVisible(){
		 return this.isVisible;
	 }
	 
	 public void setFont(FRFont font){
		 this.font=font;
	 }
	 
	 public FRFont getFont(){
		 return this.font;
	 }
	 
	 public DataSheetGlyph createDataSheetGlyph(PlotGlyph plotGlyph, LegendItem[] legendItems){
		 // A hidden sheet yields null, so callers must cope with having no glyph; a visible one
		 // lets the plot glyph build it from the legend items.
		 return this.isVisible? plotGlyph.createDataSheetGlyph(this, legendItems): null;
	 }
	 
    public void readXML(XMLableReader reader) {
    	// Each child node goes to the parent first, then is checked here for the sheet's own Attr
    	// and font tags.
    	super.readXML(reader);
    	
       
        if(reader.isChildNode()){
        	String tagName = reader.getTagName();
        	if("Attr".equals(tagName)){
            	setVisible(reader.getAttrAsBoolean("isVisible", false));
            }else if(BaseXMLUtils.isFRFontTagName(tagName)){
            	setFont(BaseXMLUtils.readFRFont(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer){
        writer.startTAG(XML_TAG);
    		super.writeXML(writer);
    		
    		writer.startTAG("Attr").attr("isVisible", isVisible()).end();
    		
    		if(this.getFont()!=null){
        		BaseXMLUtils.writeFRFont(writer, this.getFont());
            }
        writer.end();
    }
    
    public boolean equals(Object obj){
        return obj instanceof DataSheet 
        		&& super.equals(obj)
        		&&((DataSheet)obj).isVisible==this.isVisible
        		&&ComparatorUtils.equals(((DataSheet)obj).font , this.font);
    }

    public Object clone() throws CloneNotSupportedException{
    	DataSheet cloned = (DataSheet)super.clone();
        // The clone shares the same font object with the original rather than a copy.
        cloned.setFont(font);
        
        return cloned;
    }
    
}
