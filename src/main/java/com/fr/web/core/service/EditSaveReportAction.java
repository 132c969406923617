/*
 * Handles the save_e_report command for an editing session by writing the submitted data through
 * the inherited saveData, recalculating every report of the session's workbook, and handing the
 * workbook to a ResultSaver. The client gets the plain-text reply "success" or "failure". The
 * saver is an instance of the configured class when a class name is set, and the default saver
 * otherwise. The savetype request parameter chooses between saveCommon and saveAll.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.io.DefaultResultSaver;
import com.fr.io.ResultSaver;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditSaveReportAction extends SaveDataAction implements ActionCMD {
    public EditSaveReportAction() {
    }

    public String getCMD() {
        return "save_e_report";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String SessionID) throws Exception {
        boolean failed = false;
        // A null lookup means the session has expired, so the error handler answers and nothing is
        // saved or written here.
        ReportSessionIDInfor impl = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(SessionID);
        if (impl == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, (new StringBuffer()).append("SessionID: \"").append(SessionID).append("\" time out.").toString());
        } else {
            try {
                this.saveData(impl, req, res);
                AnalyWorkBook wb = (AnalyWorkBook)impl.getWorkBook2Show();
                String stype = req.getParameter("savetype");
                int type = SAVE_TYPE_COMMON;
                if(StringUtils.isNotBlank(stype)) {
                    // A non-numeric savetype throws NumberFormatException out of the action. Any
                    // number other than 0 takes the saveAll path, so savetype=5 behaves like 1.
                    type = Integer.parseInt(stype);
                }
                String resultSaverClass = ConfigManager.getInstance().getResultSaverClassName();
                ResultSaver resultSaver = null;
                if (StringUtils.isBlank(resultSaverClass)) {
                    resultSaver = DefaultResultSaver.getInstance();
                } else {
                    Object obj = null;

                    try {
                        // The configured class is built through its no-argument constructor. A
                        // failure is only logged, so obj stays null and resultSaver stays null. An
                        // object that is not a ResultSaver also leaves it null.
                        obj = GeneralUtils.classForName(resultSaverClass).newInstance();
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }

                    if (obj instanceof ResultSaver) {
                        resultSaver = (ResultSaver)obj;
                    }
                }

                // Each result report is recalculated with the session's execution parameters
                // before saving, so the saver receives recomputed values. This runs even when
                // there is no saver.
                for(int i = 0; i < wb.getReportCount(); ++i) {
                	wb.getResultReport(i).recalculate(null,impl.getParameterMap4Execute());
                }

                if (resultSaver != null) {
	                if (type == SAVE_TYPE_COMMON){
	            		resultSaver.saveCommon(wb, impl.getWebTitle(), Collections.EMPTY_MAP);
	            	}else{
	            		resultSaver.saveAll(wb, impl.getWebTitle(), Collections.EMPTY_MAP);
	            	}
	                
	                // The flag is set only after the save call returns without throwing, and it
	                // selects the "success" reply below. With no saver the reply is "failure".
	                failed = true;	            
                }

            } catch (Exception e) {
                throw e;
            }

            PrintWriter pw = WebUtils.createPrintWriter(res);
            if (failed) {
                pw.print("success");
            } else {
                pw.print("failure");
            }

            pw.flush();
            pw.close();
        }
    }
	/**
	 * Values of the savetype parameter: 0 calls saveCommon, and the code sends every other value
	 * to saveAll.
	 */
	public static final int SAVE_TYPE_COMMON = 0;
	public static final int SAVE_TYPE_ALL = 1;
}
