/*
 * Upload field widget with a target URL and an allowed-types string, sent to the client as "url"
 * and "allowTypes" and stored as attributes of a single FileAttr element. It reports the "file"
 * client type, is not offered on mobile, and adds an upload "callback" event to the inherited
 * ones.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class FileEditor extends FieldEditor {

    public static final String EVENT_UPLOAD_CALLBACK = "callback";
    private String allowTypes;
    private String url;

    public FileEditor() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAllowTypes() {
        return allowTypes;
    }

    public void setAllowTypes(String allowTypes) {
        this.allowTypes = allowTypes;
    }

    @Override
    public String getXType() {
        return "file";
    }

    @Override
    public boolean supportMobile() {
        return false;
    }

    @Override
    public String[] supportedEvents() {
        // Inherited events keep their order and "callback" is appended last.
        String[] superEvents = super.supportedEvents();
        String[] fileEvents = {EVENT_UPLOAD_CALLBACK};
        return ArrayUtils.addAll(superEvents, fileEvents);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileEditor)) {
            return false;
        }
        return super.equals(obj)
                && ComparatorUtils.equals(((FileEditor) obj).allowTypes, this.allowTypes)
                && ComparatorUtils.equals(((FileEditor) obj).url, this.url);

    }

    @Override
    public JSONObject createJSONConfig(Repository ri, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(ri, c);
        // url is sent only when non-blank and allowTypes only when non-empty, so an unset field
        // leaves its key out of the config.
        if (!StringUtils.isBlank(url)) {
            jo.put("url", url);
        }
        if (!StringUtils.isEmpty(allowTypes)) {
            jo.put("allowTypes", allowTypes);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("FileAttr")) {
                Object xIcon = null;
                // A missing url attribute sets url to null; a missing allowTypes attribute leaves
                // the current value untouched.
                setUrl(reader.getAttrAsString("url", null));
                String allowTypes = reader.getAttrAsString("allowTypes", null);
                if (allowTypes != null) {
                    setAllowTypes(allowTypes);
                }
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The FileAttr element is always written, even with no attributes, so reading it back
        // always sets url.
        writer.startTAG("FileAttr");
        if (url != null) {
            writer.attr("url", url);
        }
        if (!StringUtils.isEmpty(allowTypes)) {
            writer.attr("allowTypes", allowTypes);
        }
        writer.end();
    }
}
