/*
 * Sends back the source text of a stored procedure: reads "procedure_name" and "connectionName",
 * asks the current environment for that procedure's text on that connection, and writes it wrapped
 * in XML to the response stream.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计_获取存储过程的文本
 *
 */
public class RemoteDesignGetStoreProcedureTextAction implements ActionCMD4RemoteDesign {
    public String getCMD() {
        return "design_get_procedure_text";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        String proc_name = WebUtils.getHTTPRequestParameter(req, "procedure_name");
        String connName = WebUtils.getHTTPRequestParameter(req, "connectionName");
        Env ev = FRContext.getCurrentEnv();
        req.getInputStream();
        // The connection name comes first and the procedure name second, the reverse of the order
        // in which they are read above.
        String procedure_text = ev.getProcedureText(connName, proc_name);

        OutputStream out = res.getOutputStream();
        // The text goes out through DavXMLUtils rather than as plain text, so the client must
        // parse XML to get it.
        DavXMLUtils.writeXMLFileProcedureText(procedure_text, out);
        out.flush();
        out.close();
    }
}
