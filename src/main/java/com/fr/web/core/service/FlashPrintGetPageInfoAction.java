/*
 * Handles the "get_fp_pageinfo" command with one text line. The line holds the session's print
 * page count, then page and paper data for each report, then the printer offsets after "?". When
 * the license check done at class load fails, every call throws RegistEditionException. A missing
 * session gets an empty reply.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.base.PaperSize;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.page.stable.PaperSetting;
import com.fr.report.stable.ReportSettings;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得flashprint需要的页面打印信息.
 */
public class FlashPrintGetPageInfoAction extends ActionNoSessionCMD {

    /**
     * Computed once when the class loads, so a change in license status is not seen until the
     * class is loaded again.
     */
    private static boolean flashPrintable = true;
    static {
        flashPrintable = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.FLASH_PRINT.support();
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        if (!flashPrintable) {
            throw new RegistEditionException(VT4FR.FLASH_PRINT, true);
        }
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(WebUtils
                .getHTTPRequestParameter(req, "sessionID"));
        if (sessionIDInfor == null) {
            pw.flush();
            pw.close();
            return;
        }
        StringBuffer s = new StringBuffer();
        s.append(sessionIDInfor.getPrintPageCount());
        float[] offset = new SetPrinterOffsetService().getOffsetBySessionIDInfor(sessionIDInfor);
        IntList printPageSetChainPageInfo = sessionIDInfor.getPrintPageSetChainPageInfo();
        // Per-report data is written only when the chain info has one entry per shown report;
        // otherwise the reply is just the count and the offsets, as in "5?x;y".
        if (printPageSetChainPageInfo != null
                && printPageSetChainPageInfo.size() == sessionIDInfor.getWorkBook2Show().getReportCount()) {
            for (int i = 0; i < printPageSetChainPageInfo.size(); i++) {
                ReportSettings reportSettings = sessionIDInfor.getReport2Show(i).getReportSettings();
                // A report without settings, or settings without a paper setting, falls back to
                // defaults, so every report still produces a height and width.
                if (reportSettings == null) {
                    reportSettings = ReportSettings.DEFAULTSETTINGS;
                }
                PaperSetting ps = reportSettings.getPaperSetting();
                if (ps == null) {
                    ps = new PaperSetting();
                }
                PaperSize paperSize = ps.getPaperSize();
                // A paper size other than A4 only logs an error; the dimensions are still sent.
                if (!ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A4)) {
                    FRContext.getLogger().error(Inter.getLocText("NS_print_flashPaperSetting"));
                }
                int h = 0;
                int w = 0;
                // Sizes are converted to pixels at 72 per inch. Landscape sends the paper height
                // as h and the width as w, and portrait sends them the other way round.
                if (ps.getOrientation() == PaperSetting.LANDSCAPE) {
                    h = paperSize.getHeight().toPixI(72);
                    w = paperSize.getWidth().toPixI(72);
                } else {
                    h = paperSize.getWidth().toPixI(72);
                    w = paperSize.getHeight().toPixI(72);
                }
                // The first report follows the count after ';', and each later report follows '&'.
                if (i == 0) {
                    s.append(';');
                } else {
                    s.append('&');
                }
                // The chain info holds each report's first page; the reply gives its page count.
                int next = i + 1 < printPageSetChainPageInfo.size() ? printPageSetChainPageInfo.get(i + 1) : sessionIDInfor.getPrintPageCount();
                // With chain [0, 3] and a page count of 5, the reports get 3 and 2 pages, so the
                // reply reads "5;3:h,w&2:h,w?x;y".
                s.append(next - printPageSetChainPageInfo.get(i)).append(':').append(h).append(',').append(w);
            }
        }
        // Both offsets come from the session's configured printer offset; the reply always ends
        // with "?x;y".
        s.append('?').append(offset[0]).append(';').append(offset[1]);
        pw.write(s.toString());
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "get_fp_pageinfo";
    }
}
