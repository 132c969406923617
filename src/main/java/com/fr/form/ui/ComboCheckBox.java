/*
 * Extends the combo box with multi-selection output settings (delimiter, start and end symbols,
 * and whether values go back as an array or a string), which it sends in the client config and
 * persists in an RAAttr XML tag. Its filterAndPutData splits the filter on the delimiter: one
 * piece is matched loosely with isMatch, several pieces are matched exactly, and paging still goes
 * through the inherited putNotEmptyData.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 带checkbox的下拉列表
 *
 */
public class ComboCheckBox extends ComboBox {

    private String delimiter = ",";
    private String startSymbol = "";
    private String endSymbol = "";
    /**
     * Stored inverted from the public returnString property; isReturnString and setReturnString
     * negate it.
     */
    private boolean returnArray = true;

    public String getDelimiter() {
        return this.delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getStartSymbol() {
        return this.startSymbol;
    }

    public void setStartSymbol(String startSymbol) {
        this.startSymbol = startSymbol;
    }

    public String getEndSymbol() {
        return this.endSymbol;
    }

    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }

    public boolean isReturnString() {
        return !this.returnArray;
    }

    public void setReturnString(boolean returnString) {
        this.returnArray = !returnString;
    }

    public String getXType() {
        return "combocheckbox";
    }

    /**
     * An empty delimiter or symbol is left out of the config, and returnArray is only sent when
     * true, so a false value shows as the key's absence.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator ca) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, ca);
        if (!StringUtils.isEmpty(this.delimiter)) {
            jo.put("delimiter", this.delimiter);
        }
        if (this.returnArray) {
            jo.put("returnArray", true);
        }
        if (!StringUtils.isEmpty(this.startSymbol)) {
            jo.put("startSymbol", this.startSymbol);
        }
        if (!StringUtils.isEmpty(this.endSymbol)) {
            jo.put("endSymbol", this.endSymbol);
        }
        return jo;
    }

    protected void filterAndPutData(Calculator ca, JSONArray json, int limitIndex, int startIndex, String filter) throws Exception {

        Iterator iterator = mvList.entrys(ca);
        Set<Dictionary.MV> repeatMap = new HashSet<Dictionary.MV>();
        int[] counter = { 0 };
        int i = 0;
        // String.split treats the delimiter as a regular expression and drops trailing empty
        // pieces; an empty filter yields one empty piece, which isMatch matches against every
        // entry because indexOf("") is 0.
        String[] fs = filter == null ? new String[0] : filter.split(delimiter);

        List fsList = Arrays.asList(fs);
        while (iterator.hasNext()) {

            Dictionary.MV mv = (Dictionary.MV) iterator.next();
            // 已取够所需条数时停止遍历

            if (limitIndex != 0 && i >= limitIndex) {
                break;
            }
            Object model = mv.getModel();

            Object view = mv.getView();

            String modelJSONString = FieldEditor.toJSONString(model);
            String viewJSONString = FieldEditor.toJSONString(view);

            // 单个过滤条件做模糊匹配，多个则按分隔后的值精确匹配，没有则不过滤
            if (fs.length == 1) {

                if (isMatch(modelJSONString, fs[0]) || isMatch(viewJSONString, fs[0])) {
                    i += putNotEmptyData(json, startIndex, mv, repeatMap, model, view, viewJSONString, counter);
                }
            } else if (fs.length > 1) {

                if (fsList.contains(modelJSONString) || fsList.contains(viewJSONString)) {
                    i += putNotEmptyData(json, startIndex, mv, repeatMap, model, view, viewJSONString, counter);
                }
            } else {

                i += putNotEmptyData(json, startIndex, mv, repeatMap, model, view, viewJSONString, counter);
            }

        }

    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("RAAttr")) {
                // Each attribute falls back to the field's current value when absent.
                this.returnArray = reader.getAttrAsBoolean("isArray", this.returnArray);

                this.delimiter = reader.getAttrAsString("delimiter", this.delimiter);

                this.startSymbol = reader.getAttrAsString("start", this.startSymbol);

                this.endSymbol = reader.getAttrAsString("end", this.endSymbol);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("RAAttr");
        // When returnArray is true the tag is written with no attributes, so reading it back keeps
        // each field's current value; the delimiter attribute is also skipped when it is the
        // default ",".
        if (!this.returnArray) {
            if (!",".equals(this.delimiter)) {
                writer.attr("delimiter", this.delimiter);
            }
            writer.attr("isArray", this.returnArray);

            if (!StringUtils.isEmpty(this.startSymbol)) {
                writer.attr("start", this.startSymbol);
            }
            if (!StringUtils.isEmpty(this.endSymbol)) {
                writer.attr("end", this.endSymbol);
            }
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        // Compares delimiter and returnArray but not the start and end symbols.
        return obj instanceof ComboCheckBox
            && ComparatorUtils.equals(this.delimiter, ((ComboCheckBox) obj).delimiter)
            && this.returnArray == ((ComboCheckBox) obj).returnArray
            && super.equals(obj);
    }
}
