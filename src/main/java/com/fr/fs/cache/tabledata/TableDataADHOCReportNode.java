/*
 * Holds an ad hoc report node as a row of a synced dataset, keyed by user name instead of user id.
 * The copy constructor takes its fields from a platform ADHOCReportNode, and getADHOCReportNode
 * builds a platform node again for a user id the caller supplies. The row id is kept in the base
 * bean.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.adhoc.ADHOCReportNode;

import java.util.Date;

/**
 * 同步数据集中的即时查询报表节点: 以用户名代替用户id
 */
public class TableDataADHOCReportNode extends TableDataDAOBean {
	private String userName;
	private String path;
	private String reportName;
	/**
	 * Defaults to the time of construction; the copy constructor keeps this default when the
	 * source node has no create time.
	 */
	private Date createTime = new Date();
	private String description;

	public TableDataADHOCReportNode(long id) {
		super(id);
	}

	/**
	 * The source node must not be null, because its id is read before anything else.
	 */
	public TableDataADHOCReportNode(String userName, ADHOCReportNode node) {
		super(node.getId());
		this.userName = userName;
		this.path = node.getPath();
		this.reportName = node.getReportName();
		if (node.getCreateTime() != null) {
			this.createTime = node.getCreateTime();
		}
		this.description = node.getDescription();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * 显示的名字, 即报表名
	 */
	public String getDisplayName() {
		// Returns the same field as getReportName.
		return reportName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 平台的节点, 用户为userId
	 */
	public ADHOCReportNode getADHOCReportNode(long userId) {
		// The user id comes only from the argument; userName is not used here.
		return new ADHOCReportNode(userId, this);
	}
}
