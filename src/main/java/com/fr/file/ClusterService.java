/*
 * Describes one cluster node: its ip, port, service name and web application name, plus flags
 * telling whether it is this node and whether it is the main node. It round-trips through XML.
 * readXML takes the isSelf and isMain attributes and then one trimmed child element per call,
 * while writeXML emits the same attribute and tag names. clone gives an independent copy because
 * every field is a String or a boolean.
 */
package com.fr.file;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class ClusterService implements XMLable {

    /**
     * Each string field stays null until a setter or a matching XML element sets it.
     */
    private String ip = null;
    private String port = null;
    private String serviceName = null;
    private String WebAppName = null;
    private boolean isSelf = false;
    private boolean isMain = false;

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean isMain) {
        this.isMain = isMain;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return this.port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * 读取XML
     *
     * @param reader    XML读取器
     */
    public void readXML(XMLableReader reader) {
        // Missing isSelf or isMain attributes default to false.
        if (reader.isAttr()) {
            setSelf(reader.getAttrAsBoolean("isSelf", false));
            setMain(reader.getAttrAsBoolean("isMain", false));
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String tagValue;
            if ("ip".equals(tagName)) {
                // A tag with no element value leaves the field unchanged; the element text is
                // trimmed before it is stored.
                if ((tagValue = reader.getElementValue()) != null) {
                    this.setIp(tagValue.trim());
                }
            } else if ("port".equals(tagName)) {
                if ((tagValue = reader.getElementValue()) != null) {
                    this.setPort(tagValue.trim());
                }
            } else if ("ServiceName".equals(tagName)) {
                if ((tagValue = reader.getElementValue()) != null) {
                    this.setServiceName(tagValue.trim());
                }
            } else if ("WebAppName".equals(tagName))  {
                if ((tagValue = reader.getElementValue()) != null) {
                    this.setWebAppName(tagValue.trim());
                }
            }
        }
    }

    /**
     * 写入XML
     *
     * @param writer    XML输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the four children in the order ServiceName, ip, port, WebAppName, with the same
        // case-sensitive tag names that readXML matches.
        writer.startTAG("ClusterService")
                .attr("isSelf", isSelf)
                .attr("isMain", isMain)
                .startTAG("ServiceName")
                .textNode(serviceName)
                .end()
                .startTAG("ip")
                .textNode(ip)
                .end()
                .startTAG("port")
                .textNode(port)
                .end()
                .startTAG("WebAppName")
                .textNode(WebAppName)
                .end()
                .end();
    }

    /**
     * 克隆对象
     *
     * @throws CloneNotSupportedException 不支持克隆时抛出
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields one by one; strings are immutable, so the copy shares
        // nothing that can change.
        return (ClusterService) super.clone();
    }

    public String getWebAppName() {
        return WebAppName;
    }

    public void setWebAppName(String webAppName) {
        WebAppName = webAppName;
    }
}
