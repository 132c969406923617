package com.fr.web.core.service;

import com.fr.base.FRCoreContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.web.core.Service;

import java.util.Timer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Op:fr_excel_submit
 * 把上传的Excel数据填入填报会话的报表(多Excel导入), 需要注册多Excel导入功能.
 */
public class ExcelSubmitService implements Service {

	/**
	 * The timer of the Excel submits put off to later; none runs until one is.
	 */
	public static Timer EXCEL_SUBMIT_TIMER = null;

	public String actionOP() {
		return "fr_excel_submit";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		// Both the licence and the multi-Excel import feature must be available. Otherwise the
		// request fails with the exception naming that feature, before any import runs.
		if (!(VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.MUITI_EXCEL_IMPORT.support())) {
			throw new RegistEditionException(VT4FR.MUITI_EXCEL_IMPORT);
		}
		new WriteImportExcelDataAction().actionCMD(req, res, sessionID);
	}
}
