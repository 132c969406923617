/*
 * Base for input widgets that carry a blank-allowed flag and a validation error message, adding
 * both to the widget's JSON config and XML form on top of Widget's own handling. readXML and
 * writeXML are paired: a flag or message is written only when it differs from its default, and
 * reading fills it back in. Subclasses extend the event list, JSON data and dependency hooks,
 * which here return empty results. The nested DependenceNameSpace lets a calculator resolve names
 * from a JSON object passed in as text.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.parser.Ambiguity;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public abstract class FieldEditor extends Widget {

    /**
     * Defaults to true; only the false state is persisted and sent to the client.
     */
    protected boolean allowBlank = true;
    protected String errorMessage;

    public FieldEditor() {
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    /**
     * Never returns null: an unset message reads as the empty string.
     */
    public String getErrorMessage() {
        return errorMessage == null ? "" : errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean isEditor() {
        return true;
    }

    /**
     * No dependencies by default; callers get an empty array rather than null.
     */
    public String[] dependence(Calculator calculator) {
        return new String[0];
    }

    public String[] supportedEvents() {
        return new String[]{
                "afterinit",
                "beforeedit",
                "afteredit",
                "stopedit",
        };
    }

    /**
     * Both createJSONData overloads return a fresh empty array; subclasses such as IframeEditor
     * start from it and append entries.
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req) throws Exception {
        return new JSONArray();
    }

    public JSONArray createJSONData(Calculator calculator, HttpServletRequest req) throws Exception {
        return new JSONArray();
    }

    public JSONObject createJSONConfig(Repository ri, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(ri, c);

        // Each key is added only when it carries information: a blank message is skipped, and
        // allowBlank appears only as false.
        if (StringUtils.isNotBlank(errorMessage)) {
            jo.put("errorMsg", errorMessage);
        }
        if (!allowBlank) {
            jo.put("allowBlank", allowBlank);
        }

        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only child elements are examined, after Widget has read its own part.
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("FieldName")) {
                setWidgetName(reader.getElementValue());
            }
            if (reader.getTagName().equals("EMSG")) {
                this.errorMessage = reader.getElementValue();
            }
            // The tag's text is ignored; its presence alone means blanks are disallowed, matching
            // writeXML, which emits the tag only when allowBlank is false.
            if (reader.getTagName().equals("allowBlank")) {
                this.allowBlank = false;
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (StringUtils.isNotBlank(errorMessage)) {
            writer.startTAG("EMSG").textNode(errorMessage).end();
        }
        if (!allowBlank) {
            writer.startTAG("allowBlank").textNode(String.valueOf(allowBlank)).end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // ComparatorUtils compares the messages, so a null errorMessage on either side does not
        // need its own check.
        return obj instanceof FieldEditor
                && super.equals(obj)
                && ComparatorUtils.equals(errorMessage, ((FieldEditor) obj).errorMessage)
                && allowBlank == ((FieldEditor) obj).allowBlank;
    }

    /**
     * Numbers and dates use the JSON library's formatting; anything else is turned into a string
     * and passed through TemplateUtils.render.
     */
    public static String toJSONString(Object obj) throws Exception {
        if (obj instanceof Number) {
            return JSONObject.numberToString((Number) obj);
        }
        if (obj instanceof Date) {
            return JSONObject.date2String((Date) obj);
        }
        return TemplateUtils.render(Utils.objectToString(obj));
     }

    /**
     * Resolves calculator variables from a JSON object whose keys are upper-case names, with or
     * without a "$" prefix.
     */
    public static class DependenceNameSpace extends AbstractNameSpace {

        private JSONObject depJson;

        public DependenceNameSpace(String nodes) {
            // Blank text, text that decodes to something other than a JSON object, or text that
            // fails to parse leaves depJson null, so every lookup returns null; a parse failure is
            // logged.
            if (StringUtils.isNotBlank(nodes)) {
                try{
                    Object jo = BaseUtils.jsonDecode(nodes);
                    if (jo instanceof JSONObject) {
                        depJson = (JSONObject) jo;
                    }
                } catch (JSONException jsonEx) {
                    FRContext.getLogger().error(jsonEx.getMessage(), jsonEx);
                }
            }
        }

        @Override
        public Object getVariable(Object obj, CalculatorProvider calculator) {
            if (depJson != null) {
                if (depJson.length() == 0) {
                    return null;
                }
                // Only cell ranges, ambiguous names and strings are looked up. For "a1", the check
                // passes if "A1" or "$A1" exists; when only "$A1" exists, get("A1") throws and the
                // second get returns the "$A1" entry.
                if (obj instanceof ColumnRowRange || obj instanceof Ambiguity || obj instanceof String) {
                    String s = obj.toString().toUpperCase();
                    if (depJson.has(s) || depJson.has("$" + s)) {
                        try {
                            return depJson.get(s);
                        } catch (JSONException jsonEx) {
                            try {
                                return depJson.get("$" + s);
                            } catch (JSONException e) {
                                FRContext.getLogger().error(jsonEx.getMessage(), jsonEx);
                            }
                        }
                    }
                }
            }
            return null;
        }
    }
}
