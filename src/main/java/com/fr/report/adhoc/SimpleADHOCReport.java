/*
 * Builds a detail table template. For each configured column it puts a header cell in row 0 and,
 * below it in row 1, a data cell that reads the column in list mode and expands down. Both cells
 * of a column share the same index string, which is the column's position.
 */
package com.fr.report.adhoc;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.worksheet.WorkSheet;

/**
 * 简单即席报表(明细表): 第一行是列名, 第二行每列一个列表方式的数据列, 向下扩展.
 * 配置里columns是要显示的列名.
 */
public class SimpleADHOCReport extends ADHOCReport {

	public static final int TYPE = 0;

	protected String[] columns = new String[0];

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		this.columns = jo.has("columns") ? toStringArray(jo.getJSONArray("columns")) : new String[0];
	}

	protected void fillSheet(WorkSheet sheet) {
		for (int i = 0; i < columns.length; i++) {
			String index = String.valueOf(i);
			sheet.addCellElement(new ADHOCCellElement(i, 0, columns[i], columns[i], index));
			FunctionGrouper list = new FunctionGrouper();
			list.setDivideMode(FunctionGrouper.LIST_MODE);
			ADHOCCellElement data = new ADHOCCellElement(i, 1, createDSColumn(columns[i], list), columns[i], index);
			// No parent cells are given, so each data column expands on its own.
			expand(data, 0, null, null);
			sheet.addCellElement(data);
		}
	}
}
