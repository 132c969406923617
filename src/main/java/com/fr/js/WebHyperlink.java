/*
 * Turns a hyperlink setting into a JavaScript call that opens a URL by GET, and reads and writes
 * that setting as XML. actionJS drives createWebPath, which joins four pieces: the encoded URL
 * from createPrefixURL, the parameter object from createParaPath, and the inherited target frame
 * and new-window features. The useCJK and extendParameters flags are read and written by readXML
 * and writeXML, and they decide how createParaPath builds the parameters. equals compares the same
 * three fields plus the inherited state.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class WebHyperlink extends Hyperlink {
    /**
     * Raw URL text; it is rendered and encoded only when the script is built, so the stored form
     * stays as written.
     */
    private String url = "";// 跳转的url
    /**
     * Defaults to true, which is why writeXML writes the CJK tag only when it is false.
     */
    private boolean useCJK = true;
    /**
     * Defaults to false; when true, createParaPath also calls the inherited putExtendParameters
     * after adding the explicit parameters.
     */
    private boolean extendParameters = false;// 是否扩展参数


    public WebHyperlink() {
    }

    public WebHyperlink(String url) {
        this(url, "");
    }

    public WebHyperlink(String url, String target) {
        setURL(url);
        setTargetFrame(target);
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public boolean isUseCJK() {
        return useCJK;
    }

    public void setUseCJK(boolean useCJK) {
        this.useCJK = useCJK;
    }

    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }

    public boolean isExtendParameters() {
        return extendParameters;
    }


    /**
     * Any failure while building the script, such as an element of parameters that is not a
     * Parameter, is logged and becomes an empty string, so callers never see the exception.
     */
    public String actionJS(Repository repo) {
        try {
            return createWebPath(repo);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return "";
    }


    private String createWebPath(Repository repo) throws Exception {
        // The parameter object is appended through its string form without quotes, so it lands in
        // the call as an object literal: FR.doHyperlinkByGet("url", {...}, "target", "features").
        StringBuffer str = new StringBuffer();
        str.append("FR.doHyperlinkByGet");
        str.append("(\"");
        str.append(createPrefixURL(repo));
        str.append("\", ");
        str.append(createParaPath(repo));
        str.append(", \"");
        str.append(getTargetFrame());
        str.append("\", \"");
        str.append(features4NewWindow());
        str.append("\")");
        return str.toString();
    }

    @Override
    protected boolean isPost() {
        return false; // GET
    }

    public String createPrefixURL(Repository repo) throws Exception {
        // The URL is rendered first, then CJK-encoded, then URI-component encoded; this happens
        // whatever useCJK says, since that flag only affects parameters.
        return CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(TemplateUtils.render(getURL())));
    }

    private JSONObject createParaPath(Repository repo) throws Exception {
        JSONObject jo = new JSONObject();
        for (int i = 0; i < this.parameters.length; i++) {
            Parameter hp = (Parameter) this.parameters[i];
            // Parameters whose value is null are left out of the object entirely rather than sent
            // empty.
            if (hp.getValue() != null) {
                jo.put(useCJK ? CodeUtils.cjkEncode(hp.getName()) : hp.getName(), useCJK ? CodeUtils.cjkEncode(hp.valueToString()) : hp.valueToString());
            }
        }
        // Extended parameters are added after the explicit ones and use the same useCJK choice for
        // encoding.
        if (isExtendParameters()) {
            putExtendParameters(repo, jo, useCJK);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads its part first; the tags below are handled only when the reader is
        // on a child node.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String key = reader.getTagName();
            if (key.equals("URL")) {
                String tempURL = null;
                // A blank element leaves the current value, so an empty URL tag keeps the default
                // empty string.
                if (StringUtils.isNotBlank(tempURL = reader.getElementValue())) {
                    setURL(tempURL);
                }
            } else if (key.equals("CJK")) {
                String tempCJK = null;
                if (StringUtils.isNotBlank(tempCJK = reader.getElementValue())) {
                    // Boolean.valueOf gives true only for the text true in any letter case; any
                    // other non-blank text sets false.
                    setUseCJK(Boolean.valueOf(tempCJK).booleanValue());
                }
            } else if (key.equals("extendParameters")) {
                String temp = null;
                if (StringUtils.isNotBlank(temp = reader.getElementValue())) {
                    setExtendParameters(Boolean.valueOf(temp).booleanValue());
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The wrapping JavaScript tag carries the concrete class name, and the inherited content
        // is written before this class's own tags.
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);

        writer.startTAG("URL").textNode(getURL()).end();
        // CJK and extendParameters are written only when they differ from their field defaults,
        // which matches readXML keeping the default when a tag is absent.
        if (!isUseCJK()) {
            writer.startTAG("CJK").textNode(String.valueOf(isUseCJK())).end();
        }

        if (isExtendParameters()) {
            writer.startTAG("extendParameters").textNode(String.valueOf(isExtendParameters())).end();
        }
        // Closes the JavaScript tag opened at the top, after all child tags.
        writer.end();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WebHyperlink)) {
            return false;
        }
        // Equal only when the inherited state and all three fields of this class match.
        return super.equals(obj) &&
                this.useCJK == ((WebHyperlink) obj).useCJK &&
                ComparatorUtils.equals(this.url, ((WebHyperlink) obj).url) &&
                this.extendParameters == (((WebHyperlink) obj).extendParameters);
    }
}
