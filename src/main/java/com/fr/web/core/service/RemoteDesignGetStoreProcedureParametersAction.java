/*
 * Returns the declared parameters of a stored procedure as XML. The procedure name, a
 * default-value string and the connection name come from the request parameters "__name__",
 * "__default_value__" and "connectionName". The current environment resolves the declaration.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计_获得存储过程的参数列表
 *
 */
public class RemoteDesignGetStoreProcedureParametersAction implements ActionCMD4RemoteDesign {
    public String getCMD() {
        return "design_get_sp_parameters";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        req.getInputStream();
        Env ev = FRContext.getCurrentEnv();
        String name = WebUtils.getHTTPRequestParameter(req, "__name__");
        String sp = WebUtils.getHTTPRequestParameter(req, "__default_value__");
        // The argument order is connection name, procedure name, then the value read from
        // "__default_value__", which is held in the variable sp.
        StoreProcedureParameter[] pars = ev.getStoreProcedureDeclarationParameters
                (WebUtils.getHTTPRequestParameter(req, "connectionName"), name, sp);

        OutputStream out = res.getOutputStream();
        // The same XML parameter writer serves the data-set parameter action, so the client parses
        // both replies alike.
        DavXMLUtils.writeXMLFileParameters(pars, out);
        out.flush();

        out.close();

    }
}
