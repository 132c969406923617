/*
 * Four keys for the form layout, indexed 0 to 3 in declaration order (PAGE, CELLGUIATTR, WIDGET,
 * NAMEHYPERLINKGROUP). lightClone4Form copies template values into these slots.
 */
package com.fr.report.cell.cellattr.core.attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单属性 

 */
public class FormCellElementAttribute extends CellElementAttribute {

	/**
	 * Declared before the constants so the list exists when their constructors add to it.
	 */
	private static List attributes = new ArrayList();
		
	/**
	 * 存在表单属性
	 */
	public static final CellElementAttribute PAGE = new FormCellElementAttribute("page");
	
	/**
	 * 存在复杂属性
	 */
	public static final CellElementAttribute CELLGUIATTR = new FormCellElementAttribute("cellGUIAttr");
	
	/**
	 * 存在控件
	 */
	public static final CellElementAttribute WIDGET = new FormCellElementAttribute("widget");
	
	/**
	 * 命名超文本连结组（分页预览功能）
	 * */
	public static final CellElementAttribute NAMEHYPERLINKGROUP = new FormCellElementAttribute("nameHyperlinkGroup");
	
	
	
	private FormCellElementAttribute(String name) {
		super(name);
		
		idx = attributes.size();
		attributes.add(this);
	}
	
	protected List getAttributes() {
		return attributes;
	}

}
