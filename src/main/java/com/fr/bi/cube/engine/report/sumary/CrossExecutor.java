/*
 * Builds one TargetGettingKey per used target and has CubeIndexLoader compute a CrossRoot for the
 * row and column dimensions with those keys. It then sizes a [column][row] cell grid from the
 * root's row and column lengths. The corner cell goes in first, then HorGroupExecutor and
 * GroupExecutor fill the column and row headers into the same grid. The value cells are written
 * last from the root's cross map, each wrapped in a box naming its target.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.result.CrossRoot;
import com.fr.bi.cube.engine.result.CrossValue;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.style.TargetStyle;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.web.core.service.SessionDealWith;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lays out a cross table: the row groups down the left as GroupExecutor does, the column groups
 * across the top as HorGroupExecutor does, and between them the value of each row group in each
 * column group, summaries included. The corner holds the root's header.
 */
public class CrossExecutor extends BIBaseExecutor {
	private BIDimension[] rowDimension;
	private BIDimension[] colDimension;

	public CrossExecutor(int page, BIDimension[] rowDimension, BIDimension[] colDimension, BIDimension[] allDimensionList,
			BISumaryTarget[] usedSumTargetList, BISumaryTarget[] allSumTargetList, Map filterMap, BITargetBind bind, String sessionID) {
		super(allDimensionList, usedSumTargetList, allSumTargetList, filterMap, page, bind, sessionID);
		this.rowDimension = rowDimension;
		this.colDimension = colDimension;
	}

	public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
		BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
		// Without design session info nothing is loaded and the grid is empty.
		if (info == null) {
			return new CBCell[0][0];
		}
		int rowLength = rowDimension.length;
		int targetCount = usedSumTarget.length;
		// the rows of the column groups, and one of target names when there are several targets
		int headRows = colDimension.length + (targetCount > 1 ? 1 : 0);
		// The same keys go to loadCrossGroup and are used to read each value map, so key k matches
		// usedSumTarget[k].
		TargetGettingKey[] keys = new TargetGettingKey[targetCount];
		for (int i = 0; i < targetCount; i++) {
			keys[i] = new TargetGettingKey(usedSumTarget[i].createSumaryKey(), usedSumTarget[i].getName());
		}
		CrossRoot root = CubeIndexLoader.getInstance().loadCrossGroup(rowDimension, colDimension, allDimensions, allSumTarget,
				page, filter, bind, sessionID, info.isShowAllValue(), keys);
		CrossValue[][] values = root.getCrossMap();
		int columnCount = root.getColumnLength(info.isShowAllValue());
		// With 2 row dimensions, 1 column dimension and 3 targets, headRows is 2; a root of 4
		// columns and 5 rows then gives 2 + 4*3 = 14 columns and 2 + 5 = 7 rows.
		CBCell[][] cells = new CBCell[rowLength + columnCount * targetCount][headRows + root.getRowLength(info.isShowAllValue())];
		// The corner spans every row-dimension column and every header row, so the column headers
		// start at column rowLength and the row groups at row headRows.
		CBCell corner = new CBCell(root.getData());
		corner.setColumnSpan(rowLength);
		corner.setRowSpan(headRows);
		corner.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
		cells[0][0] = corner;
		// the headers only: the values come from the cross map
		HorGroupExecutor.dealWithNode(root.getColumnNode(), cells, 0, rowLength, colDimension, usedSumTarget,
				new TargetGettingKey[0], targetCount, info.isShowAllValue());
		GroupExecutor.dealWithNode(root.getRowNode(), cells, headRows, 0, rowDimension, usedSumTarget,
				new TargetGettingKey[0], info.isShowAllValue());
		for (int r = 0; r < values.length; r++) {
			for (int c = 0; c < columnCount; c++) {
				for (int k = 0; k < targetCount; k++) {
					// A missing cross value shows NONEVALUE in the text style, and its box gets no
					// dimension JSON.
					Map map = values[r][c] == null ? null : values[r][c].getValueMap();
					Number value = map == null ? null : (Number) map.get(keys[k]);
					CBCell cell = new CBCell(value == null ? NONEVALUE : value);
					// Targets of one column group sit side by side: with rowLength 2 and 3
					// targets, column group 1, target 2 lands in column 2 + 3 + 2 = 7.
					cell.setColumn(rowLength + c * targetCount + k);
					cell.setRow(headRows + r);
					cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
					TargetStyle style = usedSumTarget[k].getStyle();
					if (style != null) {
						style.changeCellStyle(cell);
					}
					List<CBCell> list = new ArrayList<CBCell>();
					list.add(cell);
					CBBoxElement box = new CBBoxElement(list);
					box.setName(usedSumTarget[k].getName());
					box.setType(3);
					if (values[r][c] != null) {
						box.setDimensionJSON(values[r][c].getDimensionValue());
					}
					cell.setBoxElement(box);
					// The cell goes to the slot its own column and row name.
					cells[cell.getColumn()][cell.getRow()] = cell;
				}
			}
		}
		return cells;
	}
}
