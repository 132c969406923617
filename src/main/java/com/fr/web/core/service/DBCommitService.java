/*
 * Runs a database commit described by the xmlconf XML against a live report session and replies
 * with JSON. process looks up the session and builds a Calculator holding the cell location,
 * session attributes and parameters, request parameters and optional feedback values. It passes
 * that Calculator and the parsed DBManipulation to DBCommitWrapper. Whether the commit succeeds or
 * fails, createJo puts the success flag and any failure message into fr_submitinfo and adds it,
 * with the feedback values, to the callback JavaScript. It then re-evaluates formulas that mention
 * fr_submitinfo and serializes the script as a JSON function.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.data.DBFeedback;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.JavaScript;
import com.fr.json.JSONFunction;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.DBCommitWrapper;
import com.fr.write.DBManipulation;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据库提交服务
 */
public class DBCommitService extends NoSessionIDOPService {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static DBCommitService service = null;

	public static final String ARG_XMLCONF = "xmlconf";
	public static final String ARG_SESSIONID = "sessionID";

	public static DBCommitService getInstance() {
		if (service == null) {
			service = new DBCommitService();
		}
		return service;
	}

	public String actionOP() {
		return "dbcommit";
	}

	public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String xmlconf = BaseUtils.getHTTPRequestEncodeParameter(req, ARG_XMLCONF, false); // commit action
		// With no commit configuration, the method returns without writing any response.
		if (xmlconf == null) {
			return;
		}
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, ARG_SESSIONID));
		// An unknown or expired session ID gets an error page instead of a commit.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + WebUtils.getHTTPRequestParameter(req, ARG_SESSIONID) + "\" time out.");
			return;
		}

		Calculator cal = Calculator.createCalculator();
		RepositoryDeal repositoryDeal = null;
		if (sessionIDInfor != null) {
			// The RepositoryDeal supplies report parameters to the callback formulas and the JS
			// generation in createJo.
			repositoryDeal = new RepositoryDeal(req, sessionIDInfor);
			dealWithParaForCa(req, cal, sessionIDInfor);
		}
		DBManipulation dbManipulation = (DBManipulation) GeneralXMLTools.readStringAsXMLable(xmlconf);

		// parameter
		ParameterMapNameSpace ns = ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req));
		
		// Request parameters are pushed on top of the session namespace and removed again after
		// the commit.
		cal.pushNameSpace(ns);
		
		// feedbackMap is a JSON object such as {"k":"v"}; it becomes both a namespace for the
		// commit and parameters on the callback script.
		String feedbackStr = WebUtils.getHTTPRequestParameter(req, "feedbackMap");
		Map feedbackMap = null;
		if (feedbackStr != null) {
			JSONObject jo4feedback = new JSONObject(feedbackStr);
			feedbackMap = jo4feedback.toMap();
			cal.pushNameSpace(ParameterMapNameSpace.create(feedbackMap));
		}
		// feedback
		boolean success = true;
		JSONObject submitInfo = new JSONObject();
		DBFeedback dbfd = null;
		// A failure does not stop the reply: success turns false, failinfo holds the message and
		// dbfd stays null.
		try { // commit2db and create feedback
			dbfd = DBCommitWrapper.commit2dbAndFeedback(cal, dbManipulation);
		} catch (Exception exc) {
			FRContext.getLogger().error(exc.getMessage(), exc);
			success = false;
			submitInfo.put("failinfo", exc.getMessage());
		}
		cal.removeNameSpace(ns);

		JSONObject jo = new JSONObject();
		// If the callback parses to null, jo stays empty and the client receives {}.
		createJo(req, jo, feedbackMap, success, submitInfo, dbfd, repositoryDeal);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(jo.toString());
		writer.flush();
		writer.close();

	}

	/**
	 * Sets the cell location and sheetNum on the calculator, lets the session add its commit
	 * attributes, then pushes the session's execution parameters.
	 */
	private void dealWithParaForCa(HttpServletRequest request, Calculator cal, ReportSessionIDInfor sIDInforLocal) {
		String location = WebUtils.getHTTPRequestParameter(request, "location");
		if (StringUtils.isNotEmpty(location))
			cal.setAttribute(ColumnRow.class, ColumnRow.valueOf(location));
		
		cal.setAttribute("sheetNum", WebUtils.getHTTPRequestParameter(request, "sheetNum"));
		sIDInforLocal.setUpAttribute4dbCommit(cal);
		cal.pushNameSpace(ParameterMapNameSpace.create(sIDInforLocal.getParameterMap4Execute()));

	}

	/**
	 * Name under which the submit result (success and, on failure, failinfo) is exposed to the
	 * callback script.
	 */
	public final static String FR_CALLBACK_SUCCESS = "fr_callback_success";
	public final static String FR_SUBMITINFO = "fr_submitinfo";

	private void createJo(HttpServletRequest req, JSONObject jo, Map feedbackMap, boolean success,
			JSONObject submitInfo, DBFeedback dbfd, RepositoryDeal repositoryDeal) throws Exception {

		JavaScript javaScript = (JavaScript) GeneralXMLTools
				.readStringAsXMLable(BaseUtils.getHTTPRequestEncodeParameter(req, "callback", false));
		// success is stored before the callback parameters are built, so formulas evaluated there
		// can see it.
		submitInfo.put("success", success);
		if (javaScript != null) {
			dealWithSuccessPara(javaScript, submitInfo, repositoryDeal);
			if (feedbackMap != null) {
				javaScript.addParameterMap(feedbackMap);
			}
			if (dbfd != null) {
				// Each feedback entry's map is added to the script in index order.
				int i = 0;
				int len = dbfd.getFeedbackCount();
				for (; i < len; i++) { // feedback action
					javaScript.addParameterMap(dbfd.getFeedback(i));
				}
				// oldres carries the raw feedback as a JSON string alongside the callback.
				jo.put("callback", new JSONFunction(new String[] { "res" }, javaScript.createJS(repositoryDeal))).put("oldres", dbfd.toJSON().toString());
			} else {
				jo.put("callback", new JSONFunction(new String[] { "res" }, javaScript.createJS(repositoryDeal)));
			}
		}
	}

	/**
	 * Appends an fr_submitinfo Parameter as the script's last parameter, then evaluates each
	 * formula parameter whose text mentions fr_submitinfo. The evaluation uses the report
	 * parameters plus the success map, so the formula's result reflects this submit.
	 */
	private void dealWithSuccessPara(JavaScript javaScript, JSONObject submitInfo, RepositoryDeal repositoryDeal) {
		Map successMap = new HashMap();
		successMap.put(FR_SUBMITINFO, submitInfo);
		if (javaScript != null) {
			javaScript.addParameterMap(successMap);
			// One slot longer than the current parameters; the last slot receives the
			// fr_submitinfo Parameter.
			ParameterProvider[] parameterProviders = new ParameterProvider[javaScript.getParameters().length + 1];
			for (int i = 0, len = javaScript.getParameters().length; i < len; i++) {
				parameterProviders[i] = javaScript.getParameters()[i];
			}
			parameterProviders[parameterProviders.length - 1] = new Parameter(FR_SUBMITINFO, submitInfo);
			javaScript.setParameters(parameterProviders);
		}

		ParameterProvider[] parameterProviders = javaScript == null ? new Parameter[0] : javaScript.getParameters();

		Calculator calculator = Calculator.createCalculator();
		if (repositoryDeal != null) {
			calculator.pushNameSpace(ParameterMapNameSpace.create(repositoryDeal.getReportParameterMap()));
		}
		calculator.pushNameSpace(ParameterMapNameSpace.create(successMap));
		for (int j = 0; j < parameterProviders.length; j++) {
			Object obj = parameterProviders[j].getValue();
			if ((obj instanceof Formula) && needToRecalculate(parameterProviders[j])) {
				try {
					// An evaluation error is swallowed, leaving the formula's earlier result in
					// place.
					final Object res = calculator.eval((Formula) obj);
					((Formula) obj).setResult(res);
				} catch (UtilEvalError e) {
				}
			}
		}
	}

	/**
	 * Case-insensitive substring test; for example, a formula reading FR_SUBMITINFO.success
	 * qualifies, while one without that name is left as it is.
	 */
	private boolean needToRecalculate(ParameterProvider parameterProvider) {
		String code = Utils.objectToString(parameterProvider.getValue());
		return code.toLowerCase().indexOf(FR_SUBMITINFO) != -1;
	}
}
