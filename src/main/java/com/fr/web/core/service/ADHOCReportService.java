/*
 * Routes requests whose op is fr_adhoc to a fixed table of ad hoc data actions, handing the
 * request, the response and that table to WebActionsDispatcher. The action table and the BS
 * designer flag are static, so they are built once when the class loads and are shared by every
 * request. The sessionID argument of process is never used, which fits actions that need no
 * session.
 */
package com.fr.web.core.service;

import com.fr.base.FRCoreContext;
import com.fr.general.VT4FR;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Report 生成Service
 *
 */

public class ADHOCReportService extends NoSessionIDService {
		
	public static final int previewRows = 100;
	//bs透视
	private static boolean supportBSDesigner = true;
	
	static{
		// The flag starts true and is ANDed once at class load. It stays true only if VT4FR
		// accepts the context bytes and BS_DESIGNER is supported, and it is never rechecked
		// afterwards.
		supportBSDesigner &= VT4FR.isLicAvailable(FRCoreContext.getBytes())
									&& VT4FR.BS_DESIGNER.support();
	}


	/**
	 * Each entry is a single instance reused by all concurrent requests, so these actions must not
	 * keep per-request state in fields.
	 */
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[] {
		new ADHOCSetDataAction(),
		new ADHOCGetDataNamesAction(),
		new ADHOCAddDataAction(),
		new ADHOCDealDataNameAction(),
        new ADHOCEditDataAction(),
        new ADHOCRemoveDataAction(),
		new ADHOCGetDataSourceNameAction(),
		new ADHOCGetDataDetailAction(),
		new ADHOCGetDataFieldsAction(),
		new ADHOCGetViewListAction(),
		new ADHOCGetTableDataNameAtion(),
		new ADHOCGetTableName(),
		new ADHOCGetTableProducesAction(),
		new ADHOCPreviewDatasourceAction(),							
		new ADHOCDBTablePreviewAction(),							
		new ADHOCDealTableColNamesAction(),
		new ADHOCInitAnalysisPanelAction(),
		new ADHOCCustomRegAction(),	
		new ADHOCAddCustomRegAction(),
		new ADHOCEditCustomRegAction(),
		new ADHOCRemoveCustomRegAction(),
		new ADHOCGetFormatRegAction(),					
		new ADHOCPreviewFormatAction(),
		new ADHOCGetChartTypeAction(),
		new ADHOCGetChartIconAction()
	};


	/**
	 * 真正的处理函数
	 * @param req  请求
	 * @param res  响应
	 * @param sessionID  Session id.
	 * @throws Exception
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
		// Only the request, the response and the action table are passed on; the session ID is
		// dropped here.
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
				
	}
	

	/**
	 * 操作赋值
	 * @return  操作
	 */
	public String actionOP() {
		return "fr_adhoc";
	}


}
