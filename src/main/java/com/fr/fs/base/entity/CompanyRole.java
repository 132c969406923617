/*
 * Bean for a company role, the pairing of one department id and one post id plus a description,
 * with JSON conversion for the front end. createJSONConfig and parseJSON use the same lowercase
 * keys, so a role written out can be read back.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 公司角色: 一个部门与一个职位的组合, 表FR_T_COMPANYROLE
 */
public class CompanyRole extends DAOBean {
	/**
	 * -1 means the post or department is not set.
	 */
	private long postId = -1;
	private long departmentId = -1;
	private String description;

	public CompanyRole() {
	}

	public CompanyRole(long id) {
		this.id = id;
	}

	public CompanyRole(long postId, long departmentId, String description) {
		this.postId = postId;
		this.departmentId = departmentId;
		this.description = description;
	}

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(long departmentId) {
		this.departmentId = departmentId;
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
		jo.put("departmentid", this.departmentId);
		jo.put("postid", this.postId);
		jo.put("description", this.description);
		return jo;
	}

	/**
	 * Only keys that are present are applied, e.g. {"description":"x"} changes the description and
	 * leaves id, department and post as they were.
	 */
	public void parseJSON(JSONObject jo) throws JSONException {
		if (jo.has("id")) {
			this.setId(jo.getLong("id"));
		}
		if (jo.has("departmentid")) {
			this.setDepartmentId(jo.getLong("departmentid"));
		}
		if (jo.has("postid")) {
			this.setPostId(jo.getLong("postid"));
		}
		if (jo.has("description")) {
			this.setDescription(jo.getString("description"));
		}
	}

	/**
	 * The hash covers id, post and department; description is only compared in equals, which stays
	 * consistent because equal roles share every hashed field.
	 */
	protected int hashCode4Properties() {
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (int) (postId ^ (postId >>> 32));
		return 31 * result + (int) (departmentId ^ (departmentId >>> 32));
	}

	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		CompanyRole other = (CompanyRole) obj;
		return this.id == other.id && this.postId == other.postId && this.departmentId == other.departmentId
				&& ComparatorUtils.equals(this.description, other.description);
	}
}
