/*
 * Result-side version of the free-layout report. Its book is a ResultWorkBook, its blocks are read
 * back as clipped pages, and PolyReportPageGenerator turns it into pages for a given paper
 * setting. Recalculation does nothing here, and no page attributes are provided.
 */
package com.fr.report.poly;

import com.fr.main.result.ResultWorkBook;
import com.fr.page.ClippedPolyPage;
import com.fr.page.generator.PolyReportPageGenerator;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.Report;
import com.fr.report.ResultReport;

import java.util.Map;

/**
 * 精简版的ResultReport元素.
 */
public abstract class AbstractResPolyReport extends AbstractPolyReport implements ResultReport {

    public AbstractResPolyReport() {
    }

    public ClippedPolyPage getClippedPolyBlock(int i) {
        // The cast relies on each block of a result report being a ClippedPolyPage. An
        // out-of-range index still yields null.
        return (ClippedPolyPage) super.getBlock(i);
    }

    public void recalculate(Report cloneReport, Map parameterMap) {
    }

    public void setResultWorkBook(ResultWorkBook rwb) {
        this.setBook(rwb);
    }

    public ResultWorkBook getResultWorkBook() {
        return (ResultWorkBook) super.getBook();
    }
    
	public ReportPageAttr getReportPageAttr() {
		return null;
	}
	
    /**
     * 生成PageSet.
     *
     * @param paperSetting 纸张设置
     * @return PageSet
     * @see com.fr.page.pageset.ArrayPageSet
     * @see com.fr.page.generator.PolyReportPageGenerator
     */
    public PageSet generateReportPageSet(PaperSetting paperSetting) {
        // The generated report pages are wrapped in an ArrayPageSet.
        return new ArrayPageSet(
                new PolyReportPageGenerator(this, paperSetting).getReportPages(), false
        );
    }

}
