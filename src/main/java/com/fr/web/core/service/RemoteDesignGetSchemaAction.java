/*
 * Returns the schema names of a database whose connection arrives as XML in the request body, once
 * the caller's id has been matched to a user name.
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

/**
 * 获得表的SCHEMA
 *
 */
public class RemoteDesignGetSchemaAction implements ActionCMD4RemoteDesign {
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        if (env.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
            throw new RemoteDesignException("invalid user.");
        }
        Connection conn = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
        // Schema lookup uses FRContext's current environment; the env argument is used only for
        // the user check.
        String[] schemas = FRContext.getCurrentEnv().getTableSchema(conn);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileSchema(schemas, out);
        out.flush();
        out.close();
    }

    public String getCMD() {
        // Command name under which this action answers schema requests.
        return "design_get_schema";
    }
}
