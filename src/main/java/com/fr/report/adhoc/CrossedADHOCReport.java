/*
 * Builds a cross table template. Each row field gets a header cell and a grouped cell that expands
 * down, each column field gets a grouped cell that expands right, and the value field becomes a
 * summary cell where the two meet. Row groups are chained through left parents and column groups
 * through up parents, so each group nests in the one before it, and the summary cell takes the
 * last group of each as its parents. Index strings count row fields first, then column fields,
 * then the value.
 */
package com.fr.report.adhoc;

import com.fr.data.util.function.AbstractDataFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupResultCellElement;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;

/**
 * 交叉即席报表: rows中的列从上到下分组并向下扩展, columns中的列从左到右分组并向右扩展,
 * 交叉处是value列按function(AbstractDataFunction中的编号, 默认求和)的汇总.
 */
public class CrossedADHOCReport extends ADHOCReport {

	private String[] rows = new String[0];
	private String[] columns = new String[0];
	private String value;
	private int function = AbstractDataFunction.SUM;

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		this.rows = jo.has("rows") ? toStringArray(jo.getJSONArray("rows")) : new String[0];
		this.columns = jo.has("columns") ? toStringArray(jo.getJSONArray("columns")) : new String[0];
		this.value = jo.has("value") ? jo.getString("value") : null;
		// function stays at AbstractDataFunction.SUM unless the JSON gives a number.
		if (jo.has("function")) {
			this.function = jo.getInt("function");
		}
	}

	/**
	 * 左边rows.length列是行分组, 上面columns.length行(至少一行, 放行分组的列名)是列分组.
	 */
	protected void fillSheet(WorkSheet sheet) {
		// Example with 3 row fields and 2 column fields: top is 2. The column groups sit in column
		// 3 at rows 0 and 1, the row headers in columns 0 to 2 at row 1, the row groups at row 2,
		// and the summary at column 3, row 2. With no column fields, top is still 1, so the row
		// headers get row 0.
		int top = Math.max(columns.length, 1);
		int leftWidth = rows.length;
		ColumnRow left = null;
		for (int i = 0; i < rows.length; i++) {
			sheet.addCellElement(new ADHOCCellElement(i, top - 1, rows[i], rows[i], String.valueOf(i)));
			ADHOCFilterAndGroupCellElement ce = new ADHOCFilterAndGroupCellElement(i, top,
					createDSColumn(rows[i], new FunctionGrouper()), rows[i], String.valueOf(i));
			expand(ce, 0, left, null);
			sheet.addCellElement(ce);
			// This group's position becomes the left parent of the next row group and, after the
			// loop, of the summary cell.
			left = ColumnRow.valueOf(i, top);
		}
		ColumnRow up = null;
		for (int j = 0; j < columns.length; j++) {
			ADHOCFilterAndGroupCellElement ce = new ADHOCFilterAndGroupCellElement(leftWidth, j,
					createDSColumn(columns[j], new FunctionGrouper()), columns[j], String.valueOf(rows.length + j));
			expand(ce, 1, null, up);
			sheet.addCellElement(ce);
			// This group's position becomes the up parent of the next column group and, after the
			// loop, of the summary cell.
			up = ColumnRow.valueOf(leftWidth, j);
		}
		if (value != null) {
			SummaryGrouper summary = new SummaryGrouper();
			DataFunction fn = AbstractDataFunction.createDataFunction(function);
			// When createDataFunction returns null, the summary grouper keeps the function it was
			// constructed with.
			if (fn != null) {
				summary.setFunction(fn);
			}
			ADHOCFilterAndGroupResultCellElement ce = new ADHOCFilterAndGroupResultCellElement(leftWidth, top,
					createDSColumn(value, summary), value, String.valueOf(rows.length + columns.length));
			expand(ce, 2, left, up);
			sheet.addCellElement(ce);
		}
	}
}
