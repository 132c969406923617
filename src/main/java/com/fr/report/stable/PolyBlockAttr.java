/*
 * Layout flags telling whether a poly block's width and height are frozen. Both flags are stored
 * as attributes "fw" and "fh" on a "PBAttr" element, and equality and cloning look only at these
 * two booleans.
 */
package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class PolyBlockAttr implements XMLable, Cloneable, Serializable{

	public static final String XML_TAG = "PolyBlockAttr";

	private boolean  fixWidth;
	private boolean  fixHeight;

	public boolean isFreezeWidth(){
		return fixWidth;
	}
	public void setFreezeWidth(boolean fixWidth){
		this.fixWidth = fixWidth;
	}

	public boolean isFreezeHeight(){
		return fixHeight;
	}
	public void setFreezeHeight(boolean fixHeight){
		this.fixHeight = fixHeight;
	}

	public void readXML(XMLableReader reader){

		// Only a PBAttr child node is read. An absent attribute reads as false, so a block with no
		// saved flags is unfrozen in both directions.
		if (reader.isChildNode()){
			if ("PBAttr".equals(reader.getTagName())){
				this.fixWidth = reader.getAttrAsBoolean("fw", false);
				this.fixHeight = reader.getAttrAsBoolean("fh", false);
			}
		}

	}

	public void writeXML(XMLPrintWriter writer){

		writer.startTAG("PBAttr");

		// A false flag is not written at all. Because a missing attribute reads back as false,
		// writing and then reading keeps both values unchanged.
		if (fixWidth)
			writer.attr("fw", fixWidth);
		if (fixHeight)
			writer.attr("fh", fixHeight);

		writer.end();

	}

	/**
	 * Object.clone is enough because the only state is two primitive booleans.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
	public boolean equals(Object obj) {
		return obj instanceof PolyBlockAttr
				&& fixWidth == ((PolyBlockAttr) obj).fixWidth
				&& fixHeight == ((PolyBlockAttr) obj).fixHeight;
	}
}
