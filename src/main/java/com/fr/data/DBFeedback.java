/*
 * Collects one column-to-value map per submitted row in submission order. Other feedback objects
 * can be merged in, and the rows can be read by index or exported as a JSON array with one object
 * per row.
 */
package com.fr.data;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交入库后反馈给页面的数据: 每提交一行一个列名到值的Map.
 */
public class DBFeedback {
	private List feedbackList = new ArrayList();

	public DBFeedback() {
	}

	/**
	 * 记下一行的值; 调用者会重用这个Map, 所以存副本
	 */
	public void addFeedbackMap(Map map) {
		if (map != null) {
			// The copy is shallow: later puts on the caller's map do not show here, but the value
			// objects are shared. A null map is ignored.
			feedbackList.add(new HashMap(map));
		}
	}

	/**
	 * 合并另一个反馈
	 */
	public void addFeedback(DBFeedback feedback) {
		if (feedback != null) {
			// Merged maps are shared with the other feedback object, not copied again.
			feedbackList.addAll(feedback.feedbackList);
		}
	}

	public int getFeedbackCount() {
		return feedbackList.size();
	}

	public Map getFeedback(int index) {
		return (Map) feedbackList.get(index);
	}

	/**
	 * 每行一个对象的数组
	 */
	public JSONArray toJSON() throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < feedbackList.size(); i++) {
			// Each map becomes one JSON object, in the same order as the list.
			ja.put(new JSONObject((Map) feedbackList.get(i)));
		}
		return ja;
	}
}
