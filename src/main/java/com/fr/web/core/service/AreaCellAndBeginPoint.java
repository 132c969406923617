package com.fr.web.core.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells sorted together (under one parent cell) and the first row, or column, of their area,
 * where the sorted cells are laid out again one after another.
 */
public class AreaCellAndBeginPoint {

	private List list = new ArrayList();
	private int beginPoint = Integer.MAX_VALUE;

	/**
	 * Adds the cell; from is the first row or column of its area.
	 */
	public void add(CellAndIndex cellAndIndex, int from) {
		list.add(cellAndIndex);
		beginPoint = Math.min(beginPoint, from);
	}

	public List getList() {
		return list;
	}

	public int getBeginPoint() {
		return beginPoint;
	}
}
