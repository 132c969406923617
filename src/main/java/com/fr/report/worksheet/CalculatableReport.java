package com.fr.report.worksheet;

import com.fr.report.core.element.CellRelation;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.ColumnRow;

import java.util.List;
import java.util.Map;

/**
 * A report that can resolve formula dependencies per cell and recalculate a single cell in place.
 */
public interface CalculatableReport {
	
	/**
	 * 返回给定列行号所在单元格的公式关联关系
	 * @param columnRow 行列对象
	 * @return CellRelation 列行关系
	 */
	public CellRelation getFormulaRelation(ColumnRow columnRow);
	
	/**
	 * 重新计算模板中的某个列行对象
	 * @param columnRow 某个列行对象
	 * @param value 参与计算的对象
	 * @param parameterMap Report参数集
	 * @return list 重新计算的Entry对象的列表
	 */
	public List recalculateCertainCell(ColumnRow columnRow, Object value, Map parameterMap) throws Exception;

	/**
	 * 返回 ReportSettings 对象
	 * @return ReportSettings 对象
	 */
	public ReportSettings getReportSettings();
}
