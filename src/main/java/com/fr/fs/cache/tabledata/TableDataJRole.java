/*
 * Holds a company role as a row of a synced dataset, with department and post names in place of
 * their ids, plus a description. The constructor sets only the id; every other field is filled
 * through setters.
 */
package com.fr.fs.cache.tabledata;

/**
 * 同步数据集中的公司角色: 以部门名与职位名代替它们的id
 */
public class TableDataJRole extends TableDataDAOBean {
	private String dpName;
	private String postName;
	private String description;

	public TableDataJRole(long id) {
		super(id);
	}

	public String getDpName() {
		return dpName;
	}

	public void setDpName(String dpName) {
		this.dpName = dpName;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
