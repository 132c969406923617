/*
 * Tests a database connection sent by a remote designer. It checks the caller's id, reads the
 * connection as XML from the request body, tests it through the current environment and writes the
 * result back as plain text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignTestDataConnectionAction implements ActionCMD4RemoteDesign {
    public void actionCMD4User(HttpServletRequest req,HttpServletResponse res,UserEnv env, Object forLock) throws Exception{
        // An id that maps to no user name stops the request before the body is read.
        if (env.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
            throw new RemoteDesignException("invalid user.");
        }
        InputStream in = req.getInputStream();
        Connection connection = DavXMLUtils.readXMLDatabaseConnection(in);
        boolean b = FRContext.getCurrentEnv().testConnection(connection);
        PrintWriter pw = WebUtils.createPrintWriter(res, RemoteDesignService.REMOTE_DESIGN_ENCODE);
        // The result is written as the text "true" or "false", using the remote design encoding.
        pw.print(b);
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "design_test_con";
    }
}
