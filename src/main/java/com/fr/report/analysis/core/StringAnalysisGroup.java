/*
 * Turns a JSON description of a text grouping into fields and back, and builds a report
 * CustomGrouper from those fields. The constructor runs parseJSON, which reads the base settings,
 * the optional name and the settings for data that fall in no group, then fills the group texts;
 * createJSON writes the same keys back. parseGroup reads these fields, so they must be loaded
 * first: it puts every listed text into one condition group shown under the name and sets how
 * ungrouped data are handled.
 */
package com.fr.report.analysis.core;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

/**
 * 字符串分组对象.
 */
public class StringAnalysisGroup extends AnalysisGroup {

	private String name;// 分组名
	/**
	 * Texts matched against the field, one entry per object in the JSON group array, kept in array
	 * order.
	 */
	private String[] group;// 分组的条件
	/**
	 * Both flags start false and stay false when the JSON lacks their keys.
	 */
	private boolean isShowLast;// 是否显示未归组数据
	private boolean isShowLastAsAGroup;// 是否把未归组数据作为一组
	private String lastGroupName;// 未归组数据的分组名

    /**
     * StringGroup构造函数
     * @param analysisGroup json对象
     * @throws Exception 如果报错
     */
	public StringAnalysisGroup(JSONObject analysisGroup) throws Exception {
        parseJSON(analysisGroup);
    }

    /**
     * 从JSONObject读取分组设置
     * @param analysisGroup json
     * @throws JSONException json非法
     */
    public void parseJSON(JSONObject analysisGroup) throws JSONException {
        super.parseJSON(analysisGroup);
        // An optional key that is left out keeps the field's current value, so parsing again only
        // overwrites what the new JSON supplies.
        if(analysisGroup.has("name")){
            setName(analysisGroup.getString("name"));
        }
        if(analysisGroup.has("showLast")){
            isShowLast = analysisGroup.getBoolean("showLast");
        }
        if(analysisGroup.has("showLastValue")){
        	JSONObject thisGroup = analysisGroup.getJSONObject("showLastValue");
            if(thisGroup.has("asAGroup")){
                setShowLastAsAGroup(thisGroup.getBoolean("asAGroup"));
            }
            if(thisGroup.has("name")){
                setLastGroupName(thisGroup.getString("name"));
            }
        }
        // Unlike the keys above, group is read unconditionally, and its value must be a JSONArray
        // for the cast to succeed.
        JSONArray groups = (JSONArray) analysisGroup.get("group");
        initGroup(groups);
    }

    /**
     * 把json的分组元素设置到分组
     * @param jsonArray 分组的条件
     * @throws JSONException 如果不存在分组的文本信息, 抛出JSON错误
     */
    private void initGroup(JSONArray jsonArray) throws JSONException {
        // An empty array yields an empty group list; each element must be an object with a text
        // key, or getString throws JSONException.
        group = new String[jsonArray.length()];
        for(int j = 0; j < jsonArray.length(); j++){
            JSONObject thisGroup = jsonArray.getJSONObject(j);
            group[j] = thisGroup.getString("text");
        }
    }

    /**
     * 创建一个json对象
     * @return json对象
     * @throws JSONException 如果创建出错, 抛出JSON异常
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
		jo.put("name", getName());
        JSONArray groups = new JSONArray();
		for(int i = 0; i < group.length; i++){
            JSONObject temp = new JSONObject();
            temp.put("text", group[i]);
            groups.put(temp);
		}
        jo.put("group", groups);
        // showLastValue is written even when showLast is false, so the output always carries
        // asAGroup and name.
        jo.put("showLast", isShowLast);
        JSONObject lastValue = new JSONObject();
        lastValue.put("asAGroup", isShowLastAsAGroup());
        lastValue.put("name", getLastGroupName());
        jo.put("showLastValue", lastValue);
        return jo;
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    /**
     * @return 返回是否把未归组数据作为一组
     */
    public boolean isShowLastAsAGroup() {
        return isShowLastAsAGroup;
    }

    /**
     * @param showLastAsAGroup 设置是否把未归组数据作为一组
     */
    private void setShowLastAsAGroup(boolean showLastAsAGroup) {
        isShowLastAsAGroup = showLastAsAGroup;
    }

    /**
     * @return 返回未归组数据的分组名
     */
    public String getLastGroupName() {
        return lastGroupName;
    }

    /**
     * @param lastGroupName 设置未归组数据的分组名
     */
    private void setLastGroupName(String lastGroupName) {
        this.lastGroupName = lastGroupName;
    }

	@Override
	public CustomGrouper parseGroup(String fieldName)
	{
		CustomGrouper grouper = new CustomGrouper();
		// One ConditionGroup gathers all texts: each becomes a CommonCondition on the field with
		// operator code 0, added with join code 1.
		ConditionGroup group1 = new ConditionGroup();
		ListCondition condition = new ListCondition();
		for(int k = 0; k < group.length; k++){
			condition.addJoinCondition(1, new CommonCondition(fieldName, 0, group[k]));
		}
		group1.setCondition(condition);
		group1.setDisplay(name);
		grouper.setConditionGroups(new ConditionGroup[]{group1});
		grouper.setForce(true);
		// Ungrouped data: showLast with asAGroup gives other mode 0 with the last-group name as
		// its label, showLast alone gives mode 2, and no showLast gives mode 1.
		if(isShowLast){
			if(isShowLastAsAGroup){
				grouper.setOther(0);
				grouper.setOdisplay(lastGroupName);
			}else{
				grouper.setOther(2);
			}
		}else{
			grouper.setOther(1);
		}
		return grouper;
	}

	@Override
	protected int getType()
	{
		return 2;
	}
}
