/*
 * Builds a Form by reading tplPath as a classpath resource, keeping the parameter handling of
 * ParameterFormlet. Reading is bracketed by the log manager's start and end declarations, and any
 * failure is rewrapped as a plain Exception that keeps the message and cause.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.general.FRLogManager;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class EmbeddedTplFormlet extends ParameterFormlet {

    public EmbeddedTplFormlet(String path) {
        super(path);
    }

    public EmbeddedTplFormlet(String path, Map map) {
        super(path, map);
    }

    protected Form createForm(HttpServletRequest req) throws Exception {
        Form form = new Form();
        try {
            FRLogManager.declareResourceReadStart(tplPath);
            try {
                // Class.getResourceAsStream resolves a path without a leading slash against this
                // class's package.
                InputStream in = EmbeddedTplFormlet.class.getResourceAsStream(tplPath);
                form.readStream(in);
                in.close();
            } catch (Exception ex) {
                throw FRLogManager.createLogPackedException(ex);
            } finally {
                FRLogManager.declareResourceReadEnd();
            }

        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }
        return form;
    }
}
