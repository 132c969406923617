/*
 * Handles "genparameters". For a user with report manager module privilege, it reads the template
 * at "reportPath" from the current environment. It returns the template's parameters as a JSON
 * array built by TransmitParameters. A template that fails to load, or that has no parameters,
 * gives "[]" rather than an error.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.io.TemplateWorkBookIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.main.TemplateWorkBook;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 读取模板的参数，解析成json数据.
 */
public class FSEntryGenParameterAction extends ActionNoSessionCMD{

    public String getCMD() {
        return "genparameters";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);

        String reportPath = WebUtils.getHTTPRequestParameter(request, "reportPath");
        JSONArray returnParameters = getParameters(reportPath);

        writer.print(returnParameters.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 获取参数.
     * @param reportPath 路径
     * @return JSONArray
     */
    private static JSONArray getParameters(String reportPath) {
        JSONArray jsonArray = new JSONArray();
        TemplateWorkBook workBook = null;
        try {
            // A read failure is only logged and leaves workBook null, which the next check turns
            // into an empty result.
            workBook = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), reportPath);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        if (workBook == null) {
            return jsonArray;
        }
        Parameter[] parameters = workBook.getParameters();
        // With zero parameters, TransmitParameters is skipped and the empty array is returned.
        if (parameters.length > 0) {
            TransmitParameters transmitParameters = new TransmitParameters(parameters);

            try {
                // If createJSON throws, the error is logged and the empty array created above is
                // returned instead.
                jsonArray = transmitParameters.createJSON();
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return jsonArray;
    }
}
