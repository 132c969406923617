/*
 * Base for links that refresh another chart when clicked. The script calls
 * FR.chart_Change_Parameter with the target kind chosen by the subclass, the related chart's name
 * and the parameter string. The target name is stored in XML as a realateName element. It is
 * compared in equals after the superclass check.
 */
package com.fr.chart.web;

import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 联动图表 即: 图表A—>图表B, 图表A点击后, 刷新图表B.
 */
public abstract class ChartHyperRelateLink extends ChartHyperlink {
    private static final long serialVersionUID = -3703142761449130123L;

    /**
     * May stay null; actionJS then writes the text null as the name.
     */
    private String relateCCName; // 关联的图表

    public abstract boolean isRealtedCell();

    @Override
    public boolean isRealeted() {
        return true;
    }

    /**
     * 设置图表CC名
     *
     * @param relateCCName 图表CC名字
     */
    public void setRelateCCName(String relateCCName) {
        this.relateCCName = relateCCName;
    }

    /**
     * 获取图表CC名
     *
     * @return 名字
     */
    public String getRelateCCName() {
        return relateCCName;
    }


    public String getChartOpCmd() {
        return ChartCmdOpConstants.RELATE_CHART;
    }

    protected String actionJS(Repository repository) {
        StringBuffer javaScript = new StringBuffer();
        javaScript.append("FR.chart_Change_Parameter(");
        if (this.isRealtedCell()) {
            javaScript.append("\"Cells\",");
        } else {
            javaScript.append("\"Float\",");

        }
        // E.g. a float target Chart1 with parameters &a=1 yields
        // FR.chart_Change_Parameter("Float","Chart1","&a=1");
        javaScript.append("\"" + this.getRelateCCName() + "\"," + "\"");

        // If the parameter string cannot be built, the exception is dropped and an empty third
        // argument is emitted.
        try {
            javaScript.append(createParaPath(repository));
        } catch (Exception err) {
        }
        javaScript.append("\");");

        return javaScript.toString();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String relateName = null;
            // realateName is the form writeXML produces; RelatedChart is a second accepted tag.
            if ("realateName".equals(tagName)) {
                relateName = reader.getAttrAsString("realateValue", "");
                this.setRelateCCName(relateName);
            } else if ("RelatedChart".equals(tagName)) {
                if ((relateName = reader.getAttrAsString("", null)) != null || (relateName = reader.getAttrAsString("", null)) != null) {
                    this.setRelateCCName(relateName);
                }
            }
        }


    }


    public void writeXML(com.fr.stable.xml.XMLPrintWriter writer) {
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        // This element is closed at once; the following end closes JavaScript.
        writer.startTAG("realateName").attr("realateValue", this.relateCCName).end();
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof ChartHyperRelateLink
                && super.equals(obj) &&
                ComparatorUtils.equals(((ChartHyperRelateLink) obj).relateCCName, this.relateCCName);
    }

}
