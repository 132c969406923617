/*
 * Draws cells for the edit environment: on top of the inherited drawing it adds attributes to the
 * inherited resTag so the page can locate and edit the cell. These are row and col positions, a
 * format code (fmt), a dependency flag (frs), the JSON-encoded raw value (cv) and the formula text
 * (fm). The report passed in is kept only to look up formula relations while values are written.
 * The inherited cellWidth, cellHeight and cellGUIAttr of the cell being drawn decide background
 * drawing, value conversion and hiding.
 */
package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.report.cell.CellElement;
import com.fr.report.core.element.CellRelation;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 在编辑环境下画单元格.
 */
public class EditCellWriter extends CellHtmlWriter {
	
	// 编辑环境下计算单元格相关信息使用
	private CalculatableReport report;
	
	/**
	 * Report settings come from the report itself, so the settings and the formula relations
	 * always belong to the same report.
	 */
	public EditCellWriter(Repository repo, int reportIndex, CalculatableReport report){
		super(repo, reportIndex, report.getReportSettings());
		
		this.report = report;
	}
	
	/**
	 * 获取box对应的列行位置，通常是box对应cell的列行位置，但如果是public ID，返回第一个单元格的位置.
	 * @param box box
	 * @return 位置
	 */
	protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box){
		if (!ArrayUtils.isEmpty(box.getHtmlID()) && box.isBoxUSELESS()) return null;
		CellElement cell = box.getCell();
		// For a merged cell the first position is the top-left one, because the enumeration starts
		// at the cell's own row and column.
		return retriveCellElementPositions(cell)[0];
	}

	protected void columnRowPosition(ColumnRow columnRow){
		super.columnRowPosition(columnRow);
		// The same row and col attributes are also written by writeLocationID, so either path
		// leaves the tag locatable.
		resTag.attr("row", "" + columnRow.getRow());
		resTag.attr("col", "" + columnRow.getColumn());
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
		// getWidgetOfCell returns null in this class, so this check only has an effect in
		// subclasses that override it.
		if (getWidgetOfCell(cell) instanceof MultiFileEditor) {
			return false;
		}
		return true;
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
	 * 判断是否需要在浏览器画box或单元格.
	 * @param box box
	 * @return 返回true表示需要画
	 */
	protected boolean isVisible(HtmlWriteCellBox box){
		return !box.isBoxUSELESS();
	}
	
	/**
	 * 是否应该画单元格的背景
	 * @param box box
	 * @return true表示应该画
	 */
	protected boolean shouldDrawBackground(HtmlWriteCellBox box){
		// A background is drawn only when both sizes are positive; a zero-width or zero-height
		// cell gets none.
		return cellHeight > 0 && cellWidth > 0;
	}

	/*
	 * 得到当前单元格位置所在的public id, 如果是普通单元格返回自己的坐标，如果是Box或Widget返回重叠的或者自己的
	 */
	public static ColumnRow[] retriveCellElementPositions(CellElement cell){
		// A span of 0 or 1 in both directions takes this single-position path.
		if(cell.getColumnSpan() <= 1 && cell.getRowSpan() <= 1) {
			return new ColumnRow[] { ColumnRow.valueOf(cell.getColumn(), cell.getRow()) };
		}
		int row = cell.getRow(), column = cell.getColumn(),
			rowSpan = cell.getRowSpan(), colSpan = cell.getColumnSpan();
		List<ColumnRow> posList = new ArrayList<ColumnRow>();
		// Positions are listed row by row: a cell at column 1, row 4 with column span 3 and row
		// span 2 gives (1,4),(2,4),(3,4),(1,5),(2,5),(3,5).
		for(int i = row; i < row + rowSpan; i++) {
			for(int j = column; j < column + colSpan; j++) {
				posList.add(ColumnRow.valueOf(j, i));
			}
		}
		return posList.toArray(new ColumnRow[posList.size()]);
	}

	protected void processFormula(CellElement cell, Formula formula){
		// Only ResultFormula values produce an fm attribute; other formulas leave the tag
		// unchanged.
		if(formula instanceof ResultFormula){
			writeFMInfo(cell, (ResultFormula)formula);
		}
	}

	
	protected void writeLocationID(ColumnRow location) {
		super.writeLocationID(location);
		resTag.attr("row", "" + location.getRow());
		resTag.attr("col", "" + location.getColumn());
	}
	
	protected void writeFMInfo(CellElement cell, ResultFormula formula){
		String content = formula.getTransferContent();
		// The first character of the transfer content is dropped; an empty content string would
		// throw StringIndexOutOfBoundsException here.
		resTag.attr("fm", content.substring(1));
	}

	protected void processUnwrappedRawValue(CellElement cell, Object cellValue){
		// 记录格式信息
		Style style = cell.getStyle();
		Format fmt = style.getFormat();
		
		// A date with no format falls back to the default date-time format, and a non-empty string
		// falls back to the text format; an empty string gets no fmt at all.
		if(cellValue instanceof Date && fmt == null){
			fmt = FRContext.getDefaultValues().getDateTimeFormat();
		} else if(fmt == null && cellValue instanceof String && ((String) cellValue).toString().length() > 0) {
			fmt = TextFormat.getInstance();
		}
		
		if(fmt instanceof SimpleDateFormat){
			// The prefix tells where the date pattern came from: "DT" when the style had no format
			// and the default was used, "D" when the style supplied it, e.g. a style pattern
			// "yyyy-MM-dd" gives "Dyyyy-MM-dd".
			resTag.attr("fmt", (style.getFormat()==null?"DT":"D") + ((SimpleDateFormat)fmt).toPattern().trim());
		} else if(fmt instanceof DecimalFormat){
			resTag.attr("fmt", ((DecimalFormat)fmt).toPattern().trim());
		} else if(fmt == TextFormat.getInstance()){
			// Text is detected by identity with the TextFormat singleton, so only that instance
			// yields "T".
			resTag.attr("fmt", "T");
		}
		
		// 记录单元格是否是被计算的单元格
		CellRelation relaton = report.getFormulaRelation(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
		// frs is written only when the cell's formula relation exists and lists dependents.
		if(relaton != null && relaton.getDependents() != null){
			resTag.attr("frs", "0");
		}
		
		Object value;
		try {
			// The value is converted using the current cell size; a null result writes no cv, and
			// a JSON failure is logged so the attributes already written stay on the tag.
			value = WebUtils.object2JSONable(cellValue, cellWidth, cellHeight);
			if (value != null) {
				resTag.attr("cv", BaseUtils.jsonEncode(value));
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	
	/*
	 * 记录单元格的其它属性.
	 */
	protected void processOtherAttributes(HtmlWriteCellBox htmlCellBox) {
		// Cells whose preview content is switched off get the cehide class.
		if (!cellGUIAttr.isPreviewContent()) {
			resTag.cls("cehide");
		}
	}
}
