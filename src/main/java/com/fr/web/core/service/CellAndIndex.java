package com.fr.web.core.service;

import com.fr.report.analysis.core.AnalysisSort;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.element.ExpandableCell;
import com.fr.report.core.element.ReportBox;
import com.fr.stable.FT;

import java.util.ArrayList;
import java.util.List;

/**
 * A leading cell of a sorted expansion with the cells that move with it (the cells expanded from it
 * in the sorted direction), and the rows and columns they take. Sorted by the value of its key cell.
 */
public class CellAndIndex implements AnalysisSort.SortItem {

	private ExpandableCell cell;
	private List collectList = new ArrayList();
	private FT rft;
	private FT cft;

	/**
	 * @param lead  the cell that moves, with the cells expanded from it
	 * @param cell  the cell whose value is the key: the lead or one expanded from it
	 * @param byRow whether the rows are sorted: the cells expanded from the lead to its right move
	 *              with it; else the cells expanded below it.
	 */
	public CellAndIndex(ExpandableCell lead, ExpandableCell cell, boolean byRow) {
		this.cell = cell;
		collect(lead, byRow);
	}

	private void collect(ExpandableCell ce, boolean byRow) {
		if (ce instanceof AnalyCellElement && !collectList.contains(ce)) {
			collectList.add(ce);
		}
		rft = extend(rft, ce.getRow(), ce.getRow() + Math.max(ce.getRowSpan(), 1));
		cft = extend(cft, ce.getColumn(), ce.getColumn() + Math.max(ce.getColumnSpan(), 1));
		List sons = byRow ? ce.getChildBoxes() : ce.getResultBoxes();
		for (int i = 0; sons != null && i < sons.size(); i++) {
			ExpandableCell[] results = ((ReportBox) sons.get(i)).getResultBoxCE();
			for (int j = 0; results != null && j < results.length; j++) {
				collect(results[j], byRow);
			}
		}
	}

	private static FT extend(FT ft, int from, int to) {
		if (ft == null) {
			return new FT(from, to);
		}
		return new FT(Math.min(ft.from, from), Math.max(ft.to, to));
	}

	public Object getSortValue() {
		return cell.getValue();
	}

	/**
	 * The rows that the cell and the cells moving with it take, the end excluded.
	 */
	public FT getRft() {
		return rft;
	}

	public FT getCft() {
		return cft;
	}

	/**
	 * The cells that move with the lead, the lead first.
	 */
	public List getCollectList() {
		return collectList;
	}
}
