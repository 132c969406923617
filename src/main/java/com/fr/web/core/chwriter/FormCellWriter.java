package com.fr.web.core.chwriter;

import com.fr.base.FRContext;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FormCellElement;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.util.Map;

/**
 * Form 环境下画cell .
 */
public class FormCellWriter extends TreeCellWriter {

	private String fType = null;
	
	/**
	 * 构造函数
	 * @param repo
	 * @param reportIndex
	 * @param reportSettings 
	 */
	public FormCellWriter(Repository repo, int reportIndex, ReportSettings reportSettings){
		super(repo, reportIndex, reportSettings);
		// The value is assigned again after the super call.
		this.reportIndex = reportIndex;
	}
	
	
	/**
	 * 获取box对应的列行位置，通常是box对应cell的列行位置.
	 * @param box box
	 * @return 位置
	 */
	protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box){
		CellElement cell = box.getCell();
		return ColumnRow.valueOf(cell.getColumn(), cell.getRow());
	}
	
	
	/**
	 * 判断是否需要在浏览器画box或单元格.
	 * @param box box
	 * @return 返回true表示需要画
	 */
	protected boolean isVisible(HtmlWriteCellBox box){
		return cellHeight > 0;
	}
	
	/**
	 * 判断控件是否需要画默认值内容.
	 * @param cellValue 值
	 * @param cell 单元格
	 * @param calculator 计算器
	 * @param valueWrappterTag 容器
	 * @return 返回true表示需要画默认值内容
	 */
	protected boolean shouldDrawContent(Object cellValue, CellElement cell, Calculator calculator, Tag valueWrappterTag){
		// Default content is drawn only when the cell has no widget.
		return getWidgetOfCell(cell) == null;
	}


	/**
	 * 获得单元格的控件.
	 * @param cell 单元格
	 * @return 控件
	 */
	protected Widget getWidgetOfCell(CellElement cell){
		// Assumes every cell handed to this writer is a FormCellElement; anything else throws
		// ClassCastException.
		return ((FormCellElement)cell).getWidget();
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
		String name = widget.getWidgetName();
		//没有结果值 且控件有控件名
		if((cellValue == null || (cellValue instanceof String && StringUtils.isBlank((String) cellValue)))
				&& StringUtils.isNotBlank(name)){
			Map formMap = repo.getReportParameterMap();
			if(formMap != null && formMap.get(name) != null) {
				cellValue = formMap.get(name);
			}
		}
		
		// 没有可见的孩子节点时直接在单元格上标记
		if((widget instanceof TreeNodeToogleButton) && !this.hasChild((TreeNodeToogleButton)widget)) resTag.cls("no-child");

		// 如果是TreeNodeToogleButton，记录它的子节点list
		if(widget instanceof TreeNodeToogleButton){
			TreeNodeToogleButton tbtn = (TreeNodeToogleButton)widget;
			dealWithTreeNodeSonList(tbtn);
		}
		
		try {
			// Width and height go out before the widget config so they are present even if
			// building the config throws.
			resTag.attr("width", String.valueOf(cellWidth));
			resTag.attr("height", String.valueOf(cellHeight));
			resTag.attr("widget", widget2Config(widget, cellValue, columnRow, cell, reportIndex, fType, calculator));
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	
	
}
