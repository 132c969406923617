/*
 * Bean for a job post with a name and description. JSON carries the name under "text", the same
 * key Department uses, and parseJSON only sets keys that are present.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 职位, 表FR_T_POST
 */
public class Post extends DAOBean {
	private String postname;
	private String description;

	public Post() {
	}

	public Post(long id) {
		this.id = id;
	}

	public Post(String postname, String description) {
		this.postname = postname;
		this.description = description;
	}

	public String getPostname() {
		return postname;
	}

	public void setPostname(String postname) {
		this.postname = postname;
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
		jo.put("text", this.postname);
		jo.put("description", this.description);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		if (jo.has("id")) {
			this.setId(jo.getLong("id"));
		}
		if (jo.has("text")) {
			this.setPostname(jo.getString("text"));
		}
		if (jo.has("description")) {
			this.setDescription(jo.getString("description"));
		}
	}

	/**
	 * Example: id 3 and postname "A" hash to 31 * 3 + 65 = 158; description is compared in equals
	 * but not hashed, which stays consistent.
	 */
	protected int hashCode4Properties() {
		return 31 * (int) (id ^ (id >>> 32)) + (postname == null ? 0 : postname.hashCode());
	}

	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Same id and name with a different description still makes two posts unequal.
		Post other = (Post) obj;
		return this.id == other.id && ComparatorUtils.equals(this.postname, other.postname)
				&& ComparatorUtils.equals(this.description, other.description);
	}
}
