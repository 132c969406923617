/*
 * Persistent bean for one saved ad hoc report, holding owner, parent, file path, name, creation
 * time and description. One constructor copies a node read from the synced table data and rebinds
 * it to a given user. Hash and equals both use id, user and path, and equals also compares the
 * report name.
 */
package com.fr.fs.adhoc;

import com.fr.data.dao.DAOBean;
import com.fr.fs.cache.tabledata.TableDataADHOCReportNode;
import com.fr.general.ComparatorUtils;

import java.util.Date;

/**
 * 用户保存的一张即时查询报表: 所属用户, 文件路径, 报表名, 创建时间与描述.
 * 表见EntityDAOConstants.ADHOCREPORTNODE.
 */
public class ADHOCReportNode extends DAOBean {
	/**
	 * -1 marks an owner or parent that has not been set.
	 */
	private long userId = -1;
	private long parentid = -1;
	private String path;
	private String reportname;
	private Date createtime = new Date();
	private String description = "";

	public ADHOCReportNode() {
	}

	public ADHOCReportNode(long userId, String reportName, String path) {
		this.userId = userId;
		this.reportname = reportName;
		this.path = path;
	}

	/**
	 * 同步数据集中的节点, 用户换成userId
	 */
	public ADHOCReportNode(long userId, TableDataADHOCReportNode node) {
		this(userId, node.getReportName(), node.getPath());
		// Takes the source node's id instead of leaving the DAOBean default.
		this.id = node.getId();
		// A null time from the source would replace the default of now, so it is only copied when
		// present.
		if (node.getCreateTime() != null) {
			this.createtime = node.getCreateTime();
		}
		this.description = node.getDescription();
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getParentId() {
		return parentid;
	}

	public void setParentId(long parentId) {
		this.parentid = parentId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getReportName() {
		return reportname;
	}

	public void setReportName(String reportName) {
		this.reportname = reportName;
	}

	public Date getCreateTime() {
		return createtime;
	}

	public void setCreateTime(Date createTime) {
		this.createtime = createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	protected int hashCode4Properties() {
		// Folds each 64-bit value into 32 bits by XOR of its halves; the report name is left out,
		// which stays consistent with equals because equal nodes still share id, user and path.
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		return 31 * result + (path == null ? 0 : path.hashCode());
	}

	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ADHOCReportNode other = (ADHOCReportNode) obj;
		return this.id == other.id && this.userId == other.userId && ComparatorUtils.equals(this.path, other.path)
				&& ComparatorUtils.equals(this.reportname, other.reportname);
	}
}
