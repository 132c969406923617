/*
 * Lists a stored procedure's column names, looked up by the "spName" parameter: the procedure
 * comes from DatasourceManager, its data models are built with a new Calculator, and the first
 * model's column names are written to the response as XML after the procedure is released.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignGetStoreProcedureColumnsAction implements ActionCMD4RemoteDesign {
    @Override
    public String getCMD() {
        return "list_sp_columns";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        String spName = WebUtils.getHTTPRequestParameter(req, "spName");
        WebUtils.getHTTPRequestParameter(req, "name");
        FRContext.getCurrentEnv();
        req.getInputStream();
        StoreProcedure sp = DatasourceManager.getInstance().getProcedure(spName);
        // Only the first data model's column names are sent, and later models in the returned
        // array are ignored.
        String[] all_columns = sp.creatDataModel(Calculator.createCalculator())[0].getColumnName();

        // Release happens after the column names are extracted and before any output is written,
        // so the write step no longer needs the procedure.
        sp.release();

        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLSPColumns(all_columns, out);
        out.flush();
        out.close();
    }
}
