/*
 * Base for groupings sent from the web page. Subclasses supply the type number that createJSON
 * writes and turn the grouping into a CustomGrouper for a field through parseGroup, while
 * parseJSON reads nothing at this level.
 */
package com.fr.report.analysis.core;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

/**
 * 数据分析时用户在网页上设的分组, 以JSON来回传递, 执行时换成数据列的自定义分组.
 * JSON里的type是分组的种类, 由子类给出.
 */
public abstract class AnalysisGroup {

	/**
	 * 读各种分组共有的内容. type由子类决定, 不从JSON读.
	 */
	public void parseJSON(JSONObject analysisGroup) throws JSONException {
	}

	public JSONObject createJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("type", getType());
		return jo;
	}

	/**
	 * @param fieldName 分组所用的字段
	 */
	public abstract CustomGrouper parseGroup(String fieldName);

	protected abstract int getType();
}
