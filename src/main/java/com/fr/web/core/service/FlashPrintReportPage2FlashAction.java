/*
 * Renders one print preview page of a session's report into the response, as SWF for the
 * "fs_print" command or as PNG when isFlash is false. The page index comes from the "pn"
 * parameter. A missing session gets a plain "done" reply. The printer offset is applied to the
 * session before the page is fetched, and a print record is logged only after the page has been
 * written.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRCoreContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.io.exporter.SWFExporter;
import com.fr.log.LogUtils;
import com.fr.page.ReportPage;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * flashprint print the report page 2 swf file.
 */
public class FlashPrintReportPage2FlashAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // This action always asks for SWF output.
        dealWithPaintReportPage(req, res, true);
    }

    @Override
    public String getCMD() {
        return "fs_print";
    }

    /**
     * Computed once when the class loads; when it is false, every render call throws
     * RegistEditionException before touching the response.
     */
    private static boolean flashPrintable = true;
    static {
        flashPrintable = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.FLASH_PRINT.support();
    }

    /**
     * 绘制fs的打印图片流.
     * 
     * @param req
     * @param res
     * @param isFlash 为true时输出swf，否则输出png
     * @throws Exception
     */
    public static void dealWithPaintReportPage(HttpServletRequest req, HttpServletResponse res, boolean isFlash)
            throws Exception {
        if (!flashPrintable) {
            throw new RegistEditionException(VT4FR.FLASH_PRINT, true);
        }
        res.setHeader("Cache-Control", "private");
        res.setHeader("Cache-Control", "max-age=1");

        String sessionID = WebUtils.getHTTPRequestParameter(req,
                "sessionID");
        int pageIndex = 0;
        String pn = WebUtils.getHTTPRequestParameter(req, "pn");
        // Without "pn" the first page (index 0) is rendered; a non-numeric value throws
        // NumberFormatException.
        if (pn != null) {
            pageIndex = Integer.parseInt(pn);
        }
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
                .getSessionIDInfor(sessionID);
        // A missing session is answered with the text "done" rather than an image, so the client
        // always gets a reply.
        if (sessionIDInfor == null) {
            resFlashDone(res);
            return;
        }
        float[] pageOffset = new SetPrinterOffsetService().getOffsetBySessionIDInfor(sessionIDInfor);
        sessionIDInfor.setoffset(pageOffset);//每次还是要设置一下。用于在排布时的偏移.
        ReportPage reportPage = sessionIDInfor.getPrintPreviewReportPage(pageIndex);

        OutputStream oout = res.getOutputStream();

        if (isFlash) {
            // The flag is true only when the parameter equals "true", ignoring case; a missing
            // parameter gives false.
            boolean isPrintAsImage = new Boolean(WebUtils
                    .getHTTPRequestParameter(req, "isPrintAsImage")).booleanValue();
            res.setContentType("application/x-shockwave-flash");
            // The single page is wrapped in a one-element page set, because the SWF exporter takes
            // a page set.
            new SWFExporter(isPrintAsImage).export(oout, new ArrayPageSet(
                    new ReportPage[] { reportPage }, false));
        } else {
            res.setContentType("image/png");
            BaseUtils.writeImage(reportPage.toImage(), "png", oout);
        }

        oout.flush();
        // Close failures are ignored; the page bytes have already been flushed.
        try {
            oout.close();
        } catch (IOException ex) {
        }

        // Only requests that carry "__flashfirstpm__" log a flash print, so other page requests of
        // the same print add no records.
        if (req.getParameter("__flashfirstpm__") != null) {
            LogUtils.recordPrintInfo(sessionIDInfor
                    .getBookPath(), sessionIDInfor
                    .getParameterMap4Execute4Consisent(),
                    DeclareRecordType.PRINT_TYPE_FLASH, sessionIDInfor);
        }
    }

    /**
     * Writes the plain-text reply "done" and closes the writer.
     */
    private static void resFlashDone(HttpServletResponse res) throws Exception {
        res.setContentType("text/plain");
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print("done");
        pw.flush();
        pw.close();
    }
}
