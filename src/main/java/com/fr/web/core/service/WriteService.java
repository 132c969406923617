/*
 * Entry service for the fr_write operation, which routes each write-mode request to one of the
 * command actions listed here. A license and feature check is made once when the class loads; if
 * it fails, every call to process throws. process then checks the session, applies any reportXML
 * cell changes through WriteCalCellAction and hands the request to the dispatcher with the action
 * list.
 */
package com.fr.web.core.service;

import com.fr.base.FRCoreContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StringUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteService implements Service {
	
	private static boolean supportWrite = true;
	
	static{
		// Evaluated once in the static initializer, so a license change needs a reload of this
		// class to take effect.
		supportWrite = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.ONLINE_WRITE.support();
	}

	public String actionOP() {
		return "fr_write";
	}

	/**
	 * One shared instance per command, reused for every request, so these actions must not hold
	 * per-request state in fields.
	 */
	static private ActionCMD[] actions = new ActionCMD[]{
		new WriteCalCellAction(),
		new WriteReadContentAction(),
		new WriteAppendDataAction(),
		new WriteDeleteDataAction(),
		new WirteUndeleteDataAction(),
		new WriteVerifyAction(),
		
		new WritePresentAction(),
		new WriteSaveContentAction(),
		new WriteSubmitReportAction(),
		new WriteImportExcelDataAction(),
		new WriteShortCutsAction(),
		new WriteSimpleDeleteDataAction(),
		new WriteSimpleAppendDataAction(),
	};
	
	public void process(HttpServletRequest req, HttpServletResponse res, String ctx, String reportSessionID) throws Exception {
		// The check comes before the session lookup, so an unlicensed server throws even for
		// expired sessions.
		if(!supportWrite){
			throw new RegistEditionException(VT4FR.ONLINE_WRITE);
		}

		ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(reportSessionID);
		if (infor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + reportSessionID + "\" time out.");
			return;
		}
		
		String values = WebUtils.getHTTPRequestParameter(req, "reportXML");
		// Pending cell edits in reportXML are applied before dispatch, so the chosen action sees
		// the updated values.
		if(StringUtils.isNotEmpty(values)){
			new WriteCalCellAction().modifyCellElementValue(infor, req, values);
		}
		
		WebActionsDispatcher.dealForActionCMD(req, res, reportSessionID, actions);
	}
}
