/*
 * Singleton namespace that resolves sheet-qualified references during formula evaluation. It finds
 * the current Report from a calculator attribute keyed by the Report class, looks up the named
 * sheet in that report's book, and lets a WriteECReport resolve a column-row range. Every other
 * case yields null.
 */
package com.fr.report.core.element;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.Report;
import com.fr.report.WriteECReport;
import com.fr.stable.StringUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

public class ReportNameSpace extends AbstractNameSpace {
	public static final ReportNameSpace INSTANCE = new ReportNameSpace();

	private ReportNameSpace() {

	}

	/**
	 * 得到NameSpace的单例对象.
	 *
	 * @return NameSpace对象
	 */
	public static ReportNameSpace getInstance() {
		return INSTANCE;
	}

	public Object getVariable(Object var, CalculatorProvider calculator) {
		if (var instanceof SheetIntervalLiteral) {
			// The Report class is loaded by name on first use and kept in reportClass for later
			// calls.
			Report report = (Report) calculator.getAttribute(reportClass == null ? (reportClass = classForName("com.fr.report.Report")) : reportClass) ;
			if (report != null) {
				FineBook book = report.getBook();
				SheetIntervalLiteral reportName = (SheetIntervalLiteral) var;
				// A blank sheet name skips the search and falls through to null.
				if (book != null && StringUtils.isNotBlank(reportName.getSheetName())) {
					for (int i = 0; i < book.getReportCount(); i++) {
						// The first sheet whose name matches decides the result, and the search
						// stops there even when the sheet cannot resolve the reference.
						if (ComparatorUtils.equals(book.getReportName(i), reportName.getSheetName())) {
							report = book.getReport(i);
							if (report instanceof WriteECReport) {
								if (reportName.getSheetAtom() instanceof ColumnRowRange) {
									return ((WriteECReport) report)
											.resolveColumnRowRange((ColumnRowRange) reportName.getSheetAtom(), null);
								} else {
									// Only range atoms can be resolved; anything else is logged
									// and yields null.
									FRContext.getLogger().error(
											"UnResolvedVariable " + reportName.toString());
								}
							}
							return null;
						}
					}
					return null;
				}
			}
		}
		return null;
	}
	static Class reportClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class becomes a NoClassDefFoundError that keeps the original exception as
			// its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
