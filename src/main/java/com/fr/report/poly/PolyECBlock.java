/*
 * Poly-sheet cell block whose execution context is a ReportElementContext built from the report,
 * this block, the column values and the sheet executer.
 */
package com.fr.report.poly;

import com.fr.report.TemplateReport;
import com.fr.report.core.element.ReportElementContext;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;

import java.util.Map;

/**
 * 复合模板ECBlock块. 可以任意排列的表格,其本身的单元格展现方式和ECBlock一样.使用机理见<code>ECBlock</code>.
 */
public class PolyECBlock extends AbstractPolyECBlock {

	/**
	 * 复合模板容器.
	 */
	protected DataSourceCalculator createSheetExecuter(TemplateReport report, AbstractPolyECBlock esaecBlock, Map columnValueMap, PolySheetExecuter sheetExecuter) {
		return new ReportElementContext(report, this, columnValueMap, sheetExecuter);
	}

	public Object clone() throws CloneNotSupportedException {
		return (PolyECBlock)super.clone();
	}
	
	/**
	 * 是否相等.
	 * @param obj 报表对象
	 * @return 相等则true, 否则false
	 */
	public boolean equals(Object obj) {
		// Equal only when the parent's equality holds and the other object is also a PolyECBlock.
		return super.equals(obj) && obj instanceof PolyECBlock;
	}

}
