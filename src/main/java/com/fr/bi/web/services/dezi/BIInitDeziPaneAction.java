/*
 * Serves the dezi pane page. actionCMD passes a new BIWeblet to dealWidthWeblet. That method logs
 * the session's role, may show the license form, and otherwise creates a session ID.
 * dealWithPaneHtml then renders either the main template or a message page. The session ID must
 * exist first, because dealWithPaneHtml looks up the session info by it and stops when none is
 * found.
 */
package com.fr.bi.web.services.dezi;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.data.BIConstant;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.design.session.BIWeblet;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.web.Weblet;
import com.fr.web.core.service.FormletDealWith;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BIInitDeziPaneAction extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "init_dezi_pane";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		dealWidthWeblet(req, res, new BIWeblet());
	}
	
	/**
	 * 处理界面
	 */
    public static void dealWidthWeblet(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        // Passing null for jo makes the pane receive popConfig as the string null.
        dealWidthWeblet(req, res, weblet, null);
    }
	/**
	 * 处理界面
	 */
    public static void dealWidthWeblet(HttpServletRequest req, HttpServletResponse res, Weblet weblet, JSONObject jo) throws Exception {
        // getSession(false) never creates an HTTP session, so the role is logged only when an
        // existing session carries fr_authority.
        HttpSession session = req.getSession(false);
        if (session != null) {
        	Object roles = session.getAttribute("fr_authority");
        	if(roles != null){
        		FRContext.getLogger().info(new StringBuffer().append(Inter.getLocText("INFO-Current_Role")).append(":").append(roles).toString());
        	}
        }
        // When generateSessionID_isPromptRegisted returns true, the embedded lic.frm formlet is
        // written and no session ID is generated.
        if(SessionDealWith.generateSessionID_isPromptRegisted(req)){
            FormletDealWith.dealWithFormlet(req,
                            res,
                            WebletFactory
                                    .createEmbeddedWeblet("/com/fr/web/tpl/lic.frm"));
            return;
        }
        String sessionID = null;
        sessionID = SessionDealWith.generateSessionID(req
                , res
                , weblet
        );
        // A null or unregistered session ID ends the request without writing anything.
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }
        dealWithPaneHtml(req, res, sessionID, jo);
    }
    
	private static void dealWithPaneHtml(HttpServletRequest req, HttpServletResponse res, String sessionID, JSONObject jo) throws Exception {
		BIDesignSessionIDInfo se = (BIDesignSessionIDInfo)SessionDealWith.getSessionIDInfor(sessionID);
		if (se == null ) {
			return ;
		}
        Map<String, Object> paras = new HashMap<String, Object>();
        // The parameters from parameters4SessionIDInfor come first, so popConfig, sessionID and
        // edit overwrite any same-named entries. popConfig and edit fall back to the literal
        // string null.
        paras.putAll(WebUtils.parameters4SessionIDInfor(req));
        if(jo != null){
        	paras.put("popConfig", jo);
		} else {
			paras.put("popConfig", "null");
		}
        paras.put("sessionID", sessionID);
		//__isdebug__用来判断是不是调试模式
		String isDebug = WebUtils.getHTTPRequestParameter(req, "__isdebug__");
		String isEdit = WebUtils.getHTTPRequestParameter(req, "edit");
		paras.put("edit", isEdit == null ? "null" : isEdit);
		// Three checks run in order: no analysis packs at all, no packs available to this user,
		// and cube tables not yet LOADED. Each closes the new session and renders bi_message.html
		// with a message. Only the data-loading case adds reload true.
		if (!BIBusiPackManager.getInstance().hasAvailableAnalysisPacks()) {
			PrintWriter pw = WebUtils.createPrintWriter(res);
            SessionDealWith.closeSession(sessionID);
			paras.put("message", "未发现业务包，请联系管理员");
			WebUtils.writeOutTemplate("/com/fr/bi/web/html/bi_message.html", res, paras);
			pw.flush();
			pw.close();
        } else if (BIBusiPackManager.getInstance().getAllUserAviableBIPack(se).length == 0) {
        	PrintWriter pw = WebUtils.createPrintWriter(res);
            SessionDealWith.closeSession(sessionID);
            paras.put("message", "您没有权限访问任何业务包，请联系管理员");
            WebUtils.writeOutTemplate("/com/fr/bi/web/html/bi_message.html", res, paras);
            pw.flush();
            pw.close();
        } else if(CubeIndexLoader.getInstance().getTableStatus() != BIConstant.STATUS.LOADED){  
        	PrintWriter pw = WebUtils.createPrintWriter(res);
            SessionDealWith.closeSession(sessionID);
            paras.put("message", "系统正在准备数据，请耐心等待");
            paras.put("reload", "true");
            WebUtils.writeOutTemplate("/com/fr/bi/web/html/bi_message.html", res, paras);
            pw.flush();
            pw.close();
        } else {
	        // bi_dezi.html is rendered, with the session left open, only when all three checks
	        // pass.
	        WebUtils.writeOutTemplate(isDebug == null ? "/com/fr/bi/web/html/bi_dezi.html" : "/com/fr/bi/web/html/bi_dezi.html", res, paras);
        }
	}
}
