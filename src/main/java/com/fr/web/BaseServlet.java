package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.script.Calculator;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ServerEnv;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet of the server: its init sets the environment from the servlet context and starts
 * the module that moduleToStart() names; every request then goes to the dispatcher.
 */
public abstract class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * The class name of the module this servlet starts.
	 */
	public abstract String moduleToStart();

	public void init(ServletConfig config) throws ServletException {
		// The config is handed to the superclass first, so that getServletConfig() works for
		// everything after it.
		super.init(config);
		FRContext.setCurrentEnv(new ServerEnv(config.getServletContext()));
		// The module starts only after the server environment has been set.
		ModuleContext.startModule(moduleToStart());
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		dealWithRequest(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		dealWithRequest(req, res);
	}

	/**
	 * Each request runs with its own thread-saved variables, which are cleared in the finally
	 * block.
	 */
	private void dealWithRequest(HttpServletRequest req, HttpServletResponse res) {
		// Templates rendered while answering name this servlet as ${servletURL}.
		Map variables = new HashMap();
		variables.put("servletURL", WebUtils.createServletURL(req));
		Calculator.putThreadSavedVariables(variables);
		try {
			ReportDispatcher.dealWithRequest(req, res);
		} catch (Throwable e) {
			FRContext.getLogger().error(e.getMessage(), e);
			ErrorHandlerHelper.getErrorHandler().error(req, res, e);
		} finally {
			// Cleared so that the next request on this pooled thread does not see this request's
			// servletURL.
			Calculator.putThreadSavedVariables(null);
		}
	}

	public void destroy() {
		// The modules are stopped before the superclass is destroyed.
		ModuleContext.stopModules();
		super.destroy();
	}
}
