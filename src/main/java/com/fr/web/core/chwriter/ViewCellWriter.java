/*
 * Draws page cells in analysis mode, where tree-node toggle buttons and chart-related buttons are
 * rendered specially. While cells are drawn, each tree-node cell's tag is stored in treeNodeMap,
 * grouped by the position of the cell's expand box, and its clickable span is added at once. After
 * all cells are drawn, dealWithAllTreeNodeRelation links each node to its parent node and removes
 * the node's children from the parent's child index list. It then writes a "tree" JSON attribute
 * into every stored tag and empties the map. Tags therefore receive attributes after cell drawing
 * and must be serialized only after that final call.
 */
package com.fr.web.core.chwriter;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.cache.list.IntList;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.element.AbstractBox;
import com.fr.report.core.element.BoxElement;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Page环境下TreeNodeButton和WidgetButton(Chart)画单元格时使用.
 */
public class ViewCellWriter extends PageCellWriter {
	
	/**
	 * When false, tree and chart buttons get no special drawing: both branches of
	 * dealWithTreeNodeButton and needToDealWithTreeNodeButton require it.
	 */
	private boolean analysis;
	
	/**
	 * Maps an expand-box position to the list of CEAndTag entries drawn from that box, read back
	 * by index in insertion order.
	 */
	private ListMap treeNodeMap;
	
	/**
	 * Pairs a tree-node cell with its tag and display value; parCe is filled only when
	 * dealWithAllTreeNodeRelation finds a parent level.
	 */
	private static class CEAndTag{
		private AnalyCellElement ce;
		private Tag tag;
		private Object value;
		
		//父节点的cellElement
		private AnalyCellElement parCe = null;
		
		CEAndTag(AnalyCellElement ce, Tag tag, Object value){
			this.ce = ce;
			this.tag = tag;
			this.value = value;
		}
	}

	/**
	 * 构造.
	 * @param repo Repository
	 * @param reportIndex reportIndex
	 * @param reportSettings reportSettings
	 * @param analysis analysis
	 */
	public ViewCellWriter(Repository repo, int reportIndex, ReportSettings reportSettings, boolean analysis){
		// Print mode is always off here, so content and hyperlinks follow the preview rules.
		super(repo, reportIndex, reportSettings, false);
		
		this.analysis = analysis;
		
		this.treeNodeMap = new ListMap();
	}
	

	/**
	 * 获得单元格的控件.
	 * @param cell 单元格
	 * @return 控件
	 */
	protected Widget getWidgetOfCell(CellElement cell){
		// Cells given to this writer must implement WidgetAttrElem, otherwise the cast throws
		// ClassCastException.
		return ((WidgetAttrElem)cell).getWidget();
	}
	
	/**
	 * 画cell的控件内容.
	 * @param cell 单元格
	 * @param widget 控件
	 * @param cellValue cellValue
	 * @param columnRow columnRow
	 * @param calculator calculator
	 */
	protected void processWidget(CellElement cell, Widget widget, Object cellValue, ColumnRow columnRow, Calculator calculator){
		// Tree buttons always take this route, even outside analysis mode, where nothing is then
		// written for them.
		if(widget instanceof TreeNodeToogleButton){
			dealWithTreeNodeButton(cell, cellValue, calculator);
			return;
		}
		// Editor widgets are skipped; any exception while building the config is logged so the
		// cell is still drawn.
		if(widget != null && !widget.isEditor()){
			try {
				resTag.attr("widget", widget2Config(widget, cellValue, columnRow, cell, reportIndex, null, calculator));
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	public boolean needToDealWithTreeNodeButton(CellElement cell) {
		AnalyCellElement ace = (AnalyCellElement)cell;
		Widget widget = ace.getWidget();
		// When true, the inherited shouldDrawContent skips the default content, since
		// dealWithTreeNodeButton writes its own span or widget.
		if (analysis && widget != null
				&& (widget instanceof TreeNodeToogleButton || widget.isChartRelated()))
			return true;
		return false;
	}

	/**
	 * 处理TreeNodeButton.
	 * @param cell 单元格
	 * @param cellValue cellValue
	 * @param calculator calculator
	 */
	protected void dealWithTreeNodeButton(CellElement cell, Object cellValue, Calculator calculator){
		AnalyCellElement ace = (AnalyCellElement)cell;
		Widget tb = ace.getWidget();
		BoxElement be = ace.getBoxElement();
		AbstractBox abox = be.getBEB();
		// The expand box position groups nodes from the same box in treeNodeMap and is the widget
		// location in the chart branch.
		ColumnRow boxCol = ColumnRow.valueOf(abox.getColumnIndex(), abox
				.getRowIndex());

		if (analysis && tb instanceof TreeNodeToogleButton) {
			cellValue = getDisplayValue(cell, cellValue);
			resTag.attr("width", new StringBuffer().append(cellWidth).append("").toString());
			resTag.attr("height", new StringBuffer().append(cellHeight).append("").toString());
			List list = (List) treeNodeMap.get(boxCol);
			if (list == null) {
				list = new ArrayList();
				treeNodeMap.put(boxCol, list);
			}
			// The same resTag object is stored, so pushTreeAttr can add the tree attribute to it
			// later.
			list.add(new CEAndTag(ace, resTag, cellValue));
			Tag span = new Tag("span");
			span.cls("x-text x-treenode-unexpand").css("cursor", "pointer").attr("onclick",
					"javascript:FR.TreeNode.initNode(this);").sub(
					new TextHtml(CodeUtils.htmlEncode(Style.valueToText(cellValue, cell.getStyle()
							.getFormat()))));
			// The span goes into the first existing child tag when there is one, otherwise
			// directly into resTag.
			if (resTag.getSubHtmlList() != null && resTag.getSubHtmlList().size() > 0) {
				((Tag) resTag.getSubHtmlList().get(0)).sub(span);
			} else {
				resTag.sub(span);
			}
			boolean hasChild = hasChild((TreeNodeToogleButton) ace.getWidget());
			if (!hasChild) {
				resTag.cls("no-child");
			}
			
			// 当该节点是TreeNodeToogleButton时，需要处理一下它的孩子节点List
			dealWithTreeNodeSonList((TreeNodeToogleButton) ace.getWidget());
		} else if (analysis && tb != null && tb.isChartRelated()) {// 不是TreeNodeToogleButton，单纯的Chart相关Button
			String name = tb.getWidgetName();
			// A chart button with a null value and a widget name falls back to the session
			// parameter of that name.
			if (cellValue == null && StringUtils.isNotBlank(name)) {// 没有结果值
																	// 且控件有控件名
				if (RepositoryHelper.getSessionIDInfor(repo).getParameterValue(name) != null) {
					cellValue = RepositoryHelper.getSessionIDInfor(repo).getParameterValue(name);
				}
			}
					
			// 当该节点是TreeNodeToogleButton时，需要处理一下它的孩子节点List
			if(tb instanceof TreeNodeToogleButton){
				TreeNodeToogleButton tbtn = (TreeNodeToogleButton)tb;
				dealWithTreeNodeSonList(tbtn);
			}
			
			try {
				resTag.attr("width", String.valueOf(cellWidth));
				resTag.attr("height", String.valueOf(cellHeight));
				// The location passed is the expand box position, not the cell's own position.
				resTag.attr("widget", widget2Config(tb, cellValue, boxCol, cell, reportIndex, null, calculator));
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		
	}
	
	/**
	 * 记录treenode相关信息.
	 * @param htmlBox box
	 */
	protected void anyElse(HtmlWriteCellBox htmlBox) {
		// at and ast are written only for a positive analysis type; cef holds the expand box
		// position when the cell has one.
		if (analysis) {
			AnalyCellElement ce = (AnalyCellElement) (htmlBox.getCell());
			int at = ce.getAnalysisType();
			if (at > 0) {
				resTag.attr("at", String.valueOf(at) + "").attr("ast", String.valueOf(ce.getSortType()) + "");
			}
			
			// cef: current extend element, that is boxelement
			BoxElement boxElement = ce.getBoxElement();
			if(boxElement != null){
				AbstractBox abox = boxElement.getBEB();
				resTag.attr("cef", ColumnRow.valueOf(abox.getColumnIndex(), abox
							.getRowIndex()).toString());
			}
		}
	}
	
	/**
	 * 获取treenode的展现值.
	 * @param cell 单元格
	 * @param cellValue cellValue
	 * @return 展现值
	 */
	protected Object getDisplayValue(CellElement cell, Object cellValue) {
		return ((AnalyCellElement)cell).getShowValue();
	}

	public void dealWithAllTreeNodeRelation(Calculator calculator){
		for(int i = 0; i < treeNodeMap.size(); i++){
			List treeNodeList = (List)treeNodeMap.getByIndex(i);
			CEAndTag ceAndTag = (CEAndTag)treeNodeList.get(0);
			AnalyCellElement ace = ceAndTag.ce;
			IntList lst = ((TreeNodeToogleButton) ace.getWidget()).getRelativeIndexList();
			BoxElement be = ace.getBoxElement();
			AbstractBox bx = be.getBEB();
			// minLevel stays -1 when the first node's list is empty or no ancestor box holds tree
			// nodes; then parCe stays null.
			int minLevel = -1;
			boolean isRow = true;
			// Only the first node of each group is used to choose the direction and level, since
			// all nodes in a group share one box.
			if (lst != null && lst.size() > 0) {
				if (lst.get(0) == -1) {
					isRow = true;
					minLevel = getLevel(bx, isRow, 0);
				} else {
					isRow = false;
					minLevel = getLevel(bx, isRow, 0);
				}
			}
			if(minLevel > 0){
				for(int j = 0; j < treeNodeList.size(); j++){
					CEAndTag ceAndTagChild = (CEAndTag)treeNodeList.get(j);
					AnalyCellElement sonCe = ceAndTagChild.ce;
					// The parent is reached by stepping left for row trees or up for column trees
					// minLevel times.
					AnalyCellElement parCe = getLevelCell(sonCe, minLevel, isRow);
					IntList parLst = ((TreeNodeToogleButton) parCe.getWidget()).getRelativeIndexList();
					IntList sonLst = ((TreeNodeToogleButton) sonCe.getWidget()).getRelativeIndexList();
					// removeSonIdx also writes -1 into the parent's list in place before the
					// pruned list replaces it.
					IntList newList = removeSonIdx(parLst, sonLst);
					((TreeNodeToogleButton) parCe.getWidget()).setRelativeIndexList(newList);
					ceAndTagChild.parCe = parCe;
				}
			}
		}
		// Must run before the map is cleared, because pushTreeAttr walks the same map.
		pushTreeAttr(calculator);
		treeNodeMap.clear();
	}
	
	private void pushTreeAttr(Calculator calculator){
		for(int i = 0; i < treeNodeMap.size(); i++){
			List treeNodeList = (List)treeNodeMap.getByIndex(i);
			for(int j = 0; j < treeNodeList.size(); j++){
				CEAndTag ceAndTagChild = (CEAndTag)treeNodeList.get(j);
				AnalyCellElement sonCe = ceAndTagChild.ce;
				try {
					ceAndTagChild.tag.attr("tree", treeNode2Config(sonCe.getWidget(), ceAndTagChild.parCe, ceAndTagChild.value, 
								ColumnRow.valueOf(sonCe.getColumn(), sonCe.getRow()), sonCe, reportIndex, null, calculator));
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}
	
	private String treeNode2Config(Widget widget, AnalyCellElement parentCe, Object cellValue, ColumnRow columnRow,
			CellElement cell, int reportIndex, String widgetType, Calculator calculator) throws JSONException {
		JSONObject cfg = widget.createJSONConfig(repo, calculator);
		// The value is converted with the repository's calculator, not the one passed in.
		cfg.put("value", widget.value2Config(cellValue, repo.getCalculator()));
		cfg.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
		cfg.put("location", ColumnRow.valueOf(columnRow.getColumn(), columnRow.getRow()));
		cfg.put("reportIndex", reportIndex);
		cfg.put("needInit", false);
		// Without a parent the string "null" is stored rather than a JSON null.
		if(parentCe != null)
			cfg.put("parNode", ColumnRow.valueOf(parentCe.getColumn(), parentCe.getRow()));
		else	
			cfg.put("parNode", "null");
		return cfg.toString();
	}
	
	
	private IntList removeSonIdx(IntList parLst, IntList sonLst){
		// Empty or null lists return the parent list unchanged.
		if(sonLst == null || sonLst.size() == 0 || parLst == null || parLst.size() == 0){
			return parLst;
		}
		// Two pointers walk both lists from index 1, expecting ascending child indexes; a son
		// index below the current parent entry matches no branch and is skipped. E.g. parent
		// [-1,3,4,5,6] and son [-1,5,6]: k passes 3 and 4, marks 5 and 6 as -1, giving [-1,3,4].
		int k = 1;
		for(int i = 1; i < sonLst.size(); i++){
			if(k >= parLst.size()){
				break;
			} else if(parLst.get(k) == -1){
				k++;
				// Decrementing i retries the same son index against the next parent entry.
				i--;
			} else if(sonLst.get(i) > parLst.get(k)){
				k++;
				i--;
			} else if(sonLst.get(i) == parLst.get(k)){
				parLst.set(k, -1);
				k++;
			}
		}
		IntList reIntLst = new IntList();
		// The direction marker at index 0 is kept as is; only later entries equal to -1 are
		// dropped.
		reIntLst.add(parLst.get(0));
		for(int i = 1; i < parLst.size(); i++){
			if(parLst.get(i) >= 0){
				reIntLst.add(parLst.get(i));
			}
		}
		return reIntLst;
	}
	
	private AnalyCellElement getLevelCell(AnalyCellElement tarCe, int level, boolean isRow){
		for(int i = 0; i < level; i++){
			// Each step moves one parent level, so level 2 returns the grandparent cell.
			tarCe = (AnalyCellElement) (isRow ? tarCe.getLeftNE() : tarCe.getUpNE());
		}
		return tarCe;
	}
	

	/*
	 * 沿父格方向向上查找，返回到最近一个已记录树节点的父格之间隔了几层，找不到返回-1.
	 */
	private int getLevel(AbstractBox abox, boolean isRow, int level) {
		// level counts boxes climbed: if the parent box has no tree nodes but the grandparent box
		// does, the result is 2.
		AbstractBox pbox = null;
		if (isRow) {
			pbox = abox.getLeftParBEB();
		} else {
			pbox = abox.getUpParBEB();
		}
		if (pbox != null) {
			level++;
		} else {
			return -1;
		}
		ColumnRow pboxCol = ColumnRow.valueOf(pbox.getColumnIndex(), pbox.getRowIndex());
		// Only boxes whose nodes were drawn in this pass are in the map.
		if(this.treeNodeMap.get(pboxCol) != null){
			return level;
		}
		return this.getLevel(pbox, isRow, level);
	}
	

}
