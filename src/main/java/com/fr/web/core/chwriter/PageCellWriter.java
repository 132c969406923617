package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.stable.ReportSettings;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * 浏览器上画单元格时使用.
 */
public class PageCellWriter extends TreeCellWriter {

	protected boolean isPrint = false;
	
	/**
	 * 构造函数.
	 * @param repo Repository
	 * @param reportIndex reportIndex
	 * @param reportSettings reportSettings
	 * @param isPrint isPrint
	 */
	public PageCellWriter(Repository repo, int reportIndex, ReportSettings reportSettings, boolean isPrint){
		super(repo, reportIndex, reportSettings);
		this.isPrint = isPrint; 
	}
	
	/**
	 * 获取box对应的列行位置，通常是box对应cell的列行位置.
	 * @param box box
	 * @return 位置
	 */
	protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box){
		ResultCellElement cell = box.getCell();
		return ColumnRow.valueOf(cell.getColumn(), cell.getRow());
	}
	
	/**
	 * 判断是否需要在浏览器画box或单元格.
	 * @param box box
	 * @return 返回true表示需要画
	 */
	protected boolean isVisible(HtmlWriteCellBox box){
		return cellHeight > 0 && cellWidth > 0;
	}
	
	/**
	 * 获得box内容所在的行高（不包括box边框）.
	 * @param htmlCellBox box
	 * @return 行高（不包括box边框）
	 */
	protected int getHeightOfValueWrapper(HtmlWriteCellBox htmlCellBox){
		ResultCellElement cell = htmlCellBox.getCell();
		Style style = cell.getStyle();
		// Only half of the summed top and bottom border widths, rounded up by the +1, is taken
		// off; borders of 1 and 2 give (1+2+1)/2 = 2.
		return (cellHeight - (BaseUtils.getBorderWidth(style.getBorderTop()) 
				+ BaseUtils.getBorderWidth(style.getBorderBottom()) + 1) / 2);
	} 
	
	/**
	 * 判断是否需要画填报表格的内容.
	 * @param cellValue cellValue
	 * @param cell cell
	 * @param calculator 计算器
	 * @param resTag 容器
	 * @return 返回true表示需要画填报表格的内容
	 */
	@Override
	protected boolean shouldDrawContent(Object cellValue, CellElement cell, Calculator calculator, Tag resTag){
		// Print mode follows isPrintContent alone; preview mode also needs no tree-node or chart
		// button in the cell.
		return this.isPrint
				&& cellGUIAttr.isPrintContent()
				|| ((!isPrint) && (!this.needToDealWithTreeNodeButton(cell)) && cellGUIAttr
						.isPreviewContent());
	}
	
	protected boolean needToDealWithTreeNodeButton(CellElement cell) {
		return false;
	}
	
	/**
	 * 循环格式的单元格是否要用图片.
	 * 
	 * @return 返回true表示循环格式的单元格是需要用图片
	 */
	protected boolean painterAsImage(){
		// Only print output draws these cells as images.
		return isPrint;
	}
	
	
	/**
	 * 获得单元格的控件.
	 * 
	 * @return 控件
	 */
	protected Widget getWidgetOfCell(CellElement cell){
		return null;
	}
	
	
	/**
	 * 记录超级链接.
	 * @param cell 单元格
	 * @param resTag 容器
	 * @return 容器
	 * @throws JSONException JSONException
	 */
	protected Tag dealWithHyperlinkGroup(CellElement cell, Tag resTag) throws JSONException {
		// Hyperlinks are left out of printed output.
		if(!isPrint){
			return super.dealWithHyperlinkGroup(cell, resTag);
		}else{
			return resTag;
		}
	}

}
