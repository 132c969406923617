/*
 * Serves the "fr_form" op. It builds a weblet from the request through FormletCreator and passes
 * it to WebletDealWith with false as the last argument.
 */
package com.fr.web.core.service;

import com.fr.stable.web.Weblet;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.weblet.FormletCreator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Op:fr_form
 * 显示请求中"formlet"指定的表单.
 */
public class FormService implements Service {

	public String actionOP() {
		return "fr_form";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		Weblet formlet = FormletCreator.getInstance().createWebletByRequest(req, res);
		// A null formlet means the creator found none in the request; the error handler answers
		// and nothing else is written.
		if (formlet == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "No formlet is given.");
			return;
		}
		WebletDealWith.dealWithWeblet(req, res, formlet, false);
	}
}
