/*
 * Serves "printIndexPage" by sending one print-preview page, chosen by the pageIndex request
 * parameter, to the applet as serialized data. It resolves the session, collects the unbroken run
 * of non-null pages and picks the page at that index. It writes the page with
 * ReportPage.xmlizable, passing the isReadReportSetting flag that decides whether report settings
 * go along with the page.
 */
package com.fr.web.core.service;

import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.page.pageset.PageSetChain;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * applet预览指定页的 Action
 * 
 */
public class AppletPrintIndexPageAction implements ActionCMD{
    
    public String getCMD(){
        return "printIndexPage";
    }

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
        SessionIDInfor s = SessionDealWith.getSessionIDInfor(sessionID);
        if (s == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        // pageIndex is a zero-based position in the collected list. A non-numeric value makes
        // Integer.parseInt throw, and an index past the last non-null page makes get throw
        // IndexOutOfBoundsException.
        String pageIndexStr = WebUtils.getHTTPRequestParameter(req, "pageIndex");
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)s;
        PageSet ps = sessionIDInfor.getPrintPreviewPageSet4Traversing();
        
        List<ReportPage> pagelist = getPageList(sessionIDInfor, ps);
        
        OutputStream ouputStream = res.getOutputStream();
        ReportPage rp = pagelist.get(Integer.parseInt(pageIndexStr));
        ReportPage.xmlizable(rp, ouputStream, isReadReportSetting(ps, req));
        ouputStream.flush();
        ouputStream.close();
	}
	
	/**
	 * 判断是否需要载入报表的配置
	 */
	private boolean isReadReportSetting(PageSet ps, HttpServletRequest req){
		// Returns true when noreadreportsettings is blank or absent, or when the page set is a
		// chain of more than one report. It returns false only when the parameter is non-blank and
		// there is a single report or no chain. For example, parameter "x" with a chain of 2 gives
		// true, and "x" with a chain of 1 gives false. The parameter is read with
		// req.getParameter, not through WebUtils.
		String isSetting = req.getParameter("noreadreportsettings");
		boolean isNoForbiddenReport = true;
		if(ps instanceof PageSetChain){
			isNoForbiddenReport = ((PageSetChain)ps).getChainInfosLength() == 1;
		}
		return !StringUtils.isNotBlank(isSetting) || !isNoForbiddenReport;//要是没有才设置
	}
    
    /**
     * Same prefix rule as in the full print action: collection stops at the first null page, and
     * the session argument is not read.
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
