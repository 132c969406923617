/*
 * Storage operations for report shares, where one report maps to many users and can be looked up
 * from either side.
 */
package com.fr.bi.fs.control.dao;

import com.fr.fs.base.entity.User;

/**
 * 共享报表数据操作接口类。一个BI的report跟多个用户对应。
 */
public interface BISharedReportDAO {
	
	public void resetSharedByReportIdAndUsers(long reportId, long[] users) throws Exception;

	public User[] findUsersByReportId(long reportId);
	
	public long[] findTemplateIdsByUserId(long userId);

}
