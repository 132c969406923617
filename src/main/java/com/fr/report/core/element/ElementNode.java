/*
 * Forms a tree node for a template cell, with left and up links to neighbouring nodes and a list
 * of children. Its region covers the cell and every descendant, and it is worked out once and then
 * cached.
 */
package com.fr.report.core.element;

import com.fr.report.cell.TemplateCellElement;

import java.util.List;

public class ElementNode {
	public TemplateCellElement element;
	public ElementNode leftNode;
	public ElementNode upNode;
	public List children;
	/**
	 * Cached after the first getRegion; later changes to element or children are not reflected.
	 */
	private CellArea region;

	protected ElementNode(TemplateCellElement element, ElementNode left, ElementNode up) {
		this.element = element;
		this.leftNode = left;
		this.upNode = up;
	}

	public CellArea getRegion() {
		if(region != null) {
			return region;
		}
		// Starts from the cell's own span, for example column 2 with columnSpan 3 covers columns 2
		// to 4, and then grows to enclose each child's region, computed recursively.
		region = new CellArea(element.getColumn(), element.getRow(), element.getColumn()
				+ element.getColumnSpan() - 1, element.getRow() + element.getRowSpan() - 1);
		int size = children == null? 0: children.size();
		for(int i = 0; i < size; i++) {
			region.expandTo(((ElementNode) children.get(i)).getRegion());
		}
		return region;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{self:").append(element);
		if(leftNode != null) {
			sb.append(", left:").append(leftNode.element);
		}
		if(upNode != null) {
			sb.append(", up:").append(upNode.element);
		}
		sb.append("}");
		return sb.toString();
	}
}
