/*
 * Contract for storing, listing per user, loading and deleting ad hoc query report nodes; both
 * delete methods return a boolean.
 */
package com.fr.fs.control.dao;

import com.fr.fs.adhoc.ADHOCReportNode;

import java.util.List;

/**
 * 即时查询报表节点的DAO
 */
public interface ADHOCReportDAO {
	public void save(ADHOCReportNode node) throws Exception;

	public List findByUserID(long userID) throws Exception;

	public ADHOCReportNode findByID(long id) throws Exception;

	public boolean delete(ADHOCReportNode node) throws Exception;

	public boolean deleteByID(long id) throws Exception;
}
