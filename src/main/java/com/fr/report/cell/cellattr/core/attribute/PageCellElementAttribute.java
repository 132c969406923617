/*
 * Three keys for the page layout, numbered by registration order: PAGE at 0, CELLGUIATTR at 1 and
 * NAMEHYPERLINKGROUP at 2. lightClone4Page maps template values onto them.
 */
package com.fr.report.cell.cellattr.core.attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 传递属性

 */
public class PageCellElementAttribute extends CellElementAttribute {
	
	private static List attributes = new ArrayList();
	
	/**
	 * 存在表单属性
	 */
	public static final CellElementAttribute PAGE = new PageCellElementAttribute("page");
	
	/**
	 * 存在复杂属性
	 */
	public static final CellElementAttribute CELLGUIATTR = new PageCellElementAttribute("cellGUIAttr");
	
	/**
	 * 命名超文本连结组（分页预览功能）
	 * */
	public static final CellElementAttribute NAMEHYPERLINKGROUP = new PageCellElementAttribute("nameHyperlinkGroup");
	
	
	/**
	 * Takes the next free index before adding itself, so the indexes in this class stay dense and
	 * unique.
	 */
	private PageCellElementAttribute(String name) {
		super(name);
		
		idx = attributes.size();
		attributes.add(this);
	}
	
	protected List getAttributes() {
		return attributes;
	}
}
