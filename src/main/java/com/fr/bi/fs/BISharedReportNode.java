/*
 * Persistent record pairing one report id, bid, with one user id, so each row stands for a single
 * share, and both ids start at -1 until set.
 */
package com.fr.bi.fs;

import com.fr.data.dao.DAOBean;

/**
 * 共享分析报表
 */
public class BISharedReportNode extends DAOBean {
	
	private long bid = -1;
	private long userId = -1;
	
	public BISharedReportNode() {
	}
	
	public BISharedReportNode(long bid, long uid) {
		setBid(bid);
		this.userId = uid;
	}
	
	public void setBid(long bid) {
		this.bid = bid;
	}
	
	public long getBid() {
		return bid;
	}
	
	public void setUserId(long tid) {
		this.userId = tid;
	}
	
	public long getUserId() {
		return this.userId;
	}

	/**
	 * Two nodes match only when both the report id and the user id are equal.
	 */
	public boolean equals4Properties(Object obj) {
    	if (!(obj instanceof BISharedReportNode)) {
    		return false;
    	}		
    	return this.getBid() == ((BISharedReportNode)obj).getBid() && this.userId == ((BISharedReportNode)obj).userId;
    }

    protected int hashCode4Properties() {
    	// Folds each 64-bit id into 32 bits by XORing its high and low halves, then combines them
    	// with 31; e.g. bid 1 and user 2 give 31*1+2 = 33.
    	int result = (int)(this.getBid()^(this.getBid()>>>32));
    	result = 31*result + (int)(this.userId^(this.userId>>>32));
    	return result;
    }
}
