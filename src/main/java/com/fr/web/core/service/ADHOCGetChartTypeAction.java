/*
 * Returns a JSON array describing the first browser chart types, at most five. The array is passed
 * through TemplateUtils.render with a calculator that holds the locale.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.chart.chartattr.ChartFactory;
import com.fr.chart.chartattr.ChartInternationnalNameContentBean;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 获得图表类型名字的action
 *
 */
public class ADHOCGetChartTypeAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_chart_type";
    }

    /*
     * 获得图表类型名字的方法
     * @param  req 请求
     * @param  res 响应
     * @throws  Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter out = WebUtils.createPrintWriter(res);
        JSONArray ja = new JSONArray();
        ChartInternationnalNameContentBean[] subNames = ChartFactory.getAllChartNames4Browser();
        Calculator c = Calculator.createCalculator();
        // When there is no request, the locale falls back to the context's default locale.
        c.set("__locale__", req == null ? FRContext.getLocale() : req.getLocale());
        // With eight names only indexes 0 to 4 are sent; with three names all three are sent.
        for (int i = 0; i < subNames.length && i < 5; i++) {
            ja.put(subNames[i].createJSON());
        }

        out.print(TemplateUtils.render(ja.toString(), c));
        out.flush();
        out.close();
    }
}
