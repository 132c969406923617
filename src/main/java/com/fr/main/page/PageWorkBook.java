/*
 * Result workbook contract that adds indexed access to page reports and named insertion of them;
 * PageRWorkBook implements it.
 */
package com.fr.main.page;

import com.fr.main.result.ResultWorkBook;
import com.fr.report.page.PageReport;

public interface PageWorkBook extends ResultWorkBook {

    public PageReport getPageReport(int index);

    public void addReport(String name, PageReport reportlet);

}
