/*
 * Serves the "print" command for applet printing of a whole report. It looks up the report
 * session, stores the printer offset on it and collects the print-preview pages. It then streams
 * one SinglePagePrintable per page, each built from that page's paper setting, as binary data.
 * After the stream is closed, the print is recorded through LogUtils. An unknown or expired
 * session ID goes to the error handler, and nothing is printed or logged.
 */
package com.fr.web.core.service;

import com.fr.general.DeclareRecordType;
import com.fr.log.LogUtils;
import com.fr.page.ReportPage;
import com.fr.page.SinglePagePrintable;
import com.fr.page.pageset.PageSet;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * applet预览所有数据的action
 * 
 */
public class AppletPrintAction implements ActionCMD{
    
    public String getCMD() {
        return "print";
    }

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception {
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        
        if (reportSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        
        res.setContentType("application/octet-stream");
        
        // The offset comes from SetPrinterOffsetService for this session and is saved on the
        // session before the page set is read.
        float[] offset = new SetPrinterOffsetService().getOffsetBySessionIDInfor(reportSessionIDInfor);
        
        reportSessionIDInfor.setoffset(offset);
        
        PageSet ps = reportSessionIDInfor.getPrintPreviewPageSet4Traversing();

        List<ReportPage> pagelist = getPageList(reportSessionIDInfor, ps);
        
        OutputStream ouputStream = res.getOutputStream();
        // The array length is the number of leading non-null pages, so any pages after the first
        // null page are left out.
        SinglePagePrintable sj[] = new SinglePagePrintable[pagelist.size()];
        for (int i = 0; i< sj.length; i++) {
            ReportPage rp = pagelist.get(i);
            // Each entry carries only the page's paper setting, read from that page's own report
            // settings.
            sj[i] = new SinglePagePrintable(rp.getReportSettings().getPaperSetting());
        }
        SinglePagePrintable.xmlizable(sj, ouputStream);
        ouputStream.flush();
        ouputStream.close();
        
        //在记录文件中增加打印数据
        LogUtils.recordPrintInfo(reportSessionIDInfor.getBookPath(), reportSessionIDInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_APPLET, reportSessionIDInfor);        
    }

        
    /**
     * Copies pages from index 0 upward and stops at the first null page, so the list is the
     * unbroken prefix of the page set. For example, pages 0, 1, null, 3 give a list of two. The
     * session argument is not read.
     */
    private List getPageList(ReportSessionIDInfor reportSessionIDInfor, PageSet ps){
        List<ReportPage> pagelist = new ArrayList<ReportPage>();
        for (int i = 0; i < ps.size(); i++) {
            ReportPage rp = ps.getPage(i);
            if(rp == null){
                break;
            }
            pagelist.add(rp);
        }
        return pagelist;
    }
}
