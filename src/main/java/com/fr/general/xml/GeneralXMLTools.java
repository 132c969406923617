/*
 * Converts XMLable objects to and from XML, either as a standalone string whose root R tag carries
 * the implementing class name, or as a tagged child inside a larger document. Readers take the
 * class attribute, create that class by reflection with its no-argument constructor, and let the
 * new object fill itself from the reader. Class names are rewritten on both write and read so that
 * data saved under old package names still resolves. Read failures are logged rather than thrown,
 * so callers get null or a partly filled object.
 */
package com.fr.general.xml;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import javax.xml.stream.XMLStreamException;

import java.io.StringWriter;

public class GeneralXMLTools {

    public GeneralXMLTools() {
    }

    public static String writeXMLableAsString(XMLWriter writable) {
        StringWriter sw = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
        writer.startTAG("R");
        // A null writable produces an empty R element with no class attribute, and
        // readStringAsXMLable(String) reads that back as null.
        String className = writable == null ? null : writable.getClass().getName();
        if (StringUtils.isNotBlank(className)) {
            writer.attr("class", className);
        }
        if (writable != null) {
            writable.writeXML(writer);
        }
        // This closes the R tag; the buffer is read only after flush and close so that all output
        // is in it.
        writer.end();//<R>
        writer.flush();
        writer.close();
        return sw.getBuffer().toString();
    }

    /**
     * The caller supplies the instance, so no class attribute is needed; on a parse error the
     * instance is returned as filled so far.
     */
    public static XMLReadable readStringAsXMLable(String content, XMLReadable xmlableTobeFilled) {
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(content);
            reader.readXMLObject(xmlableTobeFilled);
        } catch (XMLStreamException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return xmlableTobeFilled;
    }

    public static XMLReadable readStringAsXMLable(String content) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        XMLableReader reader = null;
        XMLReadable xmlableTobeFilled = null;
        try {
            reader = XMLableReader.createXMLableReader(content);
            // Without a class attribute nothing can be created and the result stays null; the
            // named class must have a public no-argument constructor and implement XMLable.
            String className = reader.getAttrAsString("class", "");
            if (StringUtils.isNotBlank(className)) {
                xmlableTobeFilled = (XMLable) GeneralUtils.classForName(className).newInstance();
                reader.readXMLObject(xmlableTobeFilled);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return xmlableTobeFilled;
    }

    public static void writeXMLable(XMLPrintWriter writer, XMLable lable, String tag) {
        if (lable == null) {
            return;
        }
        String className = lable.getClass().getName();
        //重构后类名不对了
        if (className.startsWith("com.fr.report.web.button")) {
            className = className.replaceAll("com.fr.report.web.button", "com.fr.report.web.ui.impl");
        } else if (className.startsWith("com.fr.main.parameter.UI.CustomParameterUI")) {
            className = "com.fr.main.parameter.UI.FormParameterUI";
        }
        writer.startTAG(tag).attr("class", className);
        lable.writeXML(writer);
        writer.end();
    }

    /**
     * 读取存储的XMLABLE对象
     *
     * @param reader XML流阅读器
     * @return 存储的XMLABLE对象
     */
    public static XMLable readXMLable(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        XMLable lable = null;
        // A tag with no class attribute returns null without logging anything.
        if (className != null) {
            try {
                className = makeCompatibleBecauseOfTransferPackage(className);
                lable = (XMLable) GeneralUtils.classForName(className).newInstance();
                reader.readXMLObject(lable);
            } catch (Exception e) {
                //坏数据再往下传读的时候报错.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return lable;
    }

    /**
     * 包名改变后需要做兼容
     */
    private static String makeCompatibleBecauseOfTransferPackage(String className) {
        if (className != null) {
            // Suffix checks run first, so a class ending in CustomAttr or ConditionAttr is mapped
            // before any prefix rule applies. The condition.Attr rule must stay ahead of the
            // general condition rule: com.fr.chart.condition.AttrX becomes
            // com.fr.chart.base.AttrX, while other condition classes go to chartglyph.
            if (className.endsWith(".CustomAttr")) {
                return "com.fr.chart.chartglyph.CustomAttr";
            }
            if (className.endsWith(".ConditionAttr")) {
                return "com.fr.chart.chartglyph.ConditionAttr";
            }
            if (className.startsWith("com.fr.chart.plot")) {
                return className.replaceAll("com.fr.chart.plot", "com.fr.chart.chartattr");
            }
            if (className.startsWith("com.fr.chart.condition.Attr")) {
                return className.replaceAll("com.fr.chart.condition", "com.fr.chart.base");
            }
            if (className.startsWith("com.fr.chart.condition")) {
                return className.replaceAll("com.fr.chart.condition", "com.fr.chart.chartglyph");
            }
            if (className.startsWith("com.fr.report.poly.PolyBlockAttr")) {
                return className.replaceAll("com.fr.report.poly.PolyBlockAttr", "com.fr.report.stable.PolyBlockAttr");
            }
        }
        return className;
    }
}
