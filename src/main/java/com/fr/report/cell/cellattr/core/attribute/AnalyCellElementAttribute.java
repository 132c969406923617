/*
 * Six attribute keys for the analysis layout. Each key registers itself in this class's own list
 * as the class initializes, so its index is its declaration position, from PAGE at 0 through
 * NAMEHYPERLINKGROUP at 5. lightClone4Analy stores values under these indexes.
 */
package com.fr.report.cell.cellattr.core.attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 决策报表属性

 */
public class AnalyCellElementAttribute extends CellElementAttribute{

	/**
	 * This list must stay declared above the constants, because static fields initialize in
	 * textual order and each constant's constructor adds to this list.
	 */
	private static List attributes = new ArrayList();
	
	/**
	 * 存在表单属性
	 */
	public static final CellElementAttribute PAGE = new AnalyCellElementAttribute("page");
	
	/**
	 * 存在复杂属性
	 */
	public static final CellElementAttribute CELLGUIATTR = new AnalyCellElementAttribute("cellGUIAttr");
	
	/**
	 * 存在呈现属性
	 */
	public static final CellElementAttribute PRESENT = new AnalyCellElementAttribute("present");
	
	/**
	 * 存在条件属性
	 */
	public static final CellElementAttribute HIGHLIGHTGROUP = new AnalyCellElementAttribute("highlightGroup");
	
	/**
	 * 存在控件
	 */
	public static final CellElementAttribute WIDGET = new AnalyCellElementAttribute("widget");
		
	
	/**
	 * 命名超文本连结组（分页预览功能）
	 * */
	public static final CellElementAttribute NAMEHYPERLINKGROUP = new AnalyCellElementAttribute("nameHyperlinkGroup");
	
	private AnalyCellElementAttribute(String name) {
		super(name);
		
		idx = attributes.size();
		attributes.add(this);
	}
	
	protected List getAttributes() {
		return attributes;
	}

}
