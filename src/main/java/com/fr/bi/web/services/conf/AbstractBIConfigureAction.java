package com.fr.bi.web.services.conf;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action of the BI configuration: only a user with the BI configuration module privilege (15,
 * which the super manager always has) may configure the business packages; any other user gets
 * "no_privilege".
 */
public abstract class AbstractBIConfigureAction extends ActionNoSessionCMD {

	private static final long BI_CONFIGURE_MODULE = 15L;

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The check runs before any subclass work, so an action without the privilege never
		// reaches actionCMDPrivilegePassed.
		if (!UserControl.getInstance().hasModulePrivilege(ServiceUtils.getCurrentUserID(req), BI_CONFIGURE_MODULE)) {
			PrintWriter pw = WebUtils.createPrintWriter(res);
			// Sent as plain text, not JSON, so a client must test for this exact string.
			pw.write("no_privilege");
			pw.flush();
			pw.close();
			return;
		}
		actionCMDPrivilegePassed(req, res);
	}

	protected abstract void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
