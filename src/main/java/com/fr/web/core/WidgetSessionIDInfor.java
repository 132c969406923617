/*
 * Session information that can also resolve a Widget from an HTTP request and response; subclasses
 * supply how.
 */
package com.fr.web.core;

import com.fr.form.ui.Widget;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WidgetSessionIDInfor extends SessionIDInfor {
    private static final long serialVersionUID = 1L;

    public abstract Widget inspectWidget(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
