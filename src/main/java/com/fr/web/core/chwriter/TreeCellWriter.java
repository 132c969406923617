/*
 * Base for page and form cell writers that tracks tree-node toggle buttons. Each cell2Tag call
 * first stores the report case so hasChild can check row heights and column widths during drawing.
 * A button's relative index list starts with a direction marker, where -1 means child rows and
 * anything else means child columns, followed by child indexes. dealWithTreeNodeSonList merges
 * those indexes into two sets that persist across cells until clearTreeInfo resets them.
 */
package com.fr.web.core.chwriter;

import com.fr.cache.list.IntList;
import com.fr.json.JSONException;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.util.HashSet;

/**
 * TreeCellWriter.
 */
public abstract class TreeCellWriter extends CellHtmlWriter {
	// 树形控制按钮比如TreeNodeButton有时候要处理孩子节点，所以增加了这两个变量
	// 它们记录了孩子节点的index
	public HashSet tree_dn_rowIndex = null;
	/**
	 * Both sets stay null until the first button with children in that direction is handled.
	 */
	public HashSet tree_dn_columnIndex = null;
	// 增加这个变量，用于获取reportCase信息
	public WebReportCase reportCase = null;

	/**
	 * 构造函数.
	 * @param repo Repository
	 * @param reportIndex reportIndex
	 * @param reportSettings reportSettings
	 */
	public TreeCellWriter(Repository repo, int reportIndex,
			ReportSettings reportSettings) {
		super(repo, reportIndex, reportSettings);
	}

	/**
	 * 画单元格.
	 * @param htmlCellBox box
	 * @param reportCase WebReportCase
	 * @param ce ce
	 * @param cs cs
	 * @param calculator calculator
	 * @return 容器
	 * @throws JSONException JSONException
	 */
	public Tag cell2Tag(HtmlWriteCellBox htmlCellBox, WebReportCase reportCase,
			Rectangle ce, Rectangle cs, Calculator calculator)
			throws JSONException {
		// Must be set before drawing, because hasChild reads reportCase while the cell is drawn;
		// without it a list with children would throw NullPointerException.
		this.reportCase = reportCase;
		return super.cell2Tag(htmlCellBox, reportCase,
				ce, cs, calculator);
	}

	/**
	 * 
	 * @param tbtn TreeNodeButton
	 * 记录TreeNode的孩子节点index.
	 */
	protected void dealWithTreeNodeSonList(TreeNodeToogleButton tbtn) {
		IntList list = tbtn.getRelativeIndexList();
		// A list of zero or one entries holds no child indexes, only the direction marker.
		if (list == null || list.size() <= 1)
			return;

		// 暂时假设孩子节点都和TreeNode节点在一个方向，来处理
		if (list.get(0) == -1) { // list的第一个为-1，说明孩子节点在下方（行方向）
			if (tree_dn_rowIndex == null) {
				tree_dn_rowIndex = new HashSet();
			}
			for (int i = 1; i < list.size(); i++) {
				// Using sets means a child index shared by several buttons is stored once.
				tree_dn_rowIndex.add(new Integer(list.get(i)));
			}
		} else {
			if (tree_dn_columnIndex == null) {
				tree_dn_columnIndex = new HashSet();
			}
			for (int i = 1; i < list.size(); i++) {
				tree_dn_columnIndex.add(new Integer(list.get(i)));
			}
		}
	}

	/*
	 * 根据TreeNode孩子节点的index信息，判断是否有孩子.
	 * 
	 * @return 返回true表示有孩子
	 */
	protected boolean hasChild(TreeNodeToogleButton tbtn) {
		IntList list = tbtn.getRelativeIndexList();
		if (list == null || list.size() <= 1)
			return false;

		// 暂时假设孩子节点都和TreeNode节点在一个方向，来处理
		if (list.get(0) == -1) { // list的第一个为-1，说明孩子节点在下方（行方向）
			for (int i = 1; i < list.size(); i++) {
				// A child counts only if its row is visible: for [-1, 5, 6] with row 5 at 0 px and
				// row 6 at 20 px the result is true.
				if (reportCase.getRowPixHeight(list.get(i)) > 0)
					return true;
			}
		} else {
			for (int i = 1; i < list.size(); i++) {
				if (reportCase.getColumnPixWidth(list.get(i)) > 0)
					return true;
			}
		}
		return false;
	}

	/**
	 * After this, the next dealWithTreeNodeSonList call creates fresh sets.
	 */
	public void clearTreeInfo() {
		tree_dn_rowIndex = null;
		tree_dn_columnIndex = null;
	}

}
