/*
 * The full set of eight keys used on template cells, numbered 0 to 7 in declaration order from
 * CELLEXPANDATTR to CELLINSERTPOLICYATTR. The OptionalAttribute lightClone methods read values
 * under these keys and copy subsets into the smaller per-layout key sets. CELLEXPANDATTR belongs
 * to none of those subsets.
 */
package com.fr.report.cell.cellattr.core.attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板属性

 */
public class TemplateCellElementAttribute extends CellElementAttribute {
	
	private static List attributes = new ArrayList();
		
	/**
	 * 存在分组属性
	 */
	public static final CellElementAttribute CELLEXPANDATTR = new TemplateCellElementAttribute("cellExpandAttr");
	
	/**
	 * 存在表单属性
	 */
	public static final CellElementAttribute PAGE = new TemplateCellElementAttribute("page");
	
	/**
	 * 存在复杂属性
	 */
	public static final CellElementAttribute CELLGUIATTR = new TemplateCellElementAttribute("cellGUIAttr");
	
	/**
	 * 存在呈现属性
	 */
	public static final CellElementAttribute PRESENT = new TemplateCellElementAttribute("present");
	
	/**
	 * 存在条件属性
	 */
	public static final CellElementAttribute HIGHLIGHTGROUP = new TemplateCellElementAttribute("highlightGroup");
	
	/**
	 * 存在控件
	 */
	public static final CellElementAttribute WIDGET = new TemplateCellElementAttribute("widget");
	
	/**
	 * 命名超文本连结组（分页预览功能）
	 */
	public static final CellElementAttribute NAMEHYPERLINKGROUP = new TemplateCellElementAttribute("nameHyperlinkGroup");
	
	public static final CellElementAttribute CELLINSERTPOLICYATTR = new TemplateCellElementAttribute("cellInsertPolicyAttr");
	
	
	/**
	 * Reordering or inserting constants shifts every later index, which changes which slot of a
	 * stored value array each key reads.
	 */
	private TemplateCellElementAttribute(String name) {
		super(name);
		
		idx = attributes.size();
		attributes.add(this);
	}
	
	protected List getAttributes() {
		return attributes;
	}

}
