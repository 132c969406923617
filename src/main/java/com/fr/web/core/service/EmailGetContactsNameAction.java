/*
 * Handles the get_contacts_name command by writing the contacts string from the configured email
 * manager straight to the response and closing it.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailGetContactsNameAction implements ActionCMD {
	public EmailGetContactsNameAction() {
	}

	public String getCMD() {
		return "get_contacts_name";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String SessionID) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONArray arr = new JSONArray();
		EmailManager email =  ConfigManager.getInstance().getEmailManager();
		// The manager's string is the entire response body. The JSONArray built above does not
		// take part in it.
		String result = email.getContactsFromTD();
		writer.print(result);
		writer.flush();
		writer.close();
	}
}
