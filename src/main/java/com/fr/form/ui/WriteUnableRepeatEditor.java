/*
 * Provides a form field editor whose options come from a Dictionary and whose value comes from a
 * WidgetValue, turning both into JSON for the client. createValueResult builds a shared joData
 * object holding the current value and, when needed, the dictionary options, and createJSONConfig
 * later embeds that object and its dependencies in the widget config. Both the request-driven
 * createJSONData and createJSONDataByDefalutValue fill options through the Calculator-based
 * createJSONData. readXML and writeXML persist the no-repeat flag, the dictionary and the widget
 * value.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.form.formData.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class WriteUnableRepeatEditor extends FieldEditor implements DictionaryContainer,DataControl{
    /**
     * Defaults to true, so duplicate dictionary entries are dropped unless XML says otherwise.
     */
    private boolean removeRepeat = true;
    protected Dictionary model;
    private Map depandenceMap = null;
    private WidgetValue wValue;
    /**
     * Cached value-and-options object reused across createValueResult calls; its presence also
     * switches which dependency keys createJSONConfig emits.
     */
    private JSONObject joData;

    /**
     * 是否去除重复项
     */
    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    /**
     * 字典
     * @param model
     */
    public void setDictionary(Dictionary model) {
        this.model = model;
    }

    public Dictionary getDictionary(){
        return this.model;
    }

    public void setWidgetValue(WidgetValue wValue){
        this.wValue = wValue;
    }

    public WidgetValue getWidgetValue(){
        return this.wValue;
    }

    /*
    * 获取依赖
    */
    public String[] dependence(Calculator c) {
        // Without a dictionary there is nothing to depend on, so an empty array is returned rather
        // than null.
        return model == null ? new String[0] : model.getDependence(c);//字典的依赖.
    }

    /**
     * 返回依赖的map.
     * @return 返回依赖的map.
     */
    public Map getDependenceMap() {
        return this.depandenceMap;
    }

    /**
     * 设置依赖的map.
     * @param depandenceMap 依赖的map.
     */
    public void setDependenceMap(Map depandenceMap) {
        this.depandenceMap = depandenceMap;
    }

    /**
    * 创建控件的json结果
    */
    public void createValueResult(DataControl fe, Calculator calculator, JSONObject configAttrMap, JSONObject tmpMap) {
        if(wValue == null){
            setWidgetValue(new WidgetValue());
        }
        // Tells the value builder whether this editor is a ButtonGroup and whether repeats are
        // removed.
        WidgetValue.WidgetValueInfo wInfor = new WidgetValue.WidgetValueInfo(getWidgetName(), this instanceof ButtonGroup, isRemoveRepeat());
        Object value = wValue.createAttrResult(wInfor, calculator, tmpMap);

        try {
            // The result is stored under the upper-cased widget name; on any failure the error is
            // only logged and no entry is added for this widget.
            configAttrMap.put(this.widgetName.toUpperCase(), this.createJSONDataByDefalutValue(value, calculator));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    protected JSONObject createJSONDataByDefalutValue(Object value, Calculator calculator) throws Exception{
        if(joData == null) {
            joData = new JSONObject();
        }
        // A null value is sent as an empty string so the client always receives a "value" key.
        joData.put("value", value == null ? "" : value);
        // Options are built on the first call and rebuilt afterwards only when the dictionary has
        // dependencies; a dictionary with none keeps the first "data" array.
        if(model != null && (!joData.has("data") || dependence(calculator).length != 0)){
            JSONArray data = new JSONArray();
            createJSONData(calculator, data);
            joData.put("data", data);

            return joData;
        }

        return joData;
    }
    /**
     * 在sessionID的执行参数和请求中的依赖下生成字典数据
     * @param infor
     * @param calculator
     * @param req
     * @return
     */
     public JSONArray createJSONData(SessionIDInfor infor, Calculator calculator, HttpServletRequest req) throws Exception{
        JSONArray ja = super.createJSONData(infor, calculator, req);
        if (model == null) {
            return ja;
        }

        ParameterMapNameSpace pmns = ParameterMapNameSpace.create(
                infor.getParameterMap4Execute());
        String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
        FieldEditor.DependenceNameSpace dns = new FieldEditor.DependenceNameSpace(dependence);
        // Session execution parameters and the request's "dependence" values are made visible to
        // the dictionary while it is evaluated, then removed in reverse order.
        calculator.pushNameSpace(pmns);
        calculator.pushNameSpace(dns);

        createJSONData(calculator, ja);

        calculator.removeNameSpace(dns);
        calculator.removeNameSpace(pmns);
        return ja;
    }
    /**
     * 将字典的值和显示值加入JSONArray
     */
    public void createJSONData(Calculator calculator, JSONArray da) throws Exception{
        // Callers must ensure model is non-null; the dictionary is reset before each iteration so
        // entries are read afresh.
        model.reset();
        Iterator mvItr = model.entrys(calculator);
        List des = new ArrayList();
        while (mvItr.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV)mvItr.next();

            String value = FieldEditor.toJSONString(mv.getModel());
            String text = FieldEditor.toJSONString(mv.getView());
            // Entries whose display text is empty are skipped whatever their value.
            if (StringUtils.isNotEmpty(text)) {

                if (this.isRemoveRepeat()) {
                    // Duplicates are detected with Dictionary.MV equality via a linear list
                    // search; for example three entries where the second equals the first yield
                    // two JSON objects.
                    if(!des.contains(mv)){
                        JSONObject json = new JSONObject();
                        json.put("value", value).put("text", text);
                        da.put(json);
                        des.add(mv);
                    }
                } else {
                    JSONObject json = new JSONObject();
                    json.put("value", value).put("text", text);
                    da.put(json);
                }
            }
        }
    }


    /**
     * 生成配置属性的json配置
     */
    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject json = super.createJSONConfig(repository, calculator);

        // The flag is only sent when true; its absence means repeats are kept.
        if (this.isRemoveRepeat()){
            json.put("norepeat", true);
        }

        String[] name = this.dependence(calculator);
        // When createValueResult has built joData, wValue was set before it, and the value's
        // dependencies are combined with the dictionary's under "valueDependence"; otherwise only
        // the dictionary names are sent, and only if there are any.
        if(this.joData != null){
            json.put("controlAttr", this.joData);
            String[] vDependence = wValue.getDependence(calculator);
            json.put("valueDependence", ArrayUtils.addAll(vDependence, name));
        }else{
            if(!ArrayUtils.isEmpty(name)){
                json.put("dependence", name);
            }
        }

        return json;
    }

    /**
     * 读取去重、字典和控件值
     *
     * @param reader
     */
    public void readXML(XMLableReader reader) {

        super.readXML(reader);
        String tag = reader.getTagName();
        if (reader.isCharacters()) {
            // The noRepeat element's text is parsed as a boolean, so any text other than "true" in
            // any case turns de-duplication off.
            if ("noRepeat".equals(tag)) {
               this.setRemoveRepeat(Boolean.valueOf(reader.getContent()));
            }
        }else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tag.equals("Dictionary")) {
                this.model = DataXMLUtils.readXMLDictionary(reader);
            } else if("widgetValue".equals(tagName)){
                wValue = new WidgetValue();
                reader.readXMLObject(wValue);
            } else if("text".equals(tagName)){
                // A plain "text" element becomes a literal widget value, while "databinding" is
                // parsed into a DataBinding.
                wValue = new WidgetValue(reader.getElementValue());
            } else if("databinding".equals(tagName)){
                wValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }

    /**
     * 写出去重、字典和控件值
     *
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // Only the non-default false value is written, matching the true default restored on read.
        if (!this.removeRepeat) {
            writer.startTAG("noRepeat").textNode(String.valueOf(removeRepeat)).end();
        }

        if(this.model != null ) {
            GeneralXMLTools.writeXMLable(writer, this.model, "Dictionary");
        }

        // A missing widget value is replaced by an empty one before writing, so output always
        // carries a widget value and this object is changed as a side effect.
        if(wValue == null){
            wValue = new WidgetValue();
        }
        this.wValue.writeXML(writer);
    }

    public boolean equals(Object obj){

        // The dependence maps are compared by reference and obj must be a
        // WriteUnableRepeatEditor.
        return obj instanceof WriteUnableRepeatEditor
        && super.equals(obj)
        && this.removeRepeat == ((WriteUnableRepeatEditor)obj).removeRepeat
        && this.depandenceMap == ((WriteUnableRepeatEditor)obj).depandenceMap
        && ComparatorUtils.equals(this.model, ((WriteUnableRepeatEditor)obj).model);
    }
}
