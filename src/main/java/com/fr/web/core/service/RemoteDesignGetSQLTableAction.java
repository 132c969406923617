/*
 * Lists the tables, procedures or views of a database for a remote designer: the connection
 * arrives as XML in the body, the optional "__type__" and "__dbschema__" parameters narrow the
 * lookup, and the matching entries are written back as XML.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得某个数据库下的所有表名或存储过程名或视图名
 */
public class RemoteDesignGetSQLTableAction implements ActionCMD4RemoteDesign {
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        if (env.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
            throw new RemoteDesignException("invalid user.");
        }
        Connection conn = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
        // The value of "__dbschema__" is what gets passed on as the catalog argument.
        String catalog = WebUtils.getHTTPRequestParameter(req, "__dbschema__");
        String type = WebUtils.getHTTPRequestParameter(req, "__type__");
        // Blank strings become null, so an empty or whitespace-only "__type__" or "__dbschema__"
        // is passed on the same way as a missing one.
        TableProcedure[] tables = FRContext.getCurrentEnv().getTableProcedure(conn, StringUtils.isBlank(type) ? null : type, StringUtils.isBlank(catalog) ? null : catalog);

        OutputStream out = res.getOutputStream();
        // The response is finished with flush and close, so nothing can be written to it after
        // this call.
        DavXMLUtils.writeXMLFileSQLTable(tables, out);
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "design_get_tables";
    }
}
