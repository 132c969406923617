/*
 * A hyperlink that opens a chart in a pop-up dialog. When its script is built, the link caches
 * itself in ChartWebSource for the current session under a per-link id. It then fills a script
 * template with the command, that id, the parameter string and a success callback that shows an
 * iframe dialog. The dialog title and an optional ChartCollection are the link's own state: they
 * are written to and read from XML under a PopChart element and compared in equals.
 */
package com.fr.chart.web;

import com.fr.base.TemplateUtils;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 弹出图表
 */
public class ChartHyperPoplink extends ChartHyperlink {
    private static final long serialVersionUID = 8024209654350751479L;

    /**
     * Empty by default, and read back as empty when the XML attribute is absent.
     */
    private String chartDigTitle = "";
    private ChartCollection chartCollection;
    /**
     * Transient, so a deserialized link gets a fresh id when actionJS first runs; the dashes are
     * replaced with underscores.
     */
    private transient String ID = UUID.randomUUID().toString().replaceAll("-", "_");

    /**
     * 设置图表标题
     *
     * @param chartDigTitle 标题
     */
    public void setChartDigTitle(String chartDigTitle) {
        this.chartDigTitle = chartDigTitle;
    }

    /**
     * 返回图表标题
     *
     * @return 图表标题
     */
    public String getChartDigTitle() {
        return chartDigTitle;
    }

    public String getChartOpCmd() {
        return ChartCmdOpConstants.POP_CHART;
    }

    @Override
    public boolean isRealeted() {
        return false;
    }
    
    public void setChartCollection(ChartCollection chartCollection) {
        this.chartCollection = chartCollection;
    }

    public ChartCollection getChartCollection() {
        return this.chartCollection;
    }

    protected String actionJS(Repository repository) {
        // The map holds a reference to this link under CHARTHYPERLINK_VALUE, so the cache entry is
        // the live object.
        Map dataMap = new HashMap();
        dataMap.put(ChartCmdOpConstants.CHARTHYPERLINK_VALUE, this);
        if (ID == null) {
            ID = UUID.randomUUID().toString().replaceAll("-", "_");
        }
        // The same id is used on every call, so repeated rendering overwrites one cache entry per
        // link and session; e.g. id "a_b" gives the key "ChartHyperlink__a_b".
        String tempID = "ChartHyperlink__" + ID;
        ChartWebSource.putChartSource(repository.getSessionID(), tempID, dataMap);
        Map paraMap = new HashMap();
        paraMap.put("chartCMD", this.getChartOpCmd());
        paraMap.put("sourceID", tempID);
        // A failure while building the parameter string is only logged; paraPath is then absent
        // from the map and the template is rendered without it.
        try {
            paraMap.put("paraPath", this.createParaPath(repository));
        } catch (Exception err) {
            FRLogger.getLogger().error("Error in Pop Chart Para");
        }
        paraMap.put("successFunction", getSuccessFunction(repository));
        try {
            // The template is read as GBK; if reading or rendering fails, the error is logged and
            // an empty script is returned.
            String para = TemplateUtils.readTemplate2String("/com/fr/chart/web/chartHyperlinkJS.tpl", "GBK");
            return TemplateUtils.renderParameter4Tpl(para, paraMap);

        } catch (Exception err) {
            FRLogger.getLogger().error("Error in HyperlinkJS.");
        }
        return "";
    }

    /**
     * 获取成功事件
     * @param repository 服务器环境
     * @return 事件代码
     */
    private String getSuccessFunction(Repository repository){

        // The repository argument is not used; the callback just passes the returned iframe script
        // to FR.showIframeDialog.
        return "success:function(popIframeJS){" +
                "(FR).showIframeDialog(popIframeJS)}";

    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The superclass has already been offered this node; here only a child named PopChart is
        // handled.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("PopChart") == false) {
                return;
            }
            this.setChartDigTitle(reader.getAttrAsString("title", ""));
            // Inside PopChart, only a ChartCollection child replaces the collection; other
            // children are ignored.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "ChartCollection".equals(reader.getTagName())) {
                        setChartCollection((ChartCollection) reader.readXMLObject(new ChartCollection()));
                    }
                }
            });
        }

    }

    public void writeXML(com.fr.stable.xml.XMLPrintWriter writer) {
        // Nesting is JavaScript, then the superclass content, then PopChart with an optional
        // ChartCollection, closed by the three end calls in reverse order.
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());

        super.writeXML(writer);
        writer.startTAG("PopChart").attr("title", this.getChartDigTitle());
        if (getChartCollection() != null) {
            writer.startTAG("ChartCollection");
            getChartCollection().writeXML(writer);
            writer.end();
        }
        writer.end();
        writer.end();
    }

    /**
     * Two pop links are equal when their titles and collections match; unlike
     * ChartHyperRelateLink, superclass state is not compared.
     */
    public boolean equals(Object obj) {

        return obj instanceof ChartHyperPoplink
                && ComparatorUtils.equals(((ChartHyperPoplink) obj).getChartDigTitle(), this.getChartDigTitle())
                && ComparatorUtils.equals(((ChartHyperPoplink) obj).getChartCollection(), this.getChartCollection());
    }

}
