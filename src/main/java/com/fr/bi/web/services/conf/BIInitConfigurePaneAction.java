/*
 * Answers the init_configure_pane command by rendering the configuration page template to the
 * response with an empty parameter map.
 */
package com.fr.bi.web.services.conf;

import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIInitConfigurePaneAction extends AbstractBIConfigureAction {
    public String getCMD(){
        return "init_configure_pane";
    }

    protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.writeOutTemplate("/com/fr/bi/web/html/bi_conf.html", res, new HashMap());
    }
}
