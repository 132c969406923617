/*
 * Lists a stored procedure's column names: it looks the procedure up by the "name" parameter in
 * DatasourceManager, builds its data models with a fresh Calculator, takes the column names of the
 * first model, releases the procedure, and writes the names to the response as XML.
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

public class RemoteDesignGetNameStoreProcedureColumnsAction implements ActionCMD4RemoteDesign {
    @Override
    public String getCMD() {
        return "list_sp_columns_name";
    }

    @Override
    public void actionCMD4User(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, UserEnv env, Object file_mutex) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(httpServletRequest, "name");
        FRContext.getCurrentEnv();
        httpServletRequest.getInputStream();
        StoreProcedure sp = DatasourceManager.getInstance().getProcedure(name);
        // Only the model at index 0 supplies names, and any further models from creatDataModel are
        // ignored.
        String[] all_columns = sp.creatDataModel(Calculator.createCalculator())[0].getColumnName();

        // The names are copied out before release, and the response is written only after it.
        sp.release();

        OutputStream out = httpServletResponse.getOutputStream();
        DavXMLUtils.writeXMLSPColumns(all_columns, out);
        out.flush();
        out.close();
    }
}
