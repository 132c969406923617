/*
 * Serves a drop-down editor's entries and initial selection from a Dictionary of model/view pairs.
 * createValueResult resolves the default value and builds, through createJSONDataByDefalutValue, a
 * JSON block kept in joData. The next createJSONConfig sends that block as controlAttr and clears
 * it, so those two calls must run in that order for the preload to reach the client.
 * createJSONData answers paged, filtered entry requests: it reads paging and filter parameters,
 * can push the request's dependence values into the calculator, and hands the walk to
 * filterAndPutData and putNotEmptyData, which subclasses may override. readXML and writeXML
 * persist the dictionary and the widget value.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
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
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinYinUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 下拉菜单
 *
 */
public class ComboBox extends WriteAbleRepeatEditor implements DictionaryContainer, DataControl {
	protected Dictionary mvList;
	private Map dependenceMap = null;
	private WidgetValue widgetValue;
	/**
	 * Minimum number of entries collected into the preload list; createJSONDataByDefalutValue can
	 * go past it until the default value has been seen.
	 */
	private int defaultLimit = 500;
	/**
	 * When true, every createJSONData call resets the dictionary and pushes the dependence
	 * namespace, as if the request carried reload=true.
	 */
	private boolean alwaysReload=false;
	/**
	 * Preload block built by createJSONDataByDefalutValue and consumed once by createJSONConfig.
	 */
	private JSONObject joData;
	/**
	 * @return the dependenceMap
	 */
	public Map getDependenceMap() {
		return dependenceMap;
	}

	/**
	 * Sets the dependenceMap of the Editor.
	 * @param dependenceMap The dependence map to be set.
	 */
	public void setDependenceMap(Map dependenceMap) {
		this.dependenceMap = dependenceMap;
	}

	public String getXType() {
		return "combo";
	}

	/**
	 * 支持的值类型
	 * 
	 * @return 值类型集合
	 */
	public int[] getValueType() {
		return new int[] { 1, 2, 3 };
	}

	public void setWidgetValue(WidgetValue defaultValue) {
		this.widgetValue = defaultValue;
	}
	public WidgetValue getWidgetValue(){
	    return widgetValue;
	}

	/**
	 * 设置下拉显示列表
	 * 
	 * @param list
	 *            下拉显示列表
	 */
	public void setDictionary(Dictionary list) {
		this.mvList = list;
	}

	/**
	 * 获取下拉显示列表
	 * 
	 * @return 下拉显示列表
	 */
	public Dictionary getDictionary() {
		return this.mvList;
	}

	public String[] dependence(Calculator ca) {
		return mvList == null ? new String[0] : mvList.getDependence(ca);
	}

	/**
	 * Builds {"value": default, "data": [{value, text}, ...]} and also stores it in joData; with
	 * no default or no dictionary only "value" is set, using "" for null. Entries whose view
	 * renders empty are skipped, and duplicates are dropped when isRemoveRepeat is on. Collection
	 * keeps going past defaultLimit until an entry whose model or view equals the default has been
	 * seen, then takes one more entry and stops. Example with unique non-empty entries and the
	 * default at entry 700: entry 701 passes by spending nullLimit, entry 702 breaks, so data
	 * holds 701 items.
	 */
	private JSONObject createJSONDataByDefalutValue(Object defaultValue,Calculator calculator)throws Exception{
		joData = new JSONObject();
		joData.put("value", defaultValue==null?"":defaultValue);
		if((defaultValue==null||defaultValue.toString().length()==0)||mvList==null){
			return joData;
		}
		JSONArray jaData = new JSONArray();
		int tempLimit = defaultLimit;
		boolean isNeedAdd = false;
		// Reset first so the walk starts from the first entry.
		mvList.reset();
		Iterator iterator = mvList.entrys(calculator);
		Set<Dictionary.MV> repeatMap = new HashSet<Dictionary.MV>();
		// Grants exactly one extra entry once the limit is reached and the default has been found.
		int nullLimit=1;
		int i=0;
		while(iterator.hasNext()){
			Dictionary.MV mv = (Dictionary.MV)iterator.next();
            if (i >= tempLimit && isNeedAdd) {
                if (nullLimit == 0) {
                    break;
                } else {
                    nullLimit--;
                }
            }
            Object model = mv.getModel();
            Object view = mv.getView();

            if (ComparatorUtils.equals(defaultValue, model) || ComparatorUtils.equals(defaultValue, view)) {
                isNeedAdd = true;
            }

            if (StringUtils.isNotEmpty(FieldEditor.toJSONString(view))) {
                if (isRemoveRepeat()) {
                    if (!repeatMap.contains(mv)) {
                        repeatMap.add(mv);
                        jaData.put(new JSONObject().put("value", mv.getModel()).put("text", view));
                        i++;
                    }
                } else {
                    jaData.put(new JSONObject().put("value", mv.getModel()).put("text", view));
                    i++;
                }
            }
		}

		joData.put("data", jaData);
		return joData;
	}



    public JSONArray createJSONData(SessionIDInfor sessionID, Calculator ca, HttpServletRequest req) throws Exception {

        int startIndex = 0;
        int limitIndex = 0;
        String startIndexValue = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String limitIndexValue = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");
        // Integer.valueOf throws on a missing or non-numeric parameter and the exception is
        // swallowed, so a bad startIndex also leaves limitIndex at 0 (no cap), while a bad
        // limitIndex alone keeps the parsed startIndex.
        try {

                startIndex = Integer.valueOf(startIndexValue);

                limitIndex = Integer.valueOf(limitIndexValue);

        } catch (Exception e) {

        }
		JSONArray json = super.createJSONData(sessionID, ca, req);
		if(mvList==null){
			return json;
		}
		DependenceNameSpace ds = null;
        // On reload the dictionary is reset and the client's cjk-encoded dependence string is
        // decoded into a namespace pushed onto the calculator for the entry walk; removeNameSpace
        // takes it off again afterwards.
        if (alwaysReload || "true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))) {
            mvList.reset();
            String dependence = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "dependence"));
            ds = new DependenceNameSpace(dependence);
            ca.pushNameSpace(ds);
        }
        filterAndPutData(ca, json, limitIndex, startIndex, filter);
        ca.removeNameSpace(ds);

		return json;
	}

    /**
     * Walks the dictionary, keeps entries whose model or view text matches filter (every entry
     * when filter is null), and lets putNotEmptyData skip the first startIndex of them and append
     * the rest. i counts appended entries only, so a non-zero limitIndex caps the page size and 0
     * means no cap. Example: startIndex 20, limitIndex 10 appends qualifying entries 21 to 30 and
     * stops at the next one.
     */
    protected void filterAndPutData(Calculator ca, JSONArray json, int limitIndex, int startIndex, String filter) throws Exception {
        Iterator iterator = mvList.entrys(ca);
        Set<Dictionary.MV> repeatMap = new HashSet<Dictionary.MV>();
        // Single-element array so putNotEmptyData can advance the skip counter across calls.
        int[] counter = { 0 };

        int i = 0;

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

            if (filter != null) {

                if (isMatch(modelJSONString, filter) || isMatch(viewJSONString, filter)) {
                    i += putNotEmptyData(json, startIndex, mv, repeatMap, model, view, viewJSONString, counter);
                }
            } else {

                i += putNotEmptyData(json, startIndex, mv, repeatMap, model, view, viewJSONString, counter);
            }

        }
    }

    /**
     * 显示值不为空时，跳过前limitIndex条后将数据加入json
     * @return 加入的条数
     */
    protected int putNotEmptyData(JSONArray json, int limitIndex, Dictionary.MV mv, Set<Dictionary.MV> repeatMap, Object model, Object view, String viewJSONString, int[] counter) throws Exception {

        // Here limitIndex holds the caller's startIndex. Without de-duplication counter[0] counts
        // entries with a non-empty view; with it the size of repeatMap counts distinct ones, and
        // an entry already in the set neither counts nor gets added. An entry is appended only
        // once that count exceeds the skip amount, e.g. with a skip of 2 the third counted entry
        // is the first returned.
        if (StringUtils.isNotEmpty(viewJSONString)) {
            if (isRemoveRepeat()) {
                if (!repeatMap.contains(mv)) {
                    repeatMap.add(mv);

                    if (repeatMap.size() > limitIndex) {
                        json.put(new JSONObject().put("value", model).put("text", view));
                        return 1;
                    }
                }
            } else {
                counter[0]++;

                if (counter[0] > limitIndex) {
                    json.put(new JSONObject().put("value", model).put("text", view));
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * 字符串或其拼音首字母是否包含过滤条件(不区分大小写)
     */
    protected boolean isMatch(String modelJSONString, String filter) {

        // Case-insensitive substring test against the text itself and against its pinyin first
        // letters.
        return (modelJSONString.toUpperCase().indexOf(filter.toUpperCase()) != -1 || PinYinUtils.pinyinFirstLetters(modelJSONString).toUpperCase().indexOf(filter.toUpperCase()) != -1);

    }

    /**
     * Creates an empty WidgetValue when none is set, resolves the default from it using the widget
     * name, whether this is a ComboCheckBox, the repeat setting and the previous dependence
     * values, then stores the preload JSON under the upper-cased widget name in dependence. A
     * failure is logged and the key is not written.
     */
    public void createValueResult(DataControl res, Calculator ca, JSONObject dependence, JSONObject oldDependence) {
		Object defaultValue = null;
		if(widgetValue == null){
		    widgetValue = new WidgetValue();
		}
		defaultValue = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(), (this instanceof ComboCheckBox), isRemoveRepeat()), ca, oldDependence);
		try {
			dependence.put(widgetName.toUpperCase(),createJSONDataByDefalutValue(defaultValue,ca));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
    }

    /**
     * Adds remote-mode flags and the dictionary's dependence names; joData is attached and then
     * cleared, so a preload built by createValueResult goes out with only the next config.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator ca) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, ca);
        jo.put("autoMode", true);
        jo.put("mode", "remote");
        String[] dependence = dependence(ca);
        if (!ArrayUtils.isEmpty(dependence)) {
            jo.put("dependence", dependence);
        }
		if(joData!=null){
			jo.put("controlAttr", joData);
			joData = null;
		}
		return jo;
	}

	public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // "Dictionary", "MVList" and "Dict" all load the same dictionary; "text" and
            // "databinding" build the widget value from a plain string or a data binding.
            if (tagName.equals("Dictionary") || tagName.equals("MVList")) {
                this.mvList = DataXMLUtils.readXMLDictionary(reader);
            } else if ("Dict".equals(tagName)) {
                this.mvList = DataXMLUtils.readXMLDictionary(reader);
            } else if ("widgetValue".equals(tagName)) {
                this.widgetValue = new WidgetValue();
                reader.readXMLObject(this.widgetValue);
            } else if ("text".equals(tagName)) {
                this.widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)) {
                this.widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.mvList != null) {
            // Always written under "Dictionary", whichever of the three tags it was read from.
            GeneralXMLTools.writeXMLable(writer, this.mvList, "Dictionary");
        }
        // A missing widget value is created here, so writing also changes this object's state.
        if(widgetValue==null){
            widgetValue= new WidgetValue();          
        }
        widgetValue.writeXML(writer);
    }

    public boolean equals(Object obj) {
        // dependenceMap is compared by reference, not by content.
        return obj instanceof ComboBox
            && super.equals(obj)
            && ComparatorUtils.equals(this.mvList, ((ComboBox) obj).mvList)
            && dependenceMap == ((ComboBox)obj).dependenceMap
            && ComparatorUtils.equals(widgetValue, ((ComboBox)obj).widgetValue);
    }

    public Object clone() throws CloneNotSupportedException {
        ComboBox box = (ComboBox)super.clone();

        // Only the dictionary is cloned here; widgetValue and dependenceMap stay as super.clone
        // left them.
        if(this.mvList != null) {
            box.mvList = (Dictionary) this.mvList.clone();
        }

        return box;
    }

}
