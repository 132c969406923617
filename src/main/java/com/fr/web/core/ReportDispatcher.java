package com.fr.web.core;

import com.fr.general.FRLogManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.core.Service;
import com.fr.web.core.service.AttachmentService;
import com.fr.web.core.service.ClusterShareService;
import com.fr.web.core.service.RegProcessorService;
import com.fr.web.core.service.ResourceService;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands every request of the servlet on: to the service registered for its "op", or else to the
 * weblet that a registered creator makes of its template parameter.
 */
public class ReportDispatcher {

	private static Map serviceMap = new HashMap();

	static {
		// The services that keep one instance of their own are served whatever module is started:
		// the resources of the program, attachments, registration and the cluster's share.
		registerGroupService(new Service[]{ResourceService.getInstance(), AttachmentService.getInstance(),
				RegProcessorService.getInstance(), ClusterShareService.getInstance()});
	}

	private ReportDispatcher() {
	}

	/**
	 * Registers each service by its op; a later service of the same op takes its place.
	 */
	public static void registerGroupService(Service[] services) {
		if (services == null) {
			return;
		}
		synchronized (serviceMap) {
			for (int i = 0; i < services.length; i++) {
				if (services[i] != null) {
					serviceMap.put(services[i].actionOP(), services[i]);
				}
			}
		}
	}

	public static Service getService(String op) {
		synchronized (serviceMap) {
			return (Service) serviceMap.get(op);
		}
	}

	public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

		// Templates rendered while answering read the session's names (${sessionID}, its parameters).
		Calculator.putThreadSavedNameSpace(StringUtils.isEmpty(sessionID) ? null : SessionIDInfor.asNameSpace(sessionID));
		// Records of this request name no session that an earlier request left on the thread.
		FRLogManager.setSession(null);
		Service service = StringUtils.isEmpty(op) ? null : getService(op);
		if (service != null) {
			service.process(req, res, op, sessionID);
			return;
		}

		// An op that names no service is the mode a template is shown in (write, view, form, ...),
		// which the showing of the weblet reads from the request.
		Weblet weblet = WebletFactory.createWebletByRequest(req, res);
		if (weblet != null) {
			// A template is shown only when the privilege filter permits; else the vote answers.
			PrivilegeVote vote = PrivilegeFilterRegister.doPrivilegeFilter(req);
			if (vote.isPermitted()) {
				WebletDealWith.dealWithWeblet(req, res, weblet, false);
			} else {
				vote.action(req, res);
			}
		} else if (StringUtils.isNotEmpty(op)) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Can't find the op: \"" + op + "\".");
		} else {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Neither an op nor a template is given.");
		}
	}
}
