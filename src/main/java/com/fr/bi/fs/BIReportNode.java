package com.fr.bi.fs;

import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Date;

/**
 * A saved BI report of a user: the ad hoc report node (user, name, path of its file under the
 * user's BI directory, creation time, description) plus the time it was last saved.
 */
public class BIReportNode extends ADHOCReportNode {

	/**
	 * Defaults to the time the node is made.
	 */
	private Date lastModifyTime = new Date();

	public BIReportNode() {
	}

	public BIReportNode(long userId, String reportName, String path) {
		super(userId, reportName, path);
	}

	/**
	 * The node of the table data store, for the given user.
	 */
	public BIReportNode(long userId, TableDataBIReportNode node) {
		super(userId, node);
		// When the store node has no modify time, the construction time stays.
		if (node.getModifyTime() != null) {
			this.lastModifyTime = node.getModifyTime();
		}
	}

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public void updateLastModifyTime() {
		this.lastModifyTime = new Date();
	}

	/**
	 * The report as the report lists of the pages show it.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", getId());
		jo.put("userId", getUserId());
		jo.put("reportname", getReportName());
		jo.put("path", getPath());
		jo.put("description", getDescription());
		// A missing time is written as 0.
		jo.put("createtime", getCreateTime() == null ? 0 : getCreateTime().getTime());
		jo.put("lastModifyTime", lastModifyTime == null ? 0 : lastModifyTime.getTime());
		return jo;
	}

	public boolean equals4Properties(Object obj) {
		// lastModifyTime takes part in the comparison. hashCode4Properties uses it too, and the
		// two must be kept in step.
		return obj instanceof BIReportNode && super.equals4Properties(obj)
				&& (lastModifyTime == null ? ((BIReportNode) obj).lastModifyTime == null : lastModifyTime.equals(((BIReportNode) obj).lastModifyTime));
	}

	protected int hashCode4Properties() {
		return super.hashCode4Properties() * 31 + (lastModifyTime == null ? 0 : lastModifyTime.hashCode());
	}
}
