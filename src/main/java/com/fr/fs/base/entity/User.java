/*
 * Bean for a platform user with login, personal and contact fields. It offers two JSON views, a
 * full profile for the front end and a short one for listing users when sharing. Neither view
 * writes the password, but parseJSON can read one in. Hash uses id and username, while equals also
 * compares password and realname.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Date;

/**
 * 平台的用户, 存在表FR_T_USER中(见EntityDAOConstants.USER).
 */
public class User extends DAOBean {
	private String username;
	private String password;
	private String realname;
	private Date birthday;
	/**
	 * A new user counts as male until set otherwise.
	 */
	private boolean male = true;
	private String mobile;
	private String workphone;
	private String email;

	public User() {
	}

	public User(long id) {
		this.id = id;
	}

	public User(String username, String password, String realname) {
		this.username = username;
		this.password = password;
		this.realname = realname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public boolean isMale() {
		return male;
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWorkphone() {
		return workphone;
	}

	public void setWorkphone(String workphone) {
		this.workphone = workphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 前台用的用户信息, 不含密码
	 */
	public JSONObject createJSONConfig() throws JSONException {
		// Birthday and password are not written out; the only way the password travels is inward
		// through parseJSON.
		JSONObject jo = new JSONObject();
		jo.put("id", this.id);
		jo.put("username", this.username);
		jo.put("realname", this.realname);
		jo.put("male", this.male);
		jo.put("mobile", this.mobile);
		jo.put("workphone", this.workphone);
		jo.put("email", this.email);
		return jo;
	}

	/**
	 * 共享报表时列出的用户: id, 用户名与真实姓名
	 */
	public JSONObject createJSON4Share() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", this.id);
		jo.put("username", this.username);
		jo.put("realname", this.realname);
		return jo;
	}

	/**
	 * 只读出有的键, 没有的保持原值
	 */
	public void parseJSON(JSONObject jo) throws JSONException {
		// An update carrying just "email" keeps the stored password and every other field.
		if (jo.has("id")) {
			this.setId(jo.getLong("id"));
		}
		if (jo.has("username")) {
			this.setUsername(jo.getString("username"));
		}
		if (jo.has("password")) {
			this.setPassword(jo.getString("password"));
		}
		if (jo.has("realname")) {
			this.setRealname(jo.getString("realname"));
		}
		if (jo.has("male")) {
			this.setMale(jo.getBoolean("male"));
		}
		if (jo.has("mobile")) {
			this.setMobile(jo.getString("mobile"));
		}
		if (jo.has("workphone")) {
			this.setWorkphone(jo.getString("workphone"));
		}
		if (jo.has("email")) {
			this.setEmail(jo.getString("email"));
		}
	}

	/**
	 * Example: id 1 with a null username hashes to 1 * 31 + 0 = 31; birthday, male, mobile,
	 * workphone and email affect neither hash nor equals.
	 */
	protected int hashCode4Properties() {
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (username == null ? 0 : username.hashCode());
		return result;
	}

	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// A user whose password changed is no longer equal to the earlier copy with the same id
		// and username.
		User other = (User) obj;
		return this.id == other.id
				&& ComparatorUtils.equals(this.username, other.username)
				&& ComparatorUtils.equals(this.password, other.password)
				&& ComparatorUtils.equals(this.realname, other.realname);
	}
}
