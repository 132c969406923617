/*
 * Stores which renderer a chart series uses, on top of what ConditionAttr holds, and carries it
 * through XML, JSON, equality and cloning. writeXML nests a customattr element holding the
 * renderer inside a CustomAttr element, after the parent's content. readXML reads that element
 * back, turns an axisPosition attribute into an AttrAxisPosition condition and remaps two renderer
 * codes.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class CustomAttr extends ConditionAttr {
    
    private static final long serialVersionUID = 1257022581265772235L;
    public static final String XML_TAG = "CustomAttr";

	/**
	 * Defaults to 1, the same value readXML falls back to when the renderer attribute is absent.
	 */
	private int renderer = 1;

	public CustomAttr() {
	}

	public CustomAttr(int renderer) {
		setRenderer(renderer);
	}

	
	public void setRenderer(int renderer) {
		this.renderer = renderer;
	}

	
	public int getRenderer() {
		return this.renderer;
	}

	public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        
		writer.startTAG("customattr")
			.attr("renderer", this.renderer)
			.end();
		
		writer.end();
    }

    public void readXML(XMLableReader reader) {        
        super.readXML(reader);
		// Only a child node is handled here; at any other reader position only the parent's fields
		// are read.
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			
			if(tagName.equals("customattr")){
				this.renderer = reader.getAttrAsInt("renderer", 1);
				// an axis position stored on this node becomes a data series condition
				if(reader.getAttrAsString("axisPosition", null) != null){
					this.addDataSeriesCondition(new AttrAxisPosition(reader.getAttrAsString("axisPosition", "LEFT")));
				}
				
				// renderer 4 is read as 6, renderer 5 as 2
				if (this.renderer == 4) {
					this.renderer = 6;
				} else if (this.renderer == 5) {
					this.renderer = 2;
				}
			}
		}
    }
   
    public String getConditionAttrType() {
    	return "CustomAttr";
    }

    public Object clone() throws CloneNotSupportedException {
        return (CustomAttr) super.clone();
    }
    
    public boolean equals(Object obj) {
    	// Two attributes that differ only in renderer are unequal, even when the parent state
    	// matches.
    	return obj instanceof CustomAttr && ((CustomAttr)obj).renderer == this.renderer
    										&& super.equals(obj);
    }
    
    public JSONObject toJSONObject() throws JSONException{
    	JSONObject jo = super.toJSONObject();
    	
    	jo.put("renderer", this.renderer);
    	
    	return jo;
    }
}
