/*
 * Serves the fixed demo HTML template for the "wd" operation, with no session ID needed.
 */
package com.fr.web.core.service;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WidgetDemoService  extends NoSessionIDService {

    @Override
    public String actionOP() {
        return "wd";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String suffix) throws Exception {
        WebUtils.dealWithTemplate("/com/fr/web/core/js/demo/demo.html", res);
    }

}
