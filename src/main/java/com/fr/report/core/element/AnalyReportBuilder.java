/*
 * Poly worksheet executor that builds only BI analysis reports; building a page sheet or an
 * analysis sheet throws UnsupportedOperationException.
 */
package com.fr.report.core.element;

import com.fr.report.BIAnalyReport;
import com.fr.report.core.element.executer.BIAnalyExecuter;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PagePolySheet;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

public class AnalyReportBuilder extends PolySheetExecuter {

	public AnalyReportBuilder(PolyWorkSheet sheet,Map rptParamses) {
		super(sheet,rptParamses);
	}

	
    @Override
	public PagePolySheet buildPageSheet() {
		throw new UnsupportedOperationException("Not supported.");
	}


	@Override
	public AnalyPolySheet buildAnalySheet() {
		throw new UnsupportedOperationException("Not supported.");
	}



	/**
     * 构造bi分析模板
     * 
     * @return 分析模板
     */
    public BIAnalyReport buildAnalyReport() {
        // With no sheet there is nothing to run, so null is returned.
        if (sheet == null) {
            return null;
        }
        // executer is set before executeBlocks runs and cleared in the finally block, so it holds
        // the BIAnalyExecuter only for this call, even when buildReport throws.
        executer = new BIAnalyExecuter(sheet,parameters);
        executeBlocks();
        try {
            return (BIAnalyReport) executer.buildReport();
        } finally {
            executer = null;
        }
    }

}
