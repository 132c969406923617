/*
 * Embedded frame widget pointing at a source URL with named parameters and scroll-bar flags.
 * createJSONData evaluates each parameter, formulas included, against the request's parameters and
 * may append a privilege marker. createSourceResult builds the full frame URL from src and the
 * parameters and keeps the first one as controlSrc, which createJSONConfig then sends as
 * "controlAttr". The widget does not report itself as an editor and exposes no events.
 */
package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

public class IframeEditor extends FieldEditor {

    public static final String XML_TAG = "Iframe";

    private String src;
    /**
     * May be null; getParameters and the loops treat null as no parameters.
     */
    private ParameterProvider[] parameters;
    private boolean overflowx = true;
    private boolean overflowy = true;
    private String controlSrc;

    public IframeEditor() {
    }

    public IframeEditor(String src) {
        this.src = src;
    }

    /**
     * FieldEditor returns true here; this widget reports false.
     */
    public boolean isEditor() {
        return false;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public boolean isOverflowx() {
        return overflowx;
    }

    public void setOverflowx(boolean overflowx) {
        this.overflowx = overflowx;
    }

    public boolean isOverflowy() {
        return overflowy;
    }

    public void setOverflowy(boolean overflowy) {
        this.overflowy = overflowy;
    }

    public ParameterProvider[] getParameters() {
        return parameters == null ? new ParameterProvider[0] : parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters;
    }

    public String getXType() {
        return "iframe";
    }

    public String[] supportedEvents() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public JSONArray createJSONData(SessionIDInfor infor, Calculator calculator, HttpServletRequest req) throws Exception {
        JSONArray ja = super.createJSONData(infor, calculator, req);
        // Pushes the request's execution parameters so parameter formulas can refer to them.
        calculator.pushNameSpace(ParameterMapNameSpace.create(infor.getParameterMap4Execute()));
        for (int i = 0, len = parameters == null ? 0 : parameters.length; i < len; i++) {
            Object val = parameters[i].getValue();
            if (val instanceof Formula) {
                val = calculator.evalValue(((Formula) val).getContent());
            }
            // Strings and FArray values are CJK-encoded before being sent; each parameter becomes
            // a one-entry object mapping its name to the value.
            if (val instanceof String) {
                val = CodeUtils.cjkEncode((String) val);
            } else if (val instanceof FArray) {
                val = ((FArray) val).cjkEncode();
            }
            ja.put(new JSONObject().put(parameters[i].getName(), val));
        }
        checkPrivilege(ja, req);
        return ja;
    }


    private JSONArray checkPrivilege(JSONArray ja, HttpServletRequest request) {
        try {
            PrivilegeVote vote = PrivilegeFilterRegister.doPrivilegeFilter(request);
            // A null or permitting vote leaves the array unchanged; a denial appends an object
            // that stays empty unless src is set and an embedded reportlet is detected.
            if (vote != null && !vote.isPermitted()) {
                JSONObject privilegeJo = new JSONObject();
                if (StringUtils.isNotEmpty(src) && isEmbeddedParaInside()) {
                    // The key is the current time's toString with spaces removed, registered in
                    // remoteWebPreview under itself and sent as fr_check_url.
                    String timeStamp = Calendar.getInstance().getTime().toString().replaceAll(" ", "");
                    try {
                        privilegeJo.put("fr_check_url", timeStamp);
                    } catch (JSONException jsonEx) {
                        FRContext.getLogger().error(jsonEx.getMessage());
                    }
                    PrivilegeFilterManager.remoteWebPreview.put(timeStamp, timeStamp);
                }
                ja.put(privilegeJo);
            }
        } catch (Exception e) {
            // Any failure during the check is logged and the array is returned as built so far.
            FRContext.getLogger().error(e.getMessage());
        }
        return ja;
    }

    /**
     * True when a parameter is named "reportlet", otherwise decided by Utils.isEmbeddedParameter
     * on src.
     */
    private boolean isEmbeddedParaInside() {
        for (int i = 0, len = parameters == null ? 0 : parameters.length; i < len; i++) {
            if ("reportlet".equals(parameters[i].getName())) {
                return true;
            }
        }

        return Utils.isEmbeddedParameter(src);
    }

    public JSONObject createJSONConfig(Repository ri, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(ri, c);
        if (StringUtils.isNotBlank(src)) {
            try {
                jo.put("src", TemplateUtils.render(src));
                // controlSrc is set only by createSourceResult, so controlAttr carries the frame
                // URL only once that method has run.
                jo.put("controlAttr", controlSrc);
            } catch (Exception ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
        }
        jo.put("showOverFlowX", isOverflowx());
        jo.put("showOverFlowY", isOverflowy());
        return jo;
    }

    public void createSourceResult(Calculator calculator, JSONObject jsonRes) {
        try {
            String template = TemplateUtils.render(src);
            if (src == null) {
                return;
            }
            for (int i = 0, len = parameters == null ? 0 : parameters.length; i < len; i++) {
                Object val = parameters[i].getValue();
                if (val instanceof Formula) {
                    val = calculator.evalValue(((Formula) val).getContent());
                }

                if (val instanceof String) {
                    val = CodeUtils.cjkEncode((String) val);
                } else if (val instanceof FArray) {
                    val = ((FArray) val).cjkEncode();
                }

                // Adds "?" when the URL has none and "&" between pairs: src "a.jsp" with x=1 and
                // y=2 gives "a.jsp?x=1&y=2", and "a.jsp?k=v" gives "a.jsp?k=v&x=1&y=2".
                if (template.indexOf("?") == -1) {
                    template += "?";
                }
                template += (template.endsWith("?") ? "" : "&") + parameters[i].getName() + "=" + Utils.objectToString(val);
            }
            // Stored under the upper-cased widget name, or under "" when widgetName is null;
            // controlSrc keeps the first URL built.
            jsonRes.put(widgetName != null ? widgetName.toUpperCase() : "", template);
            if (controlSrc == null) {
                controlSrc = template;
            }

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (reader.getTagName().equals(XML_TAG)) {
                this.src = reader.getAttrAsString("src", null);
                // Missing overflow attributes default to true, matching the field defaults.
                setOverflowx(reader.getAttrAsBoolean("overflowx", true));
                setOverflowy(reader.getAttrAsBoolean("overflowy", true));
            } else if ("Parameters".equals(reader.getTagName())) {
                setParameters(BaseXMLUtils.readParameters(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The Iframe element, overflow flags included, is written only when src is non-blank;
        // parameters are written every time, possibly as an empty array.
        if (StringUtils.isNotBlank(src)) {
            writer.startTAG(XML_TAG).attr("src", src).attr("overflowx", isOverflowx()).
                    attr("overflowy", isOverflowy()).end();
        }

        StableXMLUtils.writeParameters(writer, getParameters());
    }


    public boolean equals(Object obj) {
        // Parameter arrays are compared through ComparatorUtils, so two null arrays count as
        // equal.
        return obj instanceof IframeEditor && super.equals(obj) &&
                ComparatorUtils.equals(src, ((IframeEditor) obj).src)
                && isOverflowx() == ((IframeEditor) obj).isOverflowx()
                && isOverflowy() == ((IframeEditor) obj).isOverflowy()
                && ComparatorUtils.equals(parameters, ((IframeEditor) obj).parameters);
    }
}
