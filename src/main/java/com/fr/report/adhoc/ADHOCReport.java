/*
 * Base for ad hoc reports built from a JSON configuration. parseJSON reads the data set name, and
 * createWorkBook makes a one-sheet WorkBook, registers the named ad hoc data set if the server has
 * it, and lets the subclass fillSheet place the cells. Subclasses use createDSColumn to bind cells
 * to columns of that data set and expand to set how a cell spreads and which cells are its
 * parents.
 */
package com.fr.report.adhoc;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.TableDataColumn;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.StringWriter;

/**
 * 即席报表: 按网页上的配置(JSON)用服务器的即席数据集生成一张模板.
 * 配置里tablename是即席数据集的名字, 各子类再读自己的字段.
 */
public abstract class ADHOCReport {

	protected String tableDataName;

	public void parseJSON(JSONObject jo) throws JSONException {
		// A missing tablename leaves the name null, so createWorkBook registers no data set and
		// createDSColumn binds its columns to a null data set name.
		this.tableDataName = jo.has("tablename") ? jo.getString("tablename") : null;
	}

	/**
	 * 只有一张报表的模板, 带着用到的即席数据集
	 */
	public TemplateWorkBook createWorkBook() {
		WorkBook book = new WorkBook();
		// The data set is registered only when a name is set and DatasourceManager returns a table
		// for it. Otherwise the sheet is still built, with its columns naming a data set the book
		// does not hold.
		if (tableDataName != null) {
			TableData tableData = DatasourceManager.getInstance().getADHOC(tableDataName);
			if (tableData != null) {
				book.putTableData(tableDataName, tableData);
			}
		}
		WorkSheet sheet = new WorkSheet();
		// The subclass fills the sheet before the sheet is added to the book.
		fillSheet(sheet);
		book.addReport(sheet);
		return book;
	}

	protected abstract void fillSheet(WorkSheet sheet);

	protected static String[] toStringArray(JSONArray array) throws JSONException {
		// A null array gives an empty result, so a JSON array that is absent can be passed
		// straight in.
		String[] result = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = array.getString(i);
		}
		return result;
	}

	/**
	 * 取即席数据集中名为columnName的一列, 按grouper分组
	 */
	protected DSColumn createDSColumn(String columnName, RecordGrouper grouper) {
		DSColumn column = new DSColumn();
		column.setDSName(tableDataName);
		// The column reference is built by writing a C element with a columnName attribute and
		// reading it back through TableDataColumn.readXML, so the name is parsed the same way as a
		// saved template. Any failure in that round trip is rethrown as a RuntimeException.
		StringWriter sw = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
		writer.startTAG("C").attr("columnName", columnName).end();
		writer.flush();
		try {
			column.setColumn(TableDataColumn.readXML(XMLableReader.createXMLableReader(sw.toString())));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		column.setGrouper(grouper);
		return column;
	}

	/**
	 * @param direction 0 纵向扩展, 1 横向扩展
	 * @param left      左父格, 可为null
	 * @param up        上父格, 可为null
	 */
	protected static void expand(TemplateCellElement ce, int direction, ColumnRow left, ColumnRow up) {
		CellExpandAttr attr = new CellExpandAttr();
		// The int is cast to a byte without any range check.
		attr.setDirection((byte) direction);
		attr.setLeftParentColumnRow(left);
		attr.setUpParentColumnRow(up);
		ce.setCellExpandAttr(attr);
	}
}
