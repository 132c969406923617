/*
 * Describes a source of platform data. An implementation reports a type number, initializes
 * itself, reads and writes its settings as JSON or XML, and hands out one DAO for each kind of
 * entity. The control classes fetch their DAOs through it on each call.
 */
package com.fr.fs.control;

import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * 平台数据的来源: 0是平台库(HSQLDBDAOControl), 1是同步的数据集(TableDataDAOControl).
 * 各DAO都从这里取得.
 */
public interface Control extends XMLable, Serializable {

	public int getControlType();

	/**
	 * 初始化, 返回是否成功
	 */
	public boolean init();

	/**
	 * parseJSON reads the settings that createJSON writes.
	 */
	public void parseJSON(JSONObject jo) throws Exception;

	public JSONObject createJSON() throws Exception;

	public CompanyRoleDAO getCompanyRoleDAO();

	public CustomRoleDAO getCustomRoleDAO();

	public UserDAO getUserDAO();

	public FavoriteNodeDAO getFavoriteNodeDAO();

	public ADHOCReportDAO getADHOCReportDAO();

	public DepartmentDAO getDepartmentDAO();

	public PostDAO getPostDAO();

	public TaskInfoUserDAO getTaskInfoUserDAO();

	public BIReportDAO getBIReportDAO();

	public BISharedReportDAO getBISharedReportDAO();
}
