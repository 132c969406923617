/*
 * Shows a form to the browser. dealWithFormlet has SessionDealWith make and keep a session for the
 * formlet, then reads that session back. It turns off browser caching and fills the form.html
 * template with values that context4FormTpl gathers from the session: charset, session ID, servlet
 * URL, title and the form's JSON config.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.data.TableDataSource;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows a form: makes the session of the formlet and writes the page of the form.
 */
public class FormletDealWith {

	private FormletDealWith() {
	}

	public static void dealWithFormlet(HttpServletRequest req, HttpServletResponse res, Weblet formlet) throws Exception {
		String sessionID = SessionDealWith.generateSessionID(req, res, formlet);
		// generateSessionID returns null when the weblet is null or fails, and it has already
		// written the error itself, so nothing more is written here. The hasSessionID check also
		// drops a session that has already timed out.
		if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
			return;
		}
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);

		// 把浏览器的缓存禁掉
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");
		// An Expires date in the past, together with the two headers above, stops the browser from
		// reusing an old copy of the page.
		res.setDateHeader("Expires", -10L);

		WebUtils.writeOutTemplate("/com/fr/web/core/form.html", res, context4FormTpl(req, sessionIDInfor));
	}

	/**
	 * The values of the form page: charset, sessionID, title, the servlet's URL and the form's config.
	 */
	private static Map context4FormTpl(HttpServletRequest req, SessionIDInfor sessionIDInfor) throws Exception {
		Map context = new HashMap();
		context.put("charset", ConfigManager.getInstance().getServerCharset());
		context.put("sessionID", sessionIDInfor.getSessionID());
		context.put("servletURL", WebUtils.createServletURL(req));
		// A session that is not a FormSessionIDInfor gets an empty title and the empty config
		// "{}".
		String title = sessionIDInfor instanceof FormSessionIDInfor ? ((FormSessionIDInfor) sessionIDInfor).getWebTitle() : null;
		context.put("formlet_title", title == null ? "" : CodeUtils.htmlEncode(title));
		// 表单的控件配置, 页面按它画出控件
		JSONObject config = new JSONObject();
		if (sessionIDInfor instanceof FormSessionIDInfor) {
			Calculator ca = Calculator.createCalculator();
			// The session's table data source is put on the calculator under the TableDataSource
			// key before the form builds its config.
			ca.setAttribute(TableDataSource.class, sessionIDInfor.getTableDataSource());
			config = ((FormSessionIDInfor) sessionIDInfor).getForm2Show().createJSONConfig(new RepositoryDeal(req, sessionIDInfor), ca);
		}
		context.put("formConfig", config.toString());
		return context;
	}
}
