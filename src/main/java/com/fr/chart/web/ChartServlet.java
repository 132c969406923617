/*
 * Servlet entry point that starts ChartModule by giving its class name to the base servlet.
 */
package com.fr.chart.web;

import com.fr.web.BaseServlet;

/**
 * 主servlet
 */
public class ChartServlet extends BaseServlet {

    private static final long serialVersionUID = 5544516869120339753L;

    @Override
    public String moduleToStart() {
        return ChartModule.class.getName();
    }

}
