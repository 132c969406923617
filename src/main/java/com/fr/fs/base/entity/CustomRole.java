/*
 * Bean for a user-defined role with a name and description, converted to and from JSON under the
 * keys id, rolename and description. parseJSON sets only the keys present and leaves the others
 * unchanged.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 自定义角色, 表FR_T_CUSTOMROLE
 */
public class CustomRole extends DAOBean {
	private String rolename;
	private String description;

	public CustomRole() {
	}

	public CustomRole(long id) {
		this.id = id;
	}

	public CustomRole(String rolename, String description) {
		this.rolename = rolename;
		this.description = description;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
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
		jo.put("rolename", this.rolename);
		jo.put("description", this.description);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		if (jo.has("id")) {
			this.setId(jo.getLong("id"));
		}
		if (jo.has("rolename")) {
			this.setRolename(jo.getString("rolename"));
		}
		if (jo.has("description")) {
			this.setDescription(jo.getString("description"));
		}
	}

	/**
	 * Example: id 5 with a null rolename hashes to 31 * 5 + 0 = 155; description is compared in
	 * equals but not hashed, which stays consistent.
	 */
	protected int hashCode4Properties() {
		return 31 * (int) (id ^ (id >>> 32)) + (rolename == null ? 0 : rolename.hashCode());
	}

	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Two roles with the same id but different descriptions are unequal, so an edited role no
		// longer equals an unedited copy.
		CustomRole other = (CustomRole) obj;
		return this.id == other.id && ComparatorUtils.equals(this.rolename, other.rolename)
				&& ComparatorUtils.equals(this.description, other.description);
	}
}
