/*
 * Common contract of every report block: XML-serializable, named, with bounds and layout
 * attributes, plus a flag telling whether its content is a cell grid.
 */
package com.fr.report.stable;

import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLable;

public interface Block extends XMLable{

	public static final String XML_TAG = "Block";

	public boolean isCells();
	
	public String getBlockName();

	public void setBlockName(String blockName);
	
	public PolyBlockAttr getBlockAttr();

	public UnitRectangle getBounds();

	public void setBounds(UnitRectangle bounds);
	
}
