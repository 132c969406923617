/*
 * Builds a grid of report cells for a table whose groups run across the columns. It loads a tree
 * of grouped nodes from the cube index loader, writes label cells for each column dimension and
 * summary target, then calls dealWithNode to walk the tree. For each child, dealWithNode places a
 * title cell spanning its leaf columns, then value cells at full-depth leaves and summary columns
 * after each node's children. Each value cell carries a JSON array of dimension filters, built by
 * walking up the node's parents.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.style.TargetStyle;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.service.SessionDealWith;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HorGroupExecutor extends BIBaseExecutor {

	/**
	 * Dimensions laid across the header; their count is the depth at which dealWithNode writes
	 * value rows.
	 */
	private BIDimension[] colDimension;

	public HorGroupExecutor(int style, BIDimension[] colDimension, BIDimension[] rowDimension,
			BISumaryTarget[] tagets, BISumaryTarget[] sumTargets, Map usedTargets, BITargetBind page,
			String sessionID) {
		// Row dimensions and targets go to the base class, which supplies the inherited fields
		// used below, such as usedSumTarget, allDimensions, page and filter.
		super(rowDimension, tagets, sumTargets, usedTargets, style, page, sessionID);
		this.colDimension = colDimension;
	}

	public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
		BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
		// Without session info nothing is loaded and a 0-by-0 grid is returned.
		if (info == null) {
			return new CBCell[0][0];
		}
		int columnDimension_Count = colDimension.length;
		int targetCount = usedSumTarget.length;
		// For example, 2 column dimensions and 3 targets give 5.
		int columnCount = columnDimension_Count + targetCount;
		// 开始计算游标
		long s = System.currentTimeMillis();
		Node root = CubeIndexLoader.getInstance().loadGroup(colDimension, allDimensions, allSumTarget, page, filter,
				true, bind, sessionID);
		System.out.println(System.currentTimeMillis() - s + ": cal time");
		// The session's show-all flag decides how much of the tree is counted; the extra 1 makes
		// room for the label cells.
		int rowCount = root.getTotalLengthWithSumary(info.isShowAllValue()) + 1;
		CBCell[][] elements = new CBCell[rowCount][columnCount];
		// 初始化维度单元格
		for (int i = 0; i < columnDimension_Count; i++) {
			CBCell cell = new CBCell(colDimension[i].getName());
			cell.setColumn(0);
			cell.setRow(i);
			cell.setRowSpan(1);
			cell.setColumnSpan(1);
			cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
			List<CBCell> cells = new ArrayList<CBCell>();
			cells.add(cell);
			CBBoxElement element = new CBBoxElement(cells);
			element.setName(colDimension[i].getName());
			cell.setBoxElement(element);
			elements[cell.getColumn()][cell.getRow()] = cell;
		}
		// Target labels continue below the dimension labels, at rows starting from the dimension
		// count.
		for (int i = 0; i < targetCount; i++) {
			CBCell cell = new CBCell(usedSumTarget[i].getName());
			cell.setColumn(0);
			cell.setRow(columnDimension_Count + i);
			cell.setRowSpan(1);
			cell.setColumnSpan(1);
			cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
			List<CBCell> cells = new ArrayList<CBCell>();
			cells.add(cell);
			CBBoxElement element = new CBBoxElement(cells);
			element.setName(usedSumTarget[i].getName());
			cell.setBoxElement(element);
			elements[cell.getColumn()][cell.getRow()] = cell;
		}
		// Keys follow the order of usedSumTarget, so keys[k] pairs with targets[k] inside
		// dealWithNode.
		TargetGettingKey[] keys = new TargetGettingKey[targetCount];
		for (int i = 0; i < targetCount; i++) {
			keys[i] = new TargetGettingKey(usedSumTarget[i].createSumaryKey(), usedSumTarget[i].getName());
		}

		// Starts at depth 0 and column 1, keeping column 0 for the labels; the target count passed
		// is 1, so spans equal each child's total length and no per-target header row is written.
		dealWithNode(root, elements, 0, 1, colDimension, usedSumTarget, keys, 1, info.isShowAllValue());
		return elements;
	}

	/**
	 * Here i is the dimension depth, which is also the header row, and j is the first column this
	 * node may use.
	 */
	public static void dealWithNode(Node node, CBCell[][] elements, int i, int j, BIDimension[] dimensions,
			BISumaryTarget[] targets, TargetGettingKey[] keys, int targetCount, boolean isShowAllValue) {
		int colltable_count = dimensions.length;
		Number value = null;
		CBCell cell = null;
		// temp moves right by each child's span, so sibling groups sit side by side.
		int temp = j;
		CBBoxElement element = null;
		if (node.getChildLength() == 0) {
			// Only leaves at full depth get value cells; shallower leaves add at most the target
			// headers.
			if (i - colltable_count == 0) {
				int len = keys.length;
				for (int k = 0; k < len; k++) {
					value = node.getSumaryValue(keys[k]);
					cell = new CBCell(value == null ? "--" : value);
					// Target k's value goes at row i + k, below the dimension rows; a null sum
					// shows as "--".
					cell.setRow(i + k);
					cell.setColumn(temp);
					cell.setRowSpan(1);
					cell.setColumnSpan(1);
					cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
					List<CBCell> children = new ArrayList<CBCell>();
					children.add(cell);
					element = new CBBoxElement(children);
					BISumaryTarget tager = targets[k];
					TargetStyle style = tager.getStyle();
					if (style != null) {
						style.changeCellStyle(cell);
					}
					element.setName(tager.getName());
					// Value cells get type 3, dimension titles type 2 and target headers type 1.
					element.setType(3);
					JSONArray dimensionJA = new JSONArray();
					Node targetNode = node;
					// Pairs dimensions from last to first with the leaf and its ancestors. With 2
					// dimensions, the leaf's data is filtered by dimensions[1] and its parent's by
					// dimensions[0].
					int len1 = colltable_count - 1;
					while (len1 != -1 && targetNode != null) {
						try {
							dimensionJA.put(new JSONObject().put(dimensions[len1].getName(),
									dimensions[len1].toFilterObject(targetNode.getData())));
						} catch (JSONException e) {

						}
						targetNode = targetNode.getParent();
						len1--;
					}
					element.setDimensionJSON(dimensionJA.toString());
					cell.setBoxElement(element);
					elements[cell.getColumn()][cell.getRow()] = cell;
				}
			}
			// 多个指标时为每个指标输出表头
			if (targetCount > 1) {
				for (int k = 0; k < targetCount; k++) {
					cell = new CBCell(targets[k].getName());
					cell.setRow(colltable_count);
					cell.setColumn(temp + k);
					cell.setRowSpan(1);
					cell.setColumnSpan(1);
					cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
					List<CBCell> children = new ArrayList<CBCell>();
					children.add(cell);
					element = new CBBoxElement(children);
					element.setName(targets[k].getName());
					element.setType(1);
					cell.setBoxElement(element);
					elements[cell.getColumn()][cell.getRow()] = cell;
				}
			}
			return;
		} else {
			int len = node.getChildLength();
			Node child;
			String title;
			int columnSpan;
			for (int k = 0; k < len; k++) {
				child = node.getChild(k);
				// For example, a child of total length 4 with 1 target spans 4 columns.
				columnSpan = child.getTotalLengthWithSumary(isShowAllValue) * targetCount;
				title = dimensions[i].toString(child.getData());
				cell = new CBCell(title);
				cell.setRow(i);
				cell.setColumn(temp);
				cell.setColumnSpan(columnSpan);
				cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
				List<CBCell> children = new ArrayList<CBCell>();
				children.add(cell);
				element = new CBBoxElement(children);
				int span = 1;
				element.setName(dimensions[i].getName());
				element.setType(2);
				cell.setRowSpan(span);
				cell.setBoxElement(element);
				elements[cell.getColumn()][cell.getRow()] = cell;
				// Recurses one row deeper, starting at the same column as the title just written.
				dealWithNode(child, elements, i + span, temp, dimensions, targets, keys, targetCount, isShowAllValue);
				temp += columnSpan;
				// Unless all values are shown, the loop stops after child index 9, so at most ten
				// children are laid out.
				if (!isShowAllValue && k > 8) {
					break;
				}
			}
			// 汇总列
			for (int q = 0; q < targetCount; q++) {
				title = "汇总:" + targets[q].getName();
				cell = new CBCell(title);
				cell.setRow(i);
				cell.setColumn(temp + q);
				cell.setRowSpan(colltable_count - i + (targetCount > 1 ? 1 : 0));
				cell.setColumnSpan(1);
				cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
				List<CBCell> children = new ArrayList<CBCell>();
				children.add(cell);
				element = new CBBoxElement(children);
				cell.setBoxElement(element);
				elements[cell.getColumn()][cell.getRow()] = cell;
				int len1 = keys.length;
				for (int k = 0; k < len1; k++) {
					// Summary values come from this interior node's own sums.
					value = node.getSumaryValue(keys[k]);
					cell = new CBCell(value == null ? "--" : value);
					cell.setRow(colltable_count + k);
					cell.setColumn(temp + q);
					cell.setRowSpan(1);
					cell.setColumnSpan(1);
					cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
					List<CBCell> children1 = new ArrayList<CBCell>();
					children1.add(cell);
					element = new CBBoxElement(children1);
					BISumaryTarget tager = targets[k];
					TargetStyle style = tager.getStyle();
					if (style != null) {
						style.changeCellStyle(cell);
					}
					element.setName(tager.getName());
					element.setType(3);
					Node targetNode = node;
					JSONArray dimensionJA = new JSONArray();
					// The depth is counted by parent steps, minus one, and used as the index of
					// the deepest dimension. For the root this gives -1 and an empty array; for a
					// child of the root it gives dimensions[0] paired with that child.
					int level = 0;
					while (targetNode.getParent() != null) {
						targetNode = targetNode.getParent();
						level++;
					}
					level--;
					targetNode = node;
					while (level != -1 && targetNode != null) {
						try {
							dimensionJA.put(new JSONObject().put(dimensions[level].getName(),
									dimensions[level].toFilterObject(targetNode.getData())));
						} catch (JSONException e1) {

						}
						targetNode = targetNode.getParent();
						level--;
					}
					element.setDimensionJSON(dimensionJA.toString());
					cell.setBoxElement(element);
					elements[cell.getColumn()][cell.getRow()] = cell;
				}
			}
			return;
		}
	}
}
