/*
 * Turns a chart painter's glyphs into a JSON description for a web page, choosing per chart
 * between script drawing and a server-rendered image. The public entry `createJSon4ChartPainter`
 * goes through `paintTag` to `chartPainter2JSArray`. For script drawing, a string map of chart
 * attributes is built and stored in `ChartWebSource` under an ID that a generated URL later asks
 * for. Otherwise the chart is rendered to an image checked out into the repository, plus an HTML
 * image map carrying hot hyperlinks and tooltips. Hyperlink formula parameters are evaluated per
 * data point against the session's parameters before the links are written.
 */
package com.fr.chart.web;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.VT4FR;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 填充图的绘制 输出Json数据
 */
public class EChartPaintUtils {
    /**
     * 将图表对应的Painter传入，返回Json数据
     * @param painter 图表的painter
     * @param session session
     * @param width 宽度
     * @param height 高度
     * @return Json数据
     */
    public static JSONObject createJSon4ChartPainter(ChartPainter painter, Repository session, int width, int height) {
        JSONObject o = new JSONObject();
        return paintTag(painter, session, width, height, o);
    }

    /**
     * The UUID suffix is appended to whatever ID the painter already has, so a second call on the
     * same painter stacks another suffix; every ID built later in this call (web ID, per-glyph
     * chart IDs) derives from it.
     */
    private static JSONObject paintTag(ChartPainter painter, Repository session, int width, int height, JSONObject object) {
        String suffix = UUID.randomUUID().toString();
        // Must run before `chartPainter2JSArray`, since the per-glyph chart IDs are built from the
        // new painter ID.
        painter.setID(painter.getID() + "__"+ suffix);
        try {
            object.put("items", chartPainter2JSArray(painter, session,  width, height));
            object.put("type", "simplechart");
            // The reported size is 4 pixels smaller in each direction than requested, e.g. 400 x
            // 300 becomes 396 x 296.
            object.put("chartWidth", width - 4);
            object.put("chartHeight", height - 4);
            int selectedIndex = painter.getSelectedIndex();
            // An out-of-range selection falls back to the first glyph, e.g. index 5 with 3 glyphs
            // becomes 0; with no glyphs at all it is still 0.
            if (selectedIndex < 0 || selectedIndex >= painter.getGlyphCount()) {
                selectedIndex = 0;
            }
            object.put("selectedIndex", selectedIndex);
            // The same string is both sent to the page and used as the session key for the painter
            // at the next line, so the page can refer back to this painter later.
            String chartPainterWebID = new StringBuffer().append("ChartPainter__").append(painter.getID()).toString();
            object.put("chartpainter_id_web_change_selected", chartPainterWebID);
            ChartWebSource.putChartSource(session.getSessionID(), chartPainterWebID, painter);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return object;
    }

    private static JSONArray chartPainter2JSArray(ChartPainter painter, Repository session, int width, int height) throws JSONException {
        //进行chartpainter转Json数据输出返回
        JSONArray array = new JSONArray();
        // Glyphs that are neither a ChartGlyph nor an Image produce no item, so positions in the
        // array can differ from glyph indexes `i`.
        int count = painter.getGlyphCount();
        for (int i = 0; i < count; i++) {
            JSONObject item = new JSONObject();
            item.put("name", painter.getGlyphName(i));
            //当是ChartGlyph时进行转换,除过填充图之外调用通常的转换
            if (painter.getGlyph(i) instanceof ChartGlyph) {
                ChartGlyph glyph = (ChartGlyph) painter.getGlyph(i);
                item.put("chartJSDraw", glyph.isJSDraw());
                //如果平台支持,并且刚好是填充图的情况,则输出的是JS
                if (isChartSupportCanvas(session, glyph)) {
                    // Built from the glyph index, e.g. painter ID "p__u" and i = 2 give
                    // "p__u__index__2"; the same string is the storage key, the URL parameter and
                    // the in-page ID.
                    String chartJSID = painter.getID() + "__index__" + i;
                    //将对应的chartPlotGlyph转换成Map处理
                    Map jsMap = chartGlyph2JSMap(
                            glyph, painter.getWidgetDependenced(), width, height, session);
                    //便于下次绘制
                    ChartWebSource.putChartSource(session.getSessionID(), chartJSID, jsMap);
                    // The URL carries only the ID; the chart map itself stays in `ChartWebSource`
                    // until that URL is requested.
                    String url = getChartGlyphURL(chartJSID, session);
                    item.put("url", url);
                    item.put("isJS", true);
                    item.put("simpleChartInShowID", chartJSID);
                } else {
                    //普通通常的模板图使用写到session中进行这种处理
                    item.put("url", session.checkoutObject(glyph.toImageWithoutDefaultTitle(width, height, session.getResolution()), "image"));
                    if (isNeedDealHotHyperlink(glyph.getPlotGlyph())) {
                        // The map name comes from the plot glyph's hash code, giving a usemap
                        // value such as "#chart_hotmap_12345" that links the image to the map HTML
                        // below.
                        String mapName = new StringBuffer().append("chart_hotmap_").append(glyph.getPlotGlyph().hashCode()).toString();
                        item.put("usemap", new StringBuffer().append("#").append(mapName).toString());
                        Tag map = dealChartHot(glyph, mapName, session);
                        item.put("mapHtml", map.toHtml());
                    }
                }
                array.put(item);
            } else if (painter.getGlyph(i) instanceof Image) {
                item.put("url", session.checkoutObject(painter.getGlyph(i), "image"));
                array.put(item);
            }
        }
        return array;
    }

    //判断本地是否支持Canvas以及是否支持填充图相关特性.
    private static boolean isChartSupportCanvas(Repository session, ChartGlyph glyph) {
        // Script drawing needs all four conditions; a 3D chart is recognised only by "3D"
        // appearing anywhere in its plot class name.
        return session.getBrowser().supportCanvas()
                && glyph.getPlotGlyph() != null
                //三维图表不使用Canvas
                && glyph.getPlotGlyph().getClass().getName().indexOf("3D") == -1
                && VT4FR.DYNAMIC_CHART.support();
    }

    //生成填充图的链接
    private static String getChartGlyphURL(String chartJSID, Repository session) {
        // The chart ID is CJK-encoded before it goes into the query string.
        String encode_ChartJSID = CodeUtils.cjkEncode(chartJSID);
        //用sessionIDInfor获取sessionID.
        SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(session);
        // Produces "<servlet URL>?op=chart&cmd=writer_out_html&sessionID=<id>&chartID=<encoded
        // ID>", with the session ID read from the repository's SessionIDInfor.
        return new StringBuffer().append(session.getServletURL())
                .append("?" + "op=chart&cmd=writer_out_html&sessionID=" + sessionIDInfor.getSessionID())
                .append("&chartID=").append(encode_ChartJSID).toString();
    }

    /**
     * 将PlotGlyph转换成可写入JS中的Map
     * @param glyph 图表
     * @param webConfigures 配置信息
     * @param width 宽度参数
     * @param height 高度参数
     * @param session session
     * @return json map
     */
    public static Map chartGlyph2JSMap(ChartGlyph glyph, String[] webConfigures, double width, double height, Repository session) {
        PlotGlyph plotGlyph4Chart = glyph.getPlotGlyph();
        //热点超链特殊处理
        if (isNeedDealHotHyperlink(plotGlyph4Chart)) {
            dealChartHot4JS(glyph, session);
        }
        JSONObject chartJSON = null;
        String depends = "";
        // If `toJSONObject` throws, `depends` stays empty; if only the configure serialization
        // throws, the chart JSON already built is replaced by an empty object.
        try {
            chartJSON = glyph.toJSONObject();
            depends = JSONObject.valueToString(webConfigures);
        } catch (JSONException e) {
            FRContext.getLogger().error("ChartGlyph error in toJS");
            chartJSON = new JSONObject();
        }
        // Every value is a string except `autoRefreshTime`, which is stored as an Integer.
        Map map = new HashMap();
        map.put("chartAttr", chartJSON.toString());
        map.put("width", String.valueOf(width));
        map.put("height", String.valueOf(height));
        map.put("cid", UUID.randomUUID().toString());
        map.put("chartBorderSize", String.valueOf(GraphHelper.getLineStyleSize(glyph.getBorderStyle())));
        map.put("dependence", depends);
        // The refresh value goes through text and back, e.g. 30 becomes "30" and then Integer 30.
        map.put("autoRefreshTime", Integer.valueOf(new StringBuffer().append("").append(plotGlyph4Chart.getAutoRefreshPerSecond()).toString()));
        // `Class.toString()` yields "class " followed by the fully qualified class name.
        map.put("type", plotGlyph4Chart.getClass().toString());
        //IE下的地图为1号; 其它情况下js绘图为0号, 否则为1号
        if (glyph.getPlotGlyph() instanceof MapPlotGlyph && session.getBrowser().isIE()) {
            map.put("actionModel", "1");
        } else {
            if (glyph.isJSDraw()) {
                map.put("actionModel", "0");
            } else {
                map.put("actionModel", "1");
            }
        }
        return map;
    }

    //是否需要处理热点超链
    private static boolean isNeedDealHotHyperlink(PlotGlyph plotGlyph) {
        // The null check also lets callers pass `getPlotGlyph()` straight in without checking it
        // first.
        if (plotGlyph == null) {
            return false;
        }
        // A tooltip style alone is not enough: it counts only when its series label is non-empty,
        // while any non-null hyperlink group counts by itself.
        return plotGlyph.getHotHyperLink() != null ||
                (plotGlyph.getHotTooltipStyle() != null
                        && StringUtils.isNotEmpty(plotGlyph.getHotTooltipStyle().getSeriesLabel()));
    }

    private static Tag dealChartHot(ChartGlyph chartGlyph, String mapName, Repository session) {
        PlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
        Tag map = new Tag("map");
        map.attr("name", mapName);
        map.attr("id", mapName);
        // The area counter runs across all categories, e.g. 2 categories by 2 series, all present:
        // the last category's points get ids 0 and 1, the first category's get 2 and 3.
        int index = 0;
        int cate = plotGlyph.getCategoryCount();
        int series = plotGlyph.getSeriesSize();
        //由最后一个Category开始
        for (int i = cate - 1; i >= 0; i--) {
            // Slots for null series stay null and are skipped when the areas are built.
            DataPoint[] dataPoints = new DataPoint[series];
            //将所有系列在当前Category上的数据抽出来成一个对应的DataPoint的数组
            for (int j = 0; j < series; j++) {
                if (plotGlyph.getSeries(j) != null) {
                    dataPoints[j] = plotGlyph.getSeries(j).getDataPoint(i);
                }
            }
            //将值为负的数据点依次向前移动
            for (int j = 0; j < series; j++) {
                for (int k = series - 1; k > j; k--) {
                    if (dataPoints[k] == null || dataPoints[k].isValueIsNull()) {
                        continue;
                    } else {
                        if (dataPoints[k].getValue() < 0) {
                            DataPoint ddp = dataPoints[k];
                            dataPoints[k] = dataPoints[k - 1];
                            dataPoints[k - 1] = ddp;
                        }
                    }
                }
            }
            for (int j = 0; j < series; j++) {
                DataPoint dataPoint = dataPoints[j];
                if (dataPoint == null) {
                    continue;
                }
                // The counter advances even when the point yields no area tag, so area ids can
                // have gaps.
                dealDataPointHot(dataPoint, chartGlyph, index++, map, session);
            }
        }
        return map;
    }

    /**
     * 将对应的dataPoint的数据 进行处理
     * @param dataPoint 数据点
     * @param chartGlyph 对应的chartGlyph
     * @param areaIndex 区域索引
     * @param map 处理后形成的Map
     * @param session session
     */
    private static void dealDataPointHot(DataPoint dataPoint, ChartGlyph chartGlyph, int areaIndex, Tag map, Repository session) {
        PlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
        // A point without an area tag gets no link or tooltip here; the id is set after `sub`
        // because it is the same tag object that was added to the map.
        Tag area = dataPoint.getImageMapAreaTag(chartGlyph);
        if (area != null) {
            map.sub(area);
            area.attr("id", new StringBuffer().append(areaIndex).append("").toString());
            //热点超链
            if (plotGlyph.getHotHyperLink() != null) {
                dealChartHotHyperLink(plotGlyph.getHotHyperLink(), dataPoint, area, session);
            }
            //热点tooltip
            if (plotGlyph.getHotTooltipStyle() != null) {
                dealChartHotTooltip(plotGlyph.getHotTooltipStyle(), dataPoint, area);
            }
        }
    }

    /**
     * Unlike the image path, points are visited series by series in their stored order, with no
     * negative-value reordering and no area tags.
     */
    private static void dealChartHot4JS(ChartGlyph chartGlyph, Repository session) {
        PlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
        int seriesCount = plotGlyph.getSeriesSize();
        //按序依次处理
        for (int i = 0; i < seriesCount; i++) {
            DataSeries series = plotGlyph.getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dataPoint = series.getDataPoint(j);
                //热点超链
                if (plotGlyph.getHotHyperLink() != null) {
                    createDataPointHotHyperLink(plotGlyph.getHotHyperLink(), dataPoint, session);
                }
                //热点tooltip
                if (plotGlyph.getHotTooltipStyle() != null) {
                    dataPoint.createHotTooltip(plotGlyph.getHotTooltipStyle());
                }
            }
        }
    }

    //将文字链转换成JS.
    private static String createDataPointHotHyperLink(NameJavaScriptGroup hotHyperLink, DataPoint dataPoint, Repository session) {
        // Returns null when the group is null or writing it fails; callers treat null as "no
        // link".
        String link = null;
        if (hotHyperLink != null) {
            int size = hotHyperLink.size();
            // All formula parameters are evaluated first, so their results are set before the
            // group is written out.
            for (int j = 0; j < size; j++) {
                JavaScript js = hotHyperLink.getNameHyperlink(j).getJavaScript();
                if (js != null) {
                    dealParameter4Hyperlink(js.getParameters(), dataPoint, session);
                }
            }
            try {
                //将jsGroup写到缓存中
                link = BaseUtils.writeJSLinkContent(hotHyperLink, session);
                //写到dataPoint中
                dataPoint.setHyperlink(link);
            } catch (JSONException e) {
                FRContext.getLogger().error("Error in HyperLink", e);
            }
        }
        return link;
    }

    //下面是 热点超链中的参数计算
    private static void dealParameter4Hyperlink(ParameterProvider[] parametersList, DataPoint dataPoint, Repository session) {
        if (parametersList == null) {
            return;
        }
        int size = parametersList.length;
        for (int i = 0; i < size; i++) {
            // Only Formula parameter values are evaluated; other values are left as they are.
            Object obj = parametersList[i].getValue();
            if (obj instanceof Formula) {
                NameSpace nameSpace = dataPoint.getParas4Hyperlink();
                SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(session);
                // A fresh calculator is created for each formula parameter, with the session
                // parameter map pushed before the data point's names.
                Calculator calculator = sessionIDInfor.createSessionCalculator(session.getHttpServletReques(), null);
                calculator.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute()));
                calculator.pushNameSpace(nameSpace);
                Object value = null;
                try {
                    //去掉公式开头的等号
                    String expression = ((Formula) obj).getContent();
                    // A leading "=" is dropped, e.g. "=A1+1" is evaluated as "A1+1".
                    if (expression.startsWith("=")) {
                        expression = expression.substring(1);
                    }
                    value = calculator.evalValue(expression);
                    ((Formula) obj).setResult(value == null ? "" : value.toString());

                } catch (Exception ex) {
                    // Any failure aborts the whole rendering instead of skipping this link. A null
                    // result is written as an empty string.
                    throw new RuntimeException("error happens at calculating hyperlink formula",ex);
                } finally {
                    // Only the data point's name space is removed, and this happens even when
                    // evaluation throws.
                    calculator.removeNameSpace(nameSpace);
                }
            }
        }
    }

    /**
     * Produces, for example, onclick="FR.doHyperlink(event||window.event, <link>, true)" with a
     * pointer cursor; nothing is added when no link was produced.
     */
    private static void dealChartHotHyperLink(NameJavaScriptGroup hotHyperLink, DataPoint dataPoint, Tag area, Repository session) {
        String link = createDataPointHotHyperLink(hotHyperLink, dataPoint, session);
        if (link != null) {
            area.attr("cursor", "pointer");
            area.attr("onclick", new StringBuffer().append("FR.doHyperlink(event||window.event, ").append(link).append(", true)").toString());
            // The focus handler that blurs the area is added only for browsers reported by
            // `isNoBlurInImage`.
            if (session.getBrowser().isNoBlurInImage()) {
                area.attr("onfocus", "this.blur()");
            }
            // The href makes the area behave as a link without navigating, leaving the click to
            // the onclick handler.
            area.attr("href", "javascript:void(0)");
        }
    }

    /**
     * The tooltip text built from the style and the data point becomes the area's title attribute.
     */
    private static void dealChartHotTooltip(AttrContents hotTooltipStyle, DataPoint dataPoint, Tag area) {
        String tip = dataPoint.createHotTooltip(hotTooltipStyle);
        area.attr("title", tip);
    }
}
