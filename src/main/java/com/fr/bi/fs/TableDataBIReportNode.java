/*
 * Table data form of a BI report node that also keeps the report's last modification time, and
 * getBIReportNode builds a BIReportNode bound to a session id from it.
 */
package com.fr.bi.fs;

import com.fr.fs.cache.tabledata.TableDataADHOCReportNode;

import java.util.Date;

public class TableDataBIReportNode extends TableDataADHOCReportNode {
    private Date modifyTime;

	public TableDataBIReportNode(long id) {
		super(id);
	}

	public TableDataBIReportNode(String txt, BIReportNode reportNode) {
		super(txt, reportNode);
        // Takes the modification time from the source node, which the table data base type is not
        // given.
        setModifyTime(reportNode.getLastModifyTime());
	}

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public BIReportNode getBIReportNode(long sessionID) {
		BIReportNode node = new BIReportNode(sessionID, this);
		// The node's constructor takes the session id, so the id is set here to keep the node's
		// identity.
		node.setId(getId());
		return node;
	}
}
