package com.fr.bi.fs.control.dao;

import com.fr.bi.fs.BIReportNode;

import java.util.List;

/**
 * 分析报表数据操作接口类: saves, finds and deletes the BI reports of the users.
 */
public interface BIReportDAO {

	public void saveOrUpdate(BIReportNode node) throws Exception;

	/**
	 * The reports of the user.
	 */
	public List findByUserID(long userID) throws Exception;

	public BIReportNode findByID(long id) throws Exception;

	/**
	 * The report of the name, or null when no report or more than one has it.
	 */
	public BIReportNode findByName(String name) throws Exception;

	/**
	 * False when there was nothing to delete.
	 */
	public boolean delete(BIReportNode node) throws Exception;

	public boolean deleteByID(long id) throws Exception;
}
