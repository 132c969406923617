package com.fr.bi.cube.engine.report;

import java.util.List;

/**
 * What the cells of a BI table stand for on the page: the name of their dimension or target, the
 * kind (2 a dimension value, 3 a target value) and, for a value, the dimension values leading to
 * it as JSON.
 */
public class CBBoxElement {

	private List cells;
	private String name;
	/**
	 * Stays 0 until setType is called.
	 */
	private int type;
	/**
	 * Stays null for dimension cells and for values without a dimension value.
	 */
	private String dimensionJSON;

	public CBBoxElement(List cells) {
		this.cells = cells;
	}

	public List getCells() {
		return cells;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDimensionJSON() {
		return dimensionJSON;
	}

	public void setDimensionJSON(String dimensionJSON) {
		this.dimensionJSON = dimensionJSON;
	}
}
