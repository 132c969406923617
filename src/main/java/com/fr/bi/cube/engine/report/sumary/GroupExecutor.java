/*
 * Lays out a grouped summary table as a grid of CBCell objects indexed by column, then row.
 * createCellElement checks the session and loads the group tree for the row dimensions from
 * CubeIndexLoader. It writes one header row of dimension and target names, then passes the tree to
 * dealWithNode, starting at row 1, column 0. dealWithNode walks the tree depth first: each child
 * gets a dimension cell spanning its rows, its subtree is filled beside it, and each non-leaf node
 * ends with a summary row of target values. Value cells carry a JSON list of the dimension values
 * that lead to them.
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

/**
 * 分组表面剥离 
 */
public class GroupExecutor extends BIBaseExecutor{
	/**
	 * Grouping dimensions, one column each, in order, to the left of the target columns.
	 */
	private BIDimension[] rowDimension;

	/**
	 * 构造函数
	 * @param rowDimension 行表头
	 * @param allDimensionList 所有表头列表
	 * @param usedSumTargetList 当前使用的指标列表
	 * @param allSumTargetList  所有有效指标列表
	 * @param filterMap 过滤器列表
     */
	public GroupExecutor(int page, BIDimension[] rowDimension, BIDimension[] allDimensionList, BISumaryTarget[] usedSumTargetList,
						 BISumaryTarget[] allSumTargetList,Map filterMap, BITargetBind bind, String conXML) {
		super(allDimensionList, usedSumTargetList,allSumTargetList,filterMap, page, bind, conXML);
		this.rowDimension = rowDimension;
	}

    /**
     * Returns a grid with a single empty column when the session is gone or there is nothing to
     * show. Otherwise the array has rowLength + colLength columns and one row per tree row plus
     * the header row.
     */
    @Override
	public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
    	BIDesignSessionIDInfo sessionID = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(this.sessionID);
    	//会话已经超时
		if(sessionID == null){
			return new CBCell[][]{new CBCell[0]};
		}
		// Dimension columns come first, then one column per used target. With 2 dimensions and 3
		// targets, maxCol is 5 and the targets sit in columns 2 to 4.
		int rowLength = rowDimension.length;
		int colLength = usedSumTarget.length;
		int maxCol = rowLength + colLength;
		if(rowLength + colLength == 0 ){
			return new CBCell[][]{new CBCell[0]};
		}
		long cur = System.currentTimeMillis();
		// The root's own summary values feed the grand total row that dealWithNode writes last.
		Node root = CubeIndexLoader.getInstance().loadGroup(rowDimension, allDimensions, allSumTarget, page, filter, true, bind,this.sessionID);
		System.out.println((System.currentTimeMillis() - cur) + ": cal time");
		// Indexed [column][row]. Row 0 is the header, so the tree's total length with summaries
		// gets one extra row.
		CBCell[][] cbcells = new CBCell[maxCol][root.getTotalLengthWithSumary(sessionID.isShowAllValue()) + 1];
		for (int i = 0; i < rowLength; i++) {
			CBCell cbcell = new CBCell(rowDimension[i].getName());
			cbcell.setColumn(i);
            cbcell.setRow(0);
            cbcell.setRowSpan(1);
            cbcell.setColumnSpan(1);
            cbcell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
            cbcell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            List<CBCell> list = new ArrayList<CBCell>();
            list.add(cbcell);
            CBBoxElement box = new CBBoxElement(list);
            box.setName(rowDimension[i].getName());
            cbcell.setBoxElement(box);
			cbcells[cbcell.getColumn()][cbcell.getRow()] = cbcell;			
		}
		// Target headers start right after the last dimension column.
		for (int i = 0; i < colLength; i++) {
			CBCell cbcell = new CBCell(usedSumTarget[i].getName());
			cbcell.setColumn(rowLength + i);
            cbcell.setRow(0);
            cbcell.setRowSpan(1);
            cbcell.setColumnSpan(1);
            cbcell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
            cbcell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            List<CBCell> list = new ArrayList<CBCell>();
            list.add(cbcell);
            CBBoxElement box = new CBBoxElement(list);
            box.setName(usedSumTarget[i].getName());
            cbcell.setBoxElement(box);
			cbcells[cbcell.getColumn()][cbcell.getRow()] = cbcell;
		}
		// One key per used target, in the same order as usedSumTarget, so keys[i] and wtarget[i]
		// in dealWithNode describe the same column.
		TargetGettingKey[] keys = new TargetGettingKey[colLength];
		for (int i = 0; i < colLength; i++) {
			keys[i] = new TargetGettingKey(usedSumTarget[i].createSumaryKey(), usedSumTarget[i].getName());
		}
		//数据从第1行第0列开始填充
		dealWithNode(root, cbcells, 1, 0, rowDimension, usedSumTarget, keys,  sessionID.isShowAllValue());
		return cbcells;
	}
	
	/**
	 * Fills the grid for the subtree under root, whose children belong to dimension[col], starting
	 * at grid row row. The recursion moves one column right per tree level, and values land in
	 * columns dimension.length onwards. Results are written straight into cbcells; nothing is
	 * returned.
	 */
	public static void dealWithNode(Node root, CBCell[][] cbcells, int row, int col, BIDimension[] dimension, BISumaryTarget[] wtarget, TargetGettingKey keys[],boolean isShowAllValue){
		int maxCol = dimension.length;
		CBCell cbcell = null;
		int nowRow = row;
		CBBoxElement box = null;
		//if leaf
        if(root.getChildLength() == 0){
			// Values are written only when the leaf sits at the last dimension level; a leaf
			// reached earlier leaves its row empty.
			if(col - maxCol == 0){
				int length = keys.length;
				for(int i = 0; i < length; i++){
                    Number value = root.getSumaryValue(keys[i]);
					// A missing summary value shows as "--" and is passed as null to
					// getNumberCellStyle.
					cbcell = new CBCell(value == null?"--":value);
					cbcell.setRow(nowRow);
					cbcell.setColumn(col + i);
					cbcell.setRowSpan(1);
					cbcell.setColumnSpan(1);
                    cbcell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
                    cbcell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                    List<CBCell> list = new ArrayList<CBCell>();
                    list.add(cbcell);
                    box = new CBBoxElement(list);
					JSONArray jsonArray = new JSONArray();
					// Walks from the leaf up through its parents, pairing dimension[count] with
					// each node's data, so the array lists the deepest dimension first. An entry
					// that throws is skipped silently.
					int count = dimension.length - 1;
					Node node = root;
					while(count != -1 && node != null){
						try {
							jsonArray.put(new JSONObject().put(dimension[count].getName(),dimension[count].toFilterObject(node.getData())));
						} catch (Exception e) {

						}
						node = node.getParent();
						count--;
					}
					box.setDimensionJSON(jsonArray.toString());
					BISumaryTarget target = wtarget[i];
					box.setName(target.getName());
					TargetStyle style = target.getStyle();
					if(style != null){
						style.changeCellStyle(cbcell);
					}
                    // Type 3 marks value cells; dimension cells use type 2.
                    box.setType(3);
					cbcell.setBoxElement(box);
					cbcells[cbcell.getColumn()][cbcell.getRow()] = cbcell;
				}
			}
			return;
		}
		int size = root.getChildLength();
		for(int i = 0; i < size; i++){
			Node child = root.getChild(i);
			// The child's total length with summaries becomes its row span and the amount nowRow
			// advances by, so siblings stack without overlapping.
			int length = child.getTotalLengthWithSumary(isShowAllValue);
			BIDimension common = dimension[col];
			cbcell = new CBCell(common.toString(child.getData()));
			cbcell.setRow(nowRow);
			cbcell.setColumn(col);
			cbcell.setRowSpan(length);
            cbcell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
            cbcell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            List<CBCell> list = new ArrayList<CBCell>();
            list.add(cbcell);
            box = new CBBoxElement(list);
			cbcell.setColumnSpan(1);
            box.setName(dimension[col].getName());
            box.setType(2);
			cbcell.setBoxElement(box);
			cbcells[cbcell.getColumn()][cbcell.getRow()] = cbcell;
			// The child's subtree is filled starting at its own first row, one column to the
			// right.
			dealWithNode(child, cbcells, nowRow, col + 1, dimension, wtarget, keys, isShowAllValue);
			nowRow = nowRow + length;
            // When not showing all values, the break comes after index 9, so at most ten children
            // are drawn. The summary row below still uses root's own values.
            if(!isShowAllValue && i > 8) {
                break;
            }
		}
		// The summary row goes directly below the last drawn child. For the top root with two
		// dimensions, it spans columns 0 and 1.
		cbcell = new CBCell("汇总");
		cbcell.setRow(nowRow);
		cbcell.setColumn(col);
		cbcell.setRowSpan(1);
		cbcell.setColumnSpan(maxCol - col);
        cbcell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
        cbcell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());

        List<CBCell> list = new ArrayList<CBCell>();
        list.add(cbcell);
        cbcell.setBoxElement(new CBBoxElement(list));
		cbcells[cbcell.getColumn()][cbcell.getRow()] = cbcell;
		int length = keys.length;
		for(int i = 0; i < length; i++){
			Number value = root.getSumaryValue(keys[i]);
			cbcell = new CBCell(value == null?"--":value);
			cbcell.setRow(nowRow);
			cbcell.setColumn(maxCol + i);
			cbcell.setRowSpan(1);
			cbcell.setColumnSpan(1);
            cbcell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(value));
            cbcell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());

            list = new ArrayList<CBCell>();
            list.add(cbcell);
			box = new CBBoxElement(list);
			BISumaryTarget target = wtarget[i];
			TargetStyle style = target.getStyle();
			if(style != null){
				style.changeCellStyle(cbcell);
			}
			box.setName(target.getName());
            box.setType(3);
			Node node = root;
			JSONArray jsonArray = new JSONArray();
			// Counts root's ancestors to find its depth d, then pairs dimensions d-1 down to 0
			// while walking upward. For the top root d is 0, so count becomes -1 and the array
			// stays empty.
			int count = 0;
			while(node.getParent() != null){
				node = node.getParent();
				count++;
			}
			count--;
			node = root;
			while(count != -1 && node != null){
				try {
					jsonArray.put(new JSONObject().put(dimension[count].getName(),dimension[count].toFilterObject(node.getData())));
				} catch (JSONException e) {

				}
				node = node.getParent();
				count--;
			}
			box.setDimensionJSON(jsonArray.toString());
			cbcell.setBoxElement(box);
			cbcells[cbcell.getColumn()][cbcell.getRow()] = cbcell;
		}
	}
}
