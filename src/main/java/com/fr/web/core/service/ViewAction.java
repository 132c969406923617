package com.fr.web.core.service;

import com.fr.cache.list.IntList;
import com.fr.report.core.element.AbstractBox;
import com.fr.report.core.element.ExpandableCell;
import com.fr.report.core.element.NeighbourElement;
import com.fr.report.core.element.ParentElement;
import com.fr.report.core.element.SonBox;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 分析(view)报表的操作的基础: 找出排序时一起移动的格子, 并按上级格子分组.
 */
public abstract class ViewAction {

	private static final int LEFT = 0;
	private static final int UP = 1;

	/**
	 * The steps (LEFT or UP) from the expanding box up its parent boxes to the leading one; empty
	 * when the leading box is not one of its parents.
	 */
	protected IntList getParPath(AbstractBox from, AbstractBox to) {
		IntList path = new IntList();
		if (!findPath(from, to, path)) {
			path.clear();
		}
		return path;
	}

	/**
	 * Depth-first, trying the left parent before the up parent, so the path that starts to the
	 * left wins. path holds the steps taken so far, and on failure it is left as the caller passed
	 * it.
	 */
	private static boolean findPath(AbstractBox from, AbstractBox to, IntList path) {
		if (from == null) {
			return false;
		}
		if (from == to) {
			return true;
		}
		path.add(LEFT);
		if (findPath(from.getLeftParBEB(), to, path)) {
			return true;
		}
		// Reuses the slot of the failed left step for the up step.
		path.set(path.size() - 1, UP);
		if (findPath(from.getUpParBEB(), to, path)) {
			return true;
		}
		// Drops this level's step, so the caller sees path as it was before the call.
		path.remove(path.size() - 1);
		return false;
	}

	/**
	 * One group for each result cell of the box: its cells sorted together, in the order of the
	 * cells.
	 */
	protected Map createParCellList(AbstractBox parent) {
		Map map = new LinkedHashMap();
		SonBox[] sons = parent.getSonBoxElement();
		// A null array and null sons are skipped; then the map is empty and there are no groups.
		for (int i = 0; sons != null && i < sons.length; i++) {
			if (sons[i] == null) {
				continue;
			}
			for (Iterator it = sons[i].getResultBoxIterator(); it.hasNext(); ) {
				// LinkedHashMap keeps the result cells in the order they are met. A cell met again
				// keeps its first place but gets a new, empty group.
				map.put(it.next(), new AreaCellAndBeginPoint());
			}
		}
		return map;
	}

	/**
	 * Puts the leading cell of each result cell of the iterator (the cell at the end of the path up
	 * from it), with the cells moving with it and the result cell's value as its key, into its
	 * group: the given one, or, when there is none, the group of the leading cell's parent. Cells
	 * whose group is not found are not sorted.
	 */
	protected void did(Iterator resultBoxes, boolean isSortByRowS, Map areaMap, NeighbourElement localNE,
					   IntList lowerZ, AreaCellAndBeginPoint areaCellAndBeginPoint) {
		while (resultBoxes.hasNext()) {
			ExpandableCell cell = (ExpandableCell) resultBoxes.next();
			// Null when a parent along lowerZ is missing; such a cell then has no group to go to.
			ParentElement lead = climb(cell, lowerZ);
			// A given group takes every cell, and areaMap is asked only when none is given.
			AreaCellAndBeginPoint group = areaCellAndBeginPoint;
			if (group == null && lead != null) {
				// Sorting by rows groups under the left parent, sorting by columns under the up
				// parent.
				group = (AreaCellAndBeginPoint) areaMap.get(isSortByRowS ? lead.getLeftPE() : lead.getUpPE());
			}
			if (group == null || !(lead instanceof ExpandableCell)) {
				continue;
			}
			CellAndIndex cellAndIndex = new CellAndIndex((ExpandableCell) lead, cell, isSortByRowS);
			// The key is the start of the cell's row span when sorting rows, else the start of its
			// column span.
			group.add(cellAndIndex, isSortByRowS ? cellAndIndex.getRft().from : cellAndIndex.getCft().from);
		}
	}

	private static ParentElement climb(ParentElement element, IntList path) {
		// Each step moves to the parent on that side and stops early at null. Example: the path
		// [UP, LEFT] gives the up parent's left parent.
		for (int i = 0; element != null && i < path.size(); i++) {
			element = path.get(i) == LEFT ? element.getLeftPE() : element.getUpPE();
		}
		return element;
	}
}
