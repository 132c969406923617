/*
 * Formlet whose Form is read by FormIO from the current environment at tplPath on each createForm
 * call.
 */
package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;

import javax.servlet.http.HttpServletRequest;

public class TemplateFormlet extends Formlet{

    public TemplateFormlet(String tplPath) {
        this.tplPath = tplPath;
    }

    protected Form createForm(HttpServletRequest req) throws Exception {
        return FormIO.readForm(FRContext.getCurrentEnv(), tplPath);
    }
}
