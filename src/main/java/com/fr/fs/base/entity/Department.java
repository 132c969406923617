/*
 * Bean for a department that links to its parent through pid. Its JSON uses the tree widget's
 * keys, with pid written as pId and the name as text. parseJSON reads the same keys and leaves
 * absent fields untouched.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 部门, 以pid连成树(根的pid小于0), 表FR_T_DEPARTMENT
 */
public class Department extends DAOBean {
	/**
	 * Defaults to -1, so a new department counts as a root until a parent is set.
	 */
	private long pid = -1;
	private String name;
	private String description;

	public Department() {
	}

	public Department(long id) {
		this.id = id;
	}

	public Department(String name, String description, long pid) {
		this.name = name;
		this.description = description;
		this.pid = pid;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", this.id);
		// Key case matters: parseJSON also looks for "pId", so incoming JSON that uses "pid" is
		// ignored for the parent.
		jo.put("pId", this.pid);
		jo.put("text", this.name);
		jo.put("description", this.description);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		if (jo.has("id")) {
			this.setId(jo.getLong("id"));
		}
		if (jo.has("pId")) {
			this.setPid(jo.getLong("pId"));
		}
		if (jo.has("text")) {
			this.setName(jo.getString("text"));
		}
		if (jo.has("description")) {
			this.setDescription(jo.getString("description"));
		}
	}

	/**
	 * Example: id 2, pid 1 and a null name give (31 * 2 + 1) * 31 + 0 = 1953; description is only
	 * in equals.
	 */
	protected int hashCode4Properties() {
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (int) (pid ^ (pid >>> 32));
		return 31 * result + (name == null ? 0 : name.hashCode());
	}

	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Department other = (Department) obj;
		return this.id == other.id && this.pid == other.pid && ComparatorUtils.equals(this.name, other.name)
				&& ComparatorUtils.equals(this.description, other.description);
	}
}
