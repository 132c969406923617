/*
 * Builds a form result workbook by executing template reports as forms and adding each stored
 * result, in index order, under the book's report name for that index.
 */
package com.fr.report.core.expand;

import com.fr.main.form.FormRWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.TemplateReport;
import com.fr.report.form.FormECReport;

import java.util.Map;

public class FormWorkBookBuilder extends ResultBookBuilder {
	public FormWorkBookBuilder(WorkBook wb, Map paramap2) {
		super(wb, paramap2);
	}

	public int getResultType() {
		return 2;
	}

	public ResultReport executeReport(int i, TemplateReport tplt) {
		FormECReport res = tplt.execute4Form(params);
		// A null form result leaves the slot's earlier value in results unchanged.
		if (res != null) {
			results.set(i, res);
		}
		return res;
	}

	public ResultWorkBook buildBook() {
		Object p = null;
		FormRWorkBook rwb = new FormRWorkBook(params);
		copyAttributes(rwb);
		int sz = results.size();
		for (int i = 0; i < sz; i++) {
			rwb.addReport(book.getReportName(i), (FormECReport) results.get(i));
		}
		return rwb;
	}
	
	/**
	 * Executes every template in reportsByName first, then assembles the workbook the same way
	 * buildBook does.
	 */
	public ResultWorkBook executeAndBuild() {
	    executeAllForms();
	    Object p = null;
        FormRWorkBook rwb = new FormRWorkBook(params);
        copyAttributes(rwb);
        int sz = results.size();
        for (int i = 0; i < sz; i++) {
            rwb.addReport(book.getReportName(i), (FormECReport) results.get(i));
        }
        return rwb;
    }
	private void executeAllForms() {
        int size = this.reportsByName.size();
        for(int i = 0; i < size; i++) {
            TemplateReport template = (TemplateReport)(this.reportsByName.getByIndex(i));
            FormECReport formEC = template.execute4Form(params);
            if(null != formEC) {
                results.set(i, formEC);
            }
        }
	    
	}
}
