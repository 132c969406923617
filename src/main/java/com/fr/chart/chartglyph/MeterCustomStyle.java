/*
 * Holds a meter style with user-chosen colours for ticks, border, background and arrow, on top of
 * what MeterStyle keeps. writeXML nests a MeterCustomAttr element that stores each non-null colour
 * as an RGB int, inside a MeterCustomStyle element that also holds the parent's attributes.
 * readXML first lets the parent read, then reads those colours from the child element, using
 * defaults for any that are missing. equals and toJSONObject cover the four colours as well as the
 * parent state, and the JSON writes each colour as a CSS colour string.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class MeterCustomStyle extends MeterStyle{

	private static final long serialVersionUID = -2998673876776080292L;

	public static final String XML_TAG = "MeterCustomStyle";
	
	//默认的OuterBorder颜色
	public static final Color BC = new Color(0x03, 0x81, 0xcc);
	
	//默认的BackgroundColor颜色
	public static final Color BackColor = Color.blue;
	
	//默认的箭头颜色
	public static final Color ArrowC = Color.white;
	
	//默认的Tick颜色
	public static final Color TickC = new Color(0x55, 0x55, 0x55);
	
	//Tick的颜色
	private Color tickColor = new Color(0x55, 0x55, 0x55);
	
	//Border的颜色
	private Color borderColor = new Color(66, 111, 179);
	
	//meter背景颜色
	private Color backgroundColor = new Color(255, 255, 255);
	
	//箭头颜色
	private Color arrowColor = new Color(128, 128, 128);
	
	public MeterCustomStyle(){
		
	}
	
    /**
     * Always true for this subclass; callers can use it to tell the custom style apart.
     */
    public boolean isCustomMeter(){
    	return true;
    }
    
	/**
	 * 设置Tick的颜色
	 * @param c Tick颜色
	 */
	public void setTickColor(Color c){
		tickColor = c;
	}
	
	public Color getTickColor(){
		return tickColor;
	}
	
	/**
	 * 设置Border颜色
	 * @param c Border颜色
	 */
	public void setBorderColor(Color c){
		borderColor = c;
	}
	
	public Color getBorderColor(){
		return borderColor;
	}
	
	/**
	 * 设置仪表盘背景颜色
	 * @param c 背景颜色
	 */
	public void setBackgroundColor(Color c){
		backgroundColor = c;
	}
	
	public Color getBackgroundColor(){
		return backgroundColor;
	}
	
	/**
	 * 设置箭头颜色
	 * @param c 箭头颜色
	 */
	public void setArrowColor(Color c){
		arrowColor = c;
	}
	
	public Color getArrowColor(){
		return arrowColor;
	}
	
	/**
	 * 把样式写入到XML文件中。
	 * @param writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		
		writer.startTAG(XML_TAG);
		
		// Writes the attributes inherited from MeterStyle onto the outer element, before the
		// nested custom-colour element starts.
		writerAttr(writer);
		
		writer.startTAG("MeterCustomAttr");
		
		// A null colour is simply left out of the XML, and on reading a missing attribute falls
		// back to a default, so null does not survive a round trip.
		if (arrowColor != null) {
			writer.attr("arrowColor", arrowColor.getRGB());
		}
		
		if(tickColor != null){
			writer.attr("tickColor", tickColor.getRGB());
		}
		
		if(backgroundColor != null){
			writer.attr("backgroundColor", backgroundColor.getRGB());
		}
		
		if(borderColor != null){
			writer.attr("borderColor", borderColor.getRGB());
		}
		
		// The first end closes MeterCustomAttr and the second closes the MeterCustomStyle element;
		// they must stay in this order.
		writer.end();
		
		writer.end();
		
	}
	
	/**
	 * Reads the MeterCustomStyle object from the XML.
	 * 
	 * @param reader
	 *            the reads the XML from.
	 */
	public void readXML(XMLableReader reader){
		
		// The parent reads its own part of each node first; the colours are handled only when the
		// node is the MeterCustomAttr child.
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			
			String tagName = reader.getTagName();
			
			if ("MeterCustomAttr".equals(tagName)) {
				
				// Missing attributes fall back: arrow to white, tick to (105,105,105), background
				// to blue, border to BC.
				this.setArrowColor(reader.getAttrAsColor("arrowColor", ArrowC));
				
				this.setTickColor(reader.getAttrAsColor("tickColor", new Color(105, 105, 105)));
				
				this.setBackgroundColor(reader.getAttrAsColor("backgroundColor", BackColor));
				
				this.setBorderColor(reader.getAttrAsColor("borderColor", BC));
				
			}
		}
		
	}
	
    public boolean equals(Object o){
         // All four colours must match through null-aware comparison, and the MeterStyle state
         // must match too.
         return o instanceof MeterCustomStyle
             && ComparatorUtils.equals(((MeterCustomStyle)o).arrowColor, this.arrowColor)
             && ComparatorUtils.equals(((MeterCustomStyle)o).tickColor, this.tickColor)
             && ComparatorUtils.equals(((MeterCustomStyle)o).backgroundColor, this.backgroundColor)
             && ComparatorUtils.equals(((MeterCustomStyle)o).borderColor, this.borderColor)
             && super.equals(o);
    }
    
    /**
     * 转化为json对象
     */
    public JSONObject toJSONObject () throws JSONException {
    	JSONObject jo = super.toJSONObject();
    	
    	jo.put("borderColor", StableUtils.javaColorToCSSColor(this.borderColor));
    	jo.put("backgroundColor", StableUtils.javaColorToCSSColor(this.backgroundColor));
    	jo.put("arrowColor", StableUtils.javaColorToCSSColor(this.arrowColor));
    	jo.put("tickColor", StableUtils.javaColorToCSSColor(this.tickColor));
    	
    	return jo;
    }

	/**
	 * MeterPlotGlyph writes this value as "meterStyleType" in its JSON.
	 */
	public String getMeterStyleType() {
		return XML_TAG;
	}
	
	
}
