/*
 * A parameter that holds a list of child parameters, filled from a JSON array or from a
 * "Parameters" XML element. Its value is the list written out as a JSON string, because getValue
 * is overridden to convert the list on each call. The children can be changed by name, read back
 * as a JSON object or a name set, written as XML after the base parameter data, and deep-copied by
 * clone.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class MultiFieldParameter extends Parameter {

    public static final String XML_TAG = "MultiFieldParameter";
    private List parameterList = new ArrayList();
    /**
     * Transient, so it is not kept through serialization; getFieldName joins it with the name.
     */
    private transient String processName;

    public MultiFieldParameter() {
        super();
    }

    public MultiFieldParameter(String name) {
        this.setName(name);
    }

    public void setProcessName(String pName) {
        processName = pName;

    }

    public String getProcessName() {
        return processName;
    }

    public String getFieldName() {
        // For a process name "p1" and name "a" this gives "p1.a"; with no process name set, string
        // concatenation gives "null.a".
        return processName + "." + name;
    }

    /**
     * Items with an empty name are skipped; the others are appended to the children already
     * present, since the list is never cleared first.
     */
    public MultiFieldParameter parseValueJSON(JSONArray valueResults) throws JSONException {
        for(int i = 0; i < valueResults.length(); i++){
            JSONObject item = valueResults.getJSONObject(i);
            if(StringUtils.isEmpty(item.getString("name"))){
                continue;
            }
            add(Parameter.getParameterFromJson(item));
        }
        // The list is passed to setValue, but reads go through the overridden getValue, which
        // rebuilds a JSON string from the list.
        setValue(parameterList);
        return this;
    }

    public Iterator getParameterInterator() {
        return parameterList.iterator();
    }

    public void add(Parameter parameter) {
        this.parameterList.add(parameter);
    }

    public void setSingleParaValue(String varName, Object value) {
        Iterator it = parameterList.iterator();
        while (it.hasNext()) {
            Parameter p = (Parameter) it.next();
            // Every child with a matching name is updated, not just the first.
            if (ComparatorUtils.equals(p.getName(), varName)) {
                p.setValue(value);
            }
        }
    }

    public JSONObject getJSONObjectValue() throws JSONException {
        JSONObject result = new JSONObject();
        Iterator it = parameterList.iterator();
        // 没有检测重名的参数名
        while (it.hasNext()) {
            Parameter p = (Parameter) it.next();
            // If two children share a name, the later one replaces the earlier one in the JSON
            // object.
            result.put(p.getName(), p.getValue());
        }
        return result;
    }

    public Set getAllFiledName() {
        Set s = new HashSet();
        Iterator it = parameterList.iterator();
        while (it.hasNext()) {
            Parameter p = (Parameter) it.next();
            s.add(p.getName());
        }
        return s;
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes are handled; "Attributes" sets the name when present and "Parameters"
        // appends the parameters read.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                String name = reader.getAttrAsString("name", null);
                if (name != null) {
                    this.setName(name);
                }
            } else if ("Parameters".equals(tagName)) {
                Parameter[] parameters = BaseXMLUtils.readParameters(reader);
                for (int i = 0; i < parameters.length; i++) {
                    this.add(parameters[i]);
                }
                this.setValue(parameterList);

            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // getValue returns null only when the JSON conversion fails, so in that case the child
        // parameters are not written.
        if (getValue() != null) {
            StableXMLUtils.writeParameters(writer, paraListToArray());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        MultiFieldParameter newOne = (MultiFieldParameter) super.clone();
        // The copy gets its own list with a clone of each child, so changing a child in one copy
        // leaves the other unchanged.
        newOne.parameterList = new ArrayList();
        Iterator it = parameterList.iterator();
        while (it.hasNext()) {
            Parameter tmp =(Parameter)((Parameter) it.next()).clone();
            newOne.parameterList.add(tmp);
        }
        return newOne;
    }

    private Parameter[] paraListToArray() {
        int size = parameterList.size();
        // Copies the children in list order into an array of the same size.
        Parameter[] paras = new Parameter[size];

        Iterator it = parameterList.iterator();
        int i = 0;
        while (it.hasNext()) {
            paras[i] = (Parameter) it.next();
            i++;
        }
        return paras;
    }

    public Object getValue() {
        try {
            return Parameter.parameters2JSONString(paraListToArray());
        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING,e.getMessage());
        }
        return null;
    }

}
