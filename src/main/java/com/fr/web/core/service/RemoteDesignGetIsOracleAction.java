/*
 * Tells a remote designer whether a database connection, sent as XML in the request body, is an
 * Oracle connection, and replies with that answer as an XML boolean.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignGetIsOracleAction  implements ActionCMD4RemoteDesign {

    public String getCMD() {
        return "design_get_isOracle";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        if (env.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
            throw new RemoteDesignException("invalid user.");
        }
        // The connection XML is read from the body only after the user check has passed.
        Connection conn = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
        // The check goes through FRContext's current environment; the env argument serves only for
        // the user lookup.
        boolean isOracle = FRContext.getCurrentEnv().isOracle(conn);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLBoolean(isOracle, out);
        out.flush();
        out.close();
    }
}
