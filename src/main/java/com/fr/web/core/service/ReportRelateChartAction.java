/*
 * Shared helpers for actions that drive report-to-chart linkage, all working against
 * ChartWebSource entries keyed by session ID. One helper pulls a cached ChartHyperlink for the
 * session. Another builds a Calculator whose pushed namespace holds the merged report, session and
 * request parameters. A third refreshes cached chart painters and chart data, then writes the
 * changed charts to the response as JSON.
 */
package com.fr.web.core.service;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.web.ChartHyperlink;
import com.fr.chart.web.ChartWebSource;
import com.fr.chart.web.EChartPaintUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于处理模板与图表联动时操作Action的基类
 */
public abstract class ReportRelateChartAction {

    /**
     * 从当前session repo2SessionMap获取模板联动下钻
     *
     * @param request 请求
     * @param idInfo  idInfo
     * @return 联动超链对象
     */

    protected ChartHyperlink getChartHyperlinkFromRepoWithHttpRequest(HttpServletRequest request, SessionIDInfor idInfo) {
        //获取repo key
        String repoKey = WebUtils.getHTTPRequestParameter(request, "ChartHyperlink_ID");
        // The cached source for this session and repo key must be a Map holding the hyperlink
        // under ChartHyperlink_Value; any other object, or no entry, gives null.
        Object object = ChartWebSource.getChartSource(idInfo.getSessionID(), repoKey);
        if (object instanceof Map) {
            Map map = (Map) object;
            return (ChartHyperlink) map.get("ChartHyperlink_Value");
        }
        return null;
    }

    /**
     * Later putAll calls overwrite earlier keys, so request-level session parameters beat execute
     * parameters, which beat the report's own. For example, a=1 in the report and a=2 in the
     * request leaves a=2 in the namespace. The puts go into the map the repository returns.
     */
    protected Calculator createCalculatorFormRepo(HttpServletRequest request, HttpServletResponse response, SessionIDInfor sessionIDInfo, Repository repo) {
        //获取执行中参数,当前执行模板中设置的参数
        Map parameterMap = repo.getReportParameterMap();
        //原始请求中的参数也加入
        parameterMap.putAll(sessionIDInfo.getParameterMap4Execute());
        //重要参数也加入
        parameterMap.putAll(WebUtils.parameters4SessionIDInfor(request));
        final Calculator calculator = sessionIDInfo.createSessionCalculator(request, response);
        //存储下钻的相关信息,例如参数
        final NameSpace nameSpace = createNameSpaceFromParaMeterMap(parameterMap);
        calculator.pushNameSpace(nameSpace);
        return calculator;
    }

    //通过存储下钻的信息生成相应的命名空间
    private NameSpace createNameSpaceFromParaMeterMap(Map parameterMap) {
        final Iterator iterator = parameterMap.entrySet().iterator();
        java.util.List list = new ArrayList();
        while (iterator.hasNext()) {
            final Map.Entry me = (Map.Entry) iterator.next();
            // Each entry becomes a Parameter named by the key's toString, so every key must be
            // non-null.
            list.add(new Parameter(me.getKey().toString(), me.getValue()));
        }
        return ParameterMapNameSpace.create((ParameterProvider[]) list.toArray(new ParameterProvider[list.size()]));
    }

    //根据ChartPainter与图表的模板联动渲染数据从模板缓存中刷新相应的Painter、并通过响应返回给前台；
    protected void writeOutChartRelateJS(HttpServletResponse response, Repository repo, ChartPainter chartPainter) throws JSONException, IOException {
        // With no painter, nothing is written to the response.
        if (chartPainter == null) {
            return;
        }
        //将新生成的ChartPainter替换
        if (ChartWebSource.containsChartSource(repo.getSessionID(), "ChartPainter__" + chartPainter.getID())) {
            // The cached painter is updated in place rather than replaced: its named objects are
            // cleared, its size is copied, and each new glyph is added under its name. Later
            // lookups of ChartPainter__<id> therefore see the new glyphs.
            Object object = ChartWebSource.getChartPainter(repo.getSessionID(), "ChartPainter__" + chartPainter.getID());
            if (object instanceof ChartPainter) {
                ChartPainter oldPainter = (ChartPainter) object;
                oldPainter.removeAllNameObject();
                oldPainter.setWidth(chartPainter.getWidth());
                oldPainter.setHeight(chartPainter.getHeight());
                //将新生成的图形复制到缓存中已存在的同名ChartPainter
                for (int i = 0; i < chartPainter.getGlyphCount(); i++) {
                    oldPainter.addNamedGlyph(chartPainter.getGlyphName(i), chartPainter.getGlyph(i));
                }
            }
        }

        java.util.List<Object> resultList = new ArrayList<Object>();
        //检查需要更新的图表,并更新其图表数据
        for (int i = 0; i < chartPainter.getGlyphCount(); i++) {
            // Only ChartGlyph entries are refreshed. The key appends the glyph index so that two
            // charts in one painter stay distinct; for example, painter p1 and index 2 give
            // p1__index__2.
            if (chartPainter.getGlyph(i) instanceof ChartGlyph) {
                // 重复键名冲突根据索引确定
                String chartKey = chartPainter.getID() + "__index__" + i;
                // Charts with no existing cache entry under that key are skipped and left out of
                // the response.
                if (!ChartWebSource.containsChartSource(repo.getSessionID(), chartKey)) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", chartKey);
                //替换之前的数据
                Map tableData = EChartPaintUtils.chartGlyph2JSMap((ChartGlyph) chartPainter.getGlyph(i), chartPainter.getWidgetDependenced(), chartPainter.getWidth(), chartPainter.getHeight(), repo);
                jsonObject.put("chartAttr", tableData.get("chartAttr"));
                // The cache keeps the whole converted map, while the response carries only its
                // chartAttr part.
                ChartWebSource.putChartSource(repo.getSessionID(), chartKey, tableData);
                resultList.add(jsonObject);
            }
        }

        JSONObject modifyRelationData = new JSONObject();
        // The body is {"relateChartList":[{id, chartAttr}, ...]}, with an empty list when no chart
        // matched.
        modifyRelationData.put("relateChartList", resultList.toArray());

        PrintWriter printWriter = WebUtils.createPrintWriter(response);
        printWriter.print(modifyRelationData);
        printWriter.flush();
        printWriter.close();
    }
}
