/*
 * Seven keys for the write layout, from PAGE at 0 through CELLINSERTPOLICYATTR at 6. They follow
 * the order of TemplateCellElementAttribute without CELLEXPANDATTR, so each index here is one less
 * than the matching template index, for example WIDGET at 4 here against 5 there.
 */
package com.fr.report.cell.cellattr.core.attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 填报属性

 */
public class WriteCellElementAttribute extends CellElementAttribute {

	private static List attributes = new ArrayList();
	
	/**
	 * 存在表单属性
	 */
	public static final CellElementAttribute PAGE = new WriteCellElementAttribute("page");
	
	/**
	 * 存在复杂属性
	 */
	public static final CellElementAttribute CELLGUIATTR = new WriteCellElementAttribute("cellGUIAttr");
	
	/**
	 * 存在呈现属性
	 */
	public static final CellElementAttribute PRESENT = new WriteCellElementAttribute("present");
	
	/**
	 * 存在条件属性
	 */
	public static final CellElementAttribute HIGHLIGHTGROUP = new WriteCellElementAttribute("highlightGroup");
	
	/**
	 * 存在控件
	 */
	public static final CellElementAttribute WIDGET = new WriteCellElementAttribute("widget");
		
	/**
	 * 命名超文本连结组（分页预览功能）
	 * */
	public static final CellElementAttribute NAMEHYPERLINKGROUP = new WriteCellElementAttribute("nameHyperlinkGroup");
	
	/**
	 * 扩展规则
	 */
	public static final CellElementAttribute CELLINSERTPOLICYATTR = new WriteCellElementAttribute("cellInsertPolicyAttr");
	
	
	/**
	 * Indexes count up separately in each class, so a Write key and a Template key with the same
	 * name still point at different slots.
	 */
	private WriteCellElementAttribute(String name) {
		super(name);
		
		idx = attributes.size();
		attributes.add(this);
	}
	
	protected List getAttributes() {
		return attributes;
	}

}
