/*
 * Holds one row of the template tree used when assigning privileges, with a 0, 1 or 2 state for
 * each of the four kinds of access, and turns it into the JSON object the tree reads. The parent
 * link is not stored; it is worked out from the id each time toJSONObject runs.
 */
package com.fr.privilege.allocation;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.List;

/**
 * 分配模板权限时的树节点: id形如"1-2-3", 父节点是去掉最后一段的id
 */
public class TTNode {
	private String id;
	private String text;
	private String path;
	private boolean hasChildren = false;
	private int viewState;
	private int writeState;
	private int designState;
	private int formState;

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public int getViewState() {
		return viewState;
	}

	public void setViewState(int viewState) {
		this.viewState = viewState;
	}

	public int getWriteState() {
		return writeState;
	}

	public void setWriteState(int writeState) {
		this.writeState = writeState;
	}

	public int getDesignState() {
		return designState;
	}

	public void setDesignState(int designState) {
		this.designState = designState;
	}

	public int getFormState() {
		return formState;
	}

	public void setFormState(int formState) {
		this.formState = formState;
	}

	/**
	 * 父节点的id, 顶层节点为空串
	 */
	public String getParentId() {
		if (id == null) {
			return "";
		}
		// Cuts at the last dash, so "1-2-3" gives "1-2", and "1", which has no dash, gives the
		// empty string.
		int index = id.lastIndexOf('-');
		return index < 0 ? "" : id.substring(0, index);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", id);
		jo.put("pId", getParentId());
		jo.put("text", text);
		jo.put("path", path);
		jo.put("isParent", hasChildren);
		jo.put("view", viewState);
		jo.put("write", writeState);
		jo.put("design", designState);
		jo.put("form", formState);
		return jo;
	}

	public static JSONArray toJSONArray(List nodes) throws JSONException {
		JSONArray ja = new JSONArray();
		// A null list gives an empty array; each element must be a TTNode, or the cast throws
		// ClassCastException.
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			ja.put(((TTNode) nodes.get(i)).toJSONObject());
		}
		return ja;
	}
}
