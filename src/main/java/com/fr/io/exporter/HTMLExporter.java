/*
 * Renders a session's print-preview pages into one HTML fragment. Each page is converted into its
 * own div under a single outer div, and the whole tree is written once at the end. Only export
 * from a repository deal is supported; workbook export throws.
 */
package com.fr.io.exporter;

import com.fr.main.result.ResultWorkBook;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.stable.html.Tag;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.PageCellWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class HTMLExporter extends AbstractAppExporter {


    /**
     * HTMLExporter 不进行处理
     * @param out 待生成的文件的OutputStream
     * @param workBook 用于生成的WorkBook
     * @throws Exception
     */
    @Override
    public void export(OutputStream out, ResultWorkBook workBook) throws Exception {
        throw new UnsupportedOperationException("Not support yet!");
    }


    public void export(OutputStream out, ReportRepositoryDeal reportRepositoryDeal) throws Exception {

        // The session info must be a ReportSessionIDInfor; its print-preview page set supplies the
        // pages.
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(reportRepositoryDeal);
        PageSet pageSet = reportSessionIDInfor.getPrintPreviewPageSet4Traversing();

        Tag tag = new Tag("div");
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPage rp = pageSet.getPage(i);
            PageCellWriter writer = new PageCellWriter(reportRepositoryDeal, i, rp.getReportSettings(), false);
            Tag divTag = new Tag("div");
            tag.sub(divTag);
            HTMLConverter render = new HTMLConverter(rp, writer, reportRepositoryDeal, divTag, null, false);
            render.convert();

        }

        // No charset is given, so the platform default encodes the HTML; the writer is flushed,
        // not closed.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(out));
        pw.write(tag.toHtml());
        pw.flush();

    }

}
