/*
 * Sends the value and text options that fill a panel of chart type icons. The client picks one
 * chart category with the integer chartcontent parameter, and the reply is an HTML table of icon
 * images for that category's charts, three to a row. The first request for a category builds the
 * table and stores it in iconMap. Later requests for the same index write out the stored Tag
 * without rendering again.
 */
package com.fr.web.core.service;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartFactory;
import com.fr.chart.chartattr.ChartIcon4ADHOC;
import com.fr.chart.chartattr.ChartInternationnalNameContentBean;
import com.fr.chart.chartattr.MeterPlot;
import com.fr.general.FRFont;
import com.fr.stable.html.Tag;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ADHOCNoneSessionIDInfor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Dimension;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 获得图表图片
 *
 */
public class ADHOCGetChartIconAction extends ActionNoSessionCMD {

    // map < Long , Tag> 每次都读会重 耗内存 耗时间 所以弄个map作缓存
    private Map iconMap = new HashMap();

    public String getCMD() {
        return "ac_chart_icon";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "chartcontent"));

        // The cache key is the index boxed as a Long. The map belongs to this action instance, so
        // every request handled by it reads the same built tables.
        Tag icons = (Tag)iconMap.get(new Long(index));
        if (icons == null) {// 如果没有 则去生成
            ChartInternationnalNameContentBean[] subNames = ChartFactory.getAllChartNames();
            // Only indexes inside the range of chart names are built and cached.
            if (index > -1 && index < subNames.length) {
                icons = new Tag("table");

                RepositoryDeal repoDeal = new RepositoryDeal(req, ADHOCNoneSessionIDInfor.getInstance(), 96);
                Chart[] charts = ChartFactory.getChartTypes(index);
                // 一排图表数量
                final int columnCount = 3;
                // With 7 charts, i takes 0, 3 and 6. The inner test i < length - j lets j run 0..2
                // in the first two rows but only 0 in the last, giving rows of 3, 3 and 1 cells.
                for (int i = 0; i < charts.length; i += columnCount) {
                    // 每columnCount就是一行
                    Tag tr = new Tag("tr");
                    // 每条图表图标
                    for (int j = 0; j < columnCount && i < (charts.length - j); j++) {
                        // The title, legend, data sheet font and meter tick labels are changed on
                        // the clone, not on the array entry returned by ChartFactory.
                        Chart c = (Chart)charts[i + j].clone();
                        c.setTitle(null);
                        c.getPlot().setLegend(null);
                        if (c.getPlot().getDataSheet() != null) {
                            c.getPlot().getDataSheet().setFont(FRFont.getInstance("SimSun", 0, 1.0F));
                        }
                        if (c.getPlot() instanceof MeterPlot) {
                            ((MeterPlot)c.getPlot()).getMeterStyle().setTickLabelsVisible(false);
                        }

                        ChartIcon4ADHOC icon = new ChartIcon4ADHOC(c);
                        Tag imageTag = BaseHTMLWriterUtils.createImageTag4RepoWithoutCheckVml(icon.createIconImage(),
                                new Dimension(icon.getIconWidth(), icon.getIconHeight()), repoDeal);
                        // The div id is the chart's position i + j within the category, so the
                        // second cell of the second row gets id 4.
                        Tag td = new Tag("td").sub(new Tag("div").cls("fr-adanaly-chart-list")
                                .attr("id", (i + j) + "").sub(imageTag));
                        tr.sub(td);
                    }
                    icons.sub(tr);
                }
                iconMap.put(new Long(index), icons); // 生成后缓存
            }
        }

        icons.writeHtml(out);
        out.flush();
        out.close();
    }
}
