/*
 * Answers "is_singleSheet" with "true" when the session's print-preview page set holds a single
 * report and "false" otherwise. Along the way it logs an error if the applet jar is missing from
 * the web report directory. With no session it returns without writing a response body.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.page.pageset.PageSet;
import com.fr.page.pageset.PageSetChain;
import com.fr.stable.Consts;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * applet预览时返回打印预览的报表是否只有一个
 * 
 */
public class AppletPrintIsSingleSheetAction implements ActionCMD{
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception {
		
		ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (reportSessionIDInfor == null) {
			return;
		}
		
        // The jar check only logs, so the answer is still written whether or not the jar is found.
        checkAppletJarExist();//检测applet的jar是否存在，不存在则打印错误日志
        
        PageSet pageSet = reportSessionIDInfor.getPrintPreviewPageSet4Traversing();
        
		// A page set that is not a PageSetChain counts as a single sheet.
		boolean isSingleSheet = true;
		if(pageSet instanceof PageSetChain){
			isSingleSheet = ((PageSetChain)pageSet).getChainInfosLength() == 1;
		}
		
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.write(isSingleSheet + "");
        out.flush();
        out.close();
	}
	
    /**
     * The jar name is built from Consts.VERSION, so the file must carry the running version in its
     * name. It is looked for directly under the current environment's web report path, and the log
     * text comes from the localized key NS_print_noApplet.
     */
    private void checkAppletJarExist(){
        //检测applet的jar是否存在，如果不存在，则提示
        String lib = "fr-applet-" + Consts.VERSION + ".jar";
        File jarFile = new File(FRContext.getCurrentEnv().getWebReportPath() + File.separator + lib);
        if(!jarFile.exists()){
            FRContext.getLogger().error(Inter.getLocText("NS_print_noApplet"));
        }
    }
    
    public String getCMD() {
        return "is_singleSheet";
    }
}
