/*
 * Handles the "sent_email" web command. It first checks that the session is still live. It then
 * reads an email action from the mailXML request parameter and builds a calculator from the
 * session's parameters plus any JSON parameters in paraMap. The mail is sent on a new thread, so
 * the request does not wait for it.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.EmailJavaScript;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailSentAction implements ActionCMD {

	@Override
	public String getCMD() {
		return "sent_email";
	}
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String SessionID) throws Exception {
		// An unknown or expired session is reported as a timeout, and nothing is parsed or sent.
		if (SessionDealWith.getSessionIDInfor(SessionID) == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + SessionID + "\" time out.");
			return;
		}
		String fileXMLName = WebUtils.getHTTPRequestParameter(req, "mailXML");
		// Without mailXML the command does nothing.
		if(fileXMLName != null){
			WebUtils.getHTTPRequestParameter(req, "location");
			final Calculator ca = Calculator.createCalculator();
			EmailJavaScript emailJS = (EmailJavaScript) GeneralXMLTools.readStringAsXMLable(fileXMLName);
			ca.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
			String paraMap = WebUtils.getHTTPRequestParameter(req, "paraMap");
			// paraMap is an optional JSON object whose entries become a second namespace on the
			// calculator.
			if(paraMap != null){
				JSONObject tempMap = new JSONObject(paraMap);
				ca.pushNameSpace(ParameterMapNameSpace.create(tempMap.toMap()));
			}
			// A final local lets the anonymous Runnable capture the email action.
			final EmailJavaScript emailJS2 = emailJS;
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						emailJS2.sentMail(ca);
					} catch (MessagingException e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
				
			});
			thread.start();
		}
	}

}
