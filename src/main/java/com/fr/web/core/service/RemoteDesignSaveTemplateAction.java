/*
 * Handles the design_save_report command, which stores a template uploaded in the request body at
 * the path given by report_path. The request must carry an id that maps to a registered user.
 * Under the shared file lock, it first checks that the path is not locked by someone else. The
 * path's extension then decides whether the body is parsed as a workbook or as a form before being
 * written through the current environment.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignSaveTemplateAction implements ActionCMD4RemoteDesign {

    public String getCMD() {
        return "design_save_report";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object forLock) throws Exception {
        String userID = WebUtils.getHTTPRequestParameter(req, "id");
        String userName = env.getUserName(userID);
        if (userName == null) {
            throw new RemoteDesignException("invalid user.");
        }
        String reportPath = WebUtils.getHTTPRequestParameter(req, "report_path");
        // The lock makes the writability check and the write a single step relative to other lock
        // and save commands.
        synchronized (forLock) {
            if (!RemoteDesignUtils.is_file_writable(res, reportPath, env, userID)) {
                return;
            }
            Env currentEnv = FRContext.getCurrentEnv();
            // The extension tests are case-sensitive: "a.CPT" or "a.txt" matches no branch, so the
            // body is ignored and nothing is saved or reported.
            if (reportPath.endsWith(".cpt")) {
                WorkBook workBook = new WorkBook();
                workBook.readStream(req.getInputStream());
                TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), workBook, reportPath);
            } else if (reportPath.endsWith(".frm") || reportPath.endsWith(".form")) {
                Form form = new Form();
                form.readStream(req.getInputStream());
                FormIO.writeForm(currentEnv, form, reportPath);
            }
        }
    }
}
