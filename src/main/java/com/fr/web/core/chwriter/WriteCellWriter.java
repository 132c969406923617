package com.fr.web.core.chwriter;

import com.fr.base.FRContext;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;

/**
 * 在填报环境下画单元格: 在编辑的基础上, 有控件的单元格写出控件的配置, 供页面编辑.
 */
public class WriteCellWriter extends EditCellWriter {

	public WriteCellWriter(Repository repo, int reportIndex, WriteECReport report) {
		super(repo, reportIndex, report);
	}

	/**
	 * The widget (editor) that the cell is filled in with; null for a cell without one.
	 */
	protected Widget getWidgetOfCell(CellElement cell) {
		return cell instanceof WidgetAttrElem ? ((WidgetAttrElem) cell).getWidget() : null;
	}

	protected void processWidget(CellElement cellElem, Widget widget, Object rawValue, ColumnRow cr, Calculator calculator) {
		try {
			resTag.attr("widget", widget2Config(widget, rawValue, cr, cellElem, reportIndex, null, calculator));
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
}
