/*
 * Base for attribute keys. Each subclass sets idx to a slot number in its own registry, and the
 * name serves as the toString text.
 */
package com.fr.report.cell.cellattr.core.attribute;

import java.io.Serializable;
import java.util.List;

/**
 * 扩展属性
 */
public abstract class CellElementAttribute implements Serializable {
	
	private static final long serialVersionUID = 6783784688480538373L;

	/**
	 * 各属性对应的索引值
	 */
	protected int idx;

	private String name;

	protected CellElementAttribute(String name) {
		super();
		this.name = name;
	}
	
	public String toString(){
		return name;
	}
	
	protected abstract List getAttributes();
}
