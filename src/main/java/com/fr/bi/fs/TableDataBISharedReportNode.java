/*
 * Table data holder for one share: a template id and a user id under the holder's own id, with
 * both at 0 until set.
 */
package com.fr.bi.fs;

import com.fr.fs.cache.tabledata.TableDataDAOBean;

public class TableDataBISharedReportNode extends TableDataDAOBean {
	private long templateId;
	private long userId;
	
	public TableDataBISharedReportNode(long id) {
		setId(id);
	}
	
	public void setTemplateId(long tid) {
		this.templateId = tid;
	}
	
	public long getTemplateId() {
		return this.templateId;
	}
	
	public void setUserId(long uid) {
		this.userId = uid;
	}
	
	public long getUserId() {
		return this.userId;
	}	
}
