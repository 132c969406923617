/*
 * Base for result sheets: it keeps row and column mapping arrays in its result block, recomputes
 * formulas and splits the sheet into pages. Recalculation clears stored formula results, then
 * hands the cell iterator and an adapter to AnalyUtils.recalculate. Each formula the walk meets
 * comes back through the adapter into the overridable executeCellElementResultFormula, so
 * subclasses can change how single cells are evaluated. Paging picks a generator depending on
 * whether both mapping arrays are set. Subclasses supply the cell creator used to build the result
 * block.
 */
package com.fr.report.worksheet;

import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.page.generator.SheetPageGenerator;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.report.AbstractECReport;
import com.fr.report.ElementCaseBlockImplement;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.ResultECReport;
import com.fr.report.analysis.core.AnalyCellElementExecuteAdapter;
import com.fr.report.analysis.core.AnalyUtils;
import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.script.Calculator;

import java.util.Iterator;
import java.util.Map;

public abstract class AbstractResECWorkSheet extends AbstractECReport implements ResultECReport {

	/**
	 * The anonymous adapter only forwards to the outer executeCellElementResultFormula, so an
	 * override in a subclass also takes effect during AnalyUtils.recalculate.
	 */
	private AnalyCellElementExecuteAdapter adapter =
		new AnalyCellElementExecuteAdapter() {

			public void executeCellElementResultFormula(Calculator arg0, ResultFormula arg1, Report arg2, FineBook arg3, ResultCellElement arg4) {
				AbstractResECWorkSheet.this.executeCellElementResultFormula(arg0, arg1, arg2,arg3,arg4);
			}
			
		};
	
	public ResultWorkBook getResultWorkBook() {
		return (ResultWorkBook) super.getBook();
	}
	
	public int[] getRowMappingArray() {
		return getResultElementCase().getRowMappingArray();
	}
	
	public void setRowMappingArray(int[] arrays) {
		getResultElementCase().setRowMappingArray(arrays);
	}
	
	public int[] getColumnMappingArray() {
		return getResultElementCase().getColumnMappingArray();
	}
	
	public void setColumnMappingArray(int[] arrays) {
		getResultElementCase().setColumnMappingArray(arrays);
	}
	
	/**
	 * The cast relies on block being a ResultElementCaseBlockImplement, the type that
	 * createElementCaseBlockImplement returns; all four mapping accessors go through it.
	 */
	private ResultElementCaseBlockImplement getResultElementCase() {
		return (ResultElementCaseBlockImplement) block;
	}
	
	/**
	 * 设置Book
	 * @param resultWorkBook Book
	 */
	public void setResultWorkBook(ResultWorkBook resultWorkBook) {
		super.setBook(resultWorkBook);
	}
	
	/**
	 * 重新计算模板信息
	 * @param rep Report
	 * @param context Map
	 */
	public void recalculate(Report rep, Map context) {
		// The rep argument is not used: clearing, iteration and evaluation all run on this sheet,
		// and every call gets a fresh Calculator.
		ReportHelper.clearFormulaResult(this);
		Iterator cellItr = this.cellIterator();
		recalculate(this, Calculator.createCalculator(), context, cellItr);		
	}
	
	protected void recalculate(Report rep, Calculator cal, Map context, Iterator cellItr){
		AnalyUtils.recalculate(adapter, rep, cal, context, cellItr);
	}
	
	protected void executeCellElementResultFormula(Calculator cal, ResultFormula resultFormula, Report rep, TableDataSource dataSource, ResultCellElement e) {
		ScriptUtils.executeCellElementResultFormula(cal, resultFormula, rep, dataSource, e, true);
	}
	
	/**
	 *  生成每一页的Report
	 *  @param ps 纸张设置
	 *  @return PageSet 页集合
	 */
	public PageSet generateReportPageSet(PaperSetting ps){
		ArrayPageSet pageSet = null;
		// Both arrays must be non-null for paginated output. With only the row mapping set, for
		// example, the plain SheetPageGenerator is used.
		if(this.getRowMappingArray() != null && this.getColumnMappingArray() != null){
			PaginateReportPageGenerator pageGen = new PaginateReportPageGenerator(this, ps);
			pageSet = new ArrayPageSet(pageGen.getReportPages(), false);
		}else{
			SheetPageGenerator pageGen = new SheetPageGenerator(this, ps);
			pageSet = new ArrayPageSet(pageGen.getReportPages(), false);
		}
		return pageSet;
	}
	
	/**
	 * 获取单元格
	 * @param col 列
	 * @param row 行
	 */
	public ResultCellElement getResultCellElement(int col, int row) {
		return (ResultCellElement) super.getCellElement(col, row);
	}
	
	/**
	 * 创建结果单元格块
	 */
	protected ElementCaseBlockImplement createElementCaseBlockImplement()  {
		return new ResultElementCaseBlockImplement(getDefaultCellElementCaseCreator());
	}
	
	protected abstract CellElementCaseCreator getDefaultCellElementCaseCreator();
}
